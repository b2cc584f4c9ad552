/*
 * Keeps the session's user id in memory only: setUserId stores it and clearData drops it. The
 * constructor arguments are not kept.
 */
package com.cyvotia.core.facade.impl.manage.auth;

import com.cyvotia.core.TokenProviderContainer;
import com.cyvotia.core.configuration.CopilotConfigurationProvider;

public class YourOwnAuthImpl implements YourOwnAuth, YourOwnAuthInternal {
    private String mUserId;

    public YourOwnAuthImpl(CopilotConfigurationProvider configurationProvider, TokenProviderContainer tokenProviderContainer) {
    }

    @Override
    public void setUserId(String userId) {
        mUserId = userId;
    }

    @Override
    public void clearData() {
        mUserId = null;
    }
}
