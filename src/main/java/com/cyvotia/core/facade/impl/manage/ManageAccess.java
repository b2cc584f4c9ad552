/*
 * Builds the account-management facade with two modes, of which only one is live: the configured
 * manage type picks either the Copilot Connect implementation or the app-managed one, and the
 * other field holds its Null counterpart, so neither field is left null.
 */
package com.cyvotia.core.facade.impl.manage;

import android.content.Context;

import com.cyvotia.authentication.interfaces.SessionLifeTimeListener;
import com.cyvotia.core.TokenProviderContainer;
import com.cyvotia.core.configuration.CopilotConfigurationProvider;
import com.cyvotia.core.configuration.ManageType;
import com.cyvotia.core.facade.interfaces.ReportAccess;
import com.cyvotia.core.storage.CopilotSharedPrefs;

public class ManageAccess {
    public final CopilotConnect CopilotConnect;
    public final YourOwn YourOwn;

    public ManageAccess(Context applicationContext, CopilotConfigurationProvider configurationProvider, CopilotSharedPrefs copilotSharedPrefs, TokenProviderContainer tokenProviderContainer, ReportAccess reportAccess, SessionLifeTimeListener sessionLifeTimeListener) {
        // The listener is told the session ended before either implementation exists, putting it
        // in a logged-out state before YourOwnImpl may restore a cached session.
        sessionLifeTimeListener.onLoggedInSessionEnded();

        // Any manage type other than CopilotConnect selects the YourOwn mode.
        if (configurationProvider.getManageType().equals(ManageType.CopilotConnect)) {
            CopilotConnect = new CopilotConnectImpl(applicationContext, configurationProvider, tokenProviderContainer, reportAccess, sessionLifeTimeListener);
            YourOwn = new YourOwnNull();
        } else {
            CopilotConnect = new CopilotConnectNull(tokenProviderContainer);
            YourOwn = new YourOwnImpl(copilotSharedPrefs, configurationProvider, tokenProviderContainer, reportAccess, sessionLifeTimeListener);
        }
    }
}
