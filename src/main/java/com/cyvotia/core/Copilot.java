/*
 * Creates the single SDK entry point, which wires analytics reporting, in-app messages, document
 * storage and account management around one configuration provider and one token container. setup
 * must run before getInstance; the first setup call builds everything, and later calls return the
 * same object and ignore their arguments. Construction order matters: the configuration is
 * validated before any facade is built, Report is created first because in-app messages and Manage
 * both take it, and Manage comes last because its session listener forwards to InAppMessages.
 */
package com.cyvotia.core;

import android.app.Application;
import android.content.Context;

import com.cyvotia.analytics.EventLogProvider;
import com.cyvotia.authentication.interfaces.SessionLifeTimeListener;
import com.cyvotia.core.configuration.ConfigurationValidator;
import com.cyvotia.core.configuration.CopilotConfigurationProvider;
import com.cyvotia.core.configuration.ManifestConfigurationProvider;
import com.cyvotia.core.facade.impl.docstorage.DocumentStorageAccessImpl;
import com.cyvotia.core.facade.impl.manage.ManageAccess;
import com.cyvotia.core.facade.impl.report.ReportAccessImpl;
import com.cyvotia.core.facade.interfaces.DocumentStorageAccess;
import com.cyvotia.core.facade.interfaces.ReportAccess;
import com.cyvotia.core.storage.CopilotSharedPrefsImpl;
import com.cyvotia.docstorage.communication.DocumentStorageManager;
import com.cyvotia.inapp.InappManager;
import com.cyvotia.inapp.InappManagerImpl;
import com.cyvotia.inapp.InappManagerPrivateApi;
import com.cyvotia.inapp.appNavigation.AppNavigationHandler;

import java.util.List;

public class Copilot {
    /**
     * Hold the only instance of this class.
     */
    private static Copilot msInstance;
    public final InappManager InAppMessages;
    public final ManageAccess Manage;
    public final DocumentStorageAccess DocumentStorage;
    public final ReportAccess Report;

    private Copilot(final Application application, final List<EventLogProvider> eventLogProviders) {
        Context applicationContext = application.getApplicationContext();

        final CopilotSharedPrefsImpl sharedPrefs = new CopilotSharedPrefsImpl(applicationContext);

        CopilotConfigurationProvider configurationProvider = new ManifestConfigurationProvider(applicationContext);

        // Validation runs right after the provider is created and before any facade reads the base
        // URL or manage type from it.
        new ConfigurationValidator(configurationProvider).validate();

        // This one container instance is passed to in-app messages, document storage and Manage,
        // so all three work from the same tokens.
        final TokenProviderContainer tokenProviderContainer = new TokenProviderContainer();

        FlavorInitialization.flavorInitialization(applicationContext);

        Report = new ReportAccessImpl(configurationProvider.isGdprCompliant(), eventLogProviders);

        InAppMessages = new InappManagerImpl(application, Report, configurationProvider.getBaseUrl(), tokenProviderContainer);

        DocumentStorage = new DocumentStorageAccessImpl(new DocumentStorageManager(configurationProvider.getBaseUrl(), tokenProviderContainer));

        // Manage must be built after InAppMessages: ManageAccess calls onLoggedInSessionEnded on
        // this listener inside its own constructor, and the listener dereferences InAppMessages,
        // which would still be null if the order were swapped.
        Manage = new ManageAccess(applicationContext, configurationProvider, sharedPrefs, tokenProviderContainer, Report, sessionListenerMapper());
    }

    /**
     * Forwards session start and end notifications from Manage to the in-app manager; each cast
     * assumes the object built in the constructor implements InappManagerPrivateApi.
     */
    private SessionLifeTimeListener sessionListenerMapper() {
        return new SessionLifeTimeListener() {
            @Override
            public void onLoggedInSessionStarted(String sessionUserId) {
                ((InappManagerPrivateApi)InAppMessages).onLoggedInSessionStarted(sessionUserId);
            }

            @Override
            public void onLoggedInSessionEnded() {
                ((InappManagerPrivateApi)InAppMessages).onLoggedInSessionEnded();
            }
        };
    }

    /**
     * Returns the stored singleton, which is this same object because instances are only created
     * by setup, so calls can be chained after setup.
     */
    public Copilot registerAppNavigationHandler(AppNavigationHandler appNavigationHandler) {
        ((InappManagerPrivateApi)InAppMessages).registerAppNavigationHandler(appNavigationHandler);
        return msInstance;
    }

    public static Copilot setup(Application application, List<EventLogProvider> eventLogProviders) {
        if (msInstance == null) {
            msInstance = new Copilot(application, eventLogProviders);
        }
        return msInstance;
    }

    /**
     * Throws IllegalStateException when setup has not yet created the instance.
     */
    public static Copilot getInstance() {
        if (msInstance == null) {
            throw new IllegalStateException("You must 'Copilot.setup()' Copilot before using it.");
        }
        return msInstance;
    }

    public String getCopilotVersion() {
        return BuildConfig.COPILOT_SDK_VERSION;
    }

}
