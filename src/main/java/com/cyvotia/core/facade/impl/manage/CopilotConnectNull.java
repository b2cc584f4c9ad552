package com.cyvotia.core.facade.impl.manage;

import com.cyvotia.core.TokenProviderContainer;

/**
 * Stands in for CopilotConnect when the manage type is YourOwn.
 */
public class CopilotConnectNull implements CopilotConnect {

    public CopilotConnectNull(TokenProviderContainer tokenProviderContainer) {
    }
}
