package com.cyvotia.core.facade.impl.manage;

import com.cyvotia.core.facade.impl.manage.auth.YourOwnAuth;

/**
 * Stands in for YourOwn when the manage type is CopilotConnect: every call does nothing.
 */
public final class YourOwnNull extends YourOwn {

    YourOwnNull() {
        super(new YourOwnDependencyFactory() {
            @Override
            public YourOwnAuth getAuthImpl() {
                return new YourOwnAuth() {
                };
            }
        });
    }

    @Override
    public void sessionStarted(String userId, boolean externalSdkConsentApproved) {
    }

    @Override
    public void sessionEnded() {
    }

    @Override
    public void setCopilotAnalysisConsent(boolean externalSdkConsentApproved) {
    }
}
