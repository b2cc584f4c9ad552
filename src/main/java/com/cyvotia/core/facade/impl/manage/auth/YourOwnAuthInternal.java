package com.cyvotia.core.facade.impl.manage.auth;

/**
 * The SDK's side of YourOwnAuth: the session sets the user id and clears it at its end.
 */
public interface YourOwnAuthInternal {
    void setUserId(String userId);

    void clearData();
}
