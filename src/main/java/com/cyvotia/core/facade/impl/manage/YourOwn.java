package com.cyvotia.core.facade.impl.manage;

import com.cyvotia.core.facade.impl.manage.auth.YourOwnAuth;

/**
 * The manage facade for users the app manages itself: the app tells the SDK when its user's
 * session starts and ends, and the user's analysis consent.
 */
public abstract class YourOwn {
    public final YourOwnAuth Auth;

    YourOwn(YourOwnDependencyFactory dependencyFactory) {
        Auth = dependencyFactory.getAuthImpl();
    }

    public abstract void sessionStarted(String userId, boolean externalSdkConsentApproved);

    public abstract void sessionEnded();

    public abstract void setCopilotAnalysisConsent(boolean externalSdkConsentApproved);
}
