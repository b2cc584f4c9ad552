package com.cyvotia.core.configuration;

/**
 * Who manages the user: the SDK's own service (CopilotConnect) or the app (YourOwn).
 */
public enum ManageType {
    CopilotConnect,
    YourOwn
}
