package com.cyvotia.core.facade.impl.manage;

import android.content.Context;

import com.cyvotia.authentication.interfaces.SessionLifeTimeListener;
import com.cyvotia.core.TokenProviderContainer;
import com.cyvotia.core.configuration.CopilotConfigurationProvider;
import com.cyvotia.core.facade.interfaces.ReportAccess;

/**
 * Built when the manage type is CopilotConnect; the app uses YourOwn, so nothing calls into it.
 */
public class CopilotConnectImpl implements CopilotConnect {

    public CopilotConnectImpl(Context applicationContext, CopilotConfigurationProvider configurationProvider,
                              TokenProviderContainer tokenProviderContainer, ReportAccess reportAccess,
                              SessionLifeTimeListener sessionLifeTimeListener) {
    }
}
