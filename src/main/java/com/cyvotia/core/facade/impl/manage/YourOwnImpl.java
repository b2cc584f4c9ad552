/*
 * Runs an app-managed login session: it stores the external user id and analytics consent in
 * shared preferences, points the auth object at that user, registers a per-user analytics
 * parameters repository and notifies the session listener. A stored user id is restored in the
 * constructor, so a session survives a restart. Starting a session for a different user first ends
 * the current one, and ending clears the preferences, auth data and repository and resets consent
 * to true. mUserId holds the active user and is null when none is active.
 */
package com.cyvotia.core.facade.impl.manage;

import com.cyvotia.analytics.AnalyticsEventsManager;
import com.cyvotia.authentication.interfaces.SessionLifeTimeListener;
import com.cyvotia.core.TokenProviderContainer;
import com.cyvotia.core.configuration.CopilotConfigurationProvider;
import com.cyvotia.core.facade.impl.manage.auth.YourOwnAuth;
import com.cyvotia.core.facade.impl.manage.auth.YourOwnAuthImpl;
import com.cyvotia.core.facade.impl.manage.auth.YourOwnAuthInternal;
import com.cyvotia.core.facade.interfaces.ReportAccess;
import com.cyvotia.core.storage.CopilotSharedPrefs;
import com.cyvotia.inapp.events.SessionEndedAnalyticsEvent;
import com.cyvotia.inapp.events.SessionStartedAnalyticsEvent;
import com.cyvotia.user.analytics.ExternalUserGeneralParamsRepository;

import timber.log.Timber;

public final class YourOwnImpl extends YourOwn {
    private final CopilotSharedPrefs mSharedPref;
    private final SessionLifeTimeListener mSessionLifeTimeListener;
    private ExternalUserGeneralParamsRepository mExternalUserGeneralParametersRepository;
    private String mUserId = null;
    private ReportAccess reportAccess;

    /**
     * The factory passed to the superclass supplies the auth object that later calls cast to
     * YourOwnAuthInternal.
     */
    YourOwnImpl(CopilotSharedPrefs copilotSharedPrefs, CopilotConfigurationProvider configurationProvider, TokenProviderContainer tokenProviderContainer,
                ReportAccess reportAccess, SessionLifeTimeListener sessionLifeTimeListener) {
        super(new YourOwnDependencyFactoryImpl(configurationProvider, tokenProviderContainer));
        this.reportAccess = reportAccess;
        mSharedPref = copilotSharedPrefs;
        mSessionLifeTimeListener = sessionLifeTimeListener;
        // Restore path: reuses the cached consent and calls externalSessionStarted directly, so
        // unlike sessionStarted no SessionStartedAnalyticsEvent is logged.
        if (copilotSharedPrefs.containsExternalUserId()) {
            mUserId = mSharedPref.getExternalUserId();
            final boolean externalSdkConsentApproved = mSharedPref.isExternalCopilotAnalysisConsentApproved();
            Timber.d("External cached session started for userId = %s", mUserId);
            // mUserId already equals the cached id here, so the different-user check inside
            // externalSessionStarted does not end the session being restored.
            externalSessionStarted(mUserId, externalSdkConsentApproved);
        }
    }

    @Override
    public void sessionStarted(final String userId, final boolean externalSdkConsentApproved) {
        Timber.d("External manual session started with userId = %s", userId);
        externalSessionStarted(userId, externalSdkConsentApproved);
        // Logged after externalSessionStarted has applied the consent, so the event is reported
        // under the new consent setting.
        reportAccess.logEvent(new SessionStartedAnalyticsEvent());
    }

    private void externalSessionStarted(final String userId, final boolean externalSdkConsentApproved) {
        // Switching users, e.g. active "a" and new "b", ends the session for "a" first, which logs
        // an end event, clears the preferences and resets consent to true before the new consent
        // is applied; the same id or no active user skips this.
        if (mUserId != null && !mUserId.equals(userId)) {
            sessionEnded();
        }
        ((YourOwnAuthInternal) Auth).setUserId(userId);
        updateConsent(externalSdkConsentApproved);
        createAndAddParamsRepository(userId);
        // Persisted so the constructor can restore this session on the next launch.
        mSharedPref.setExternalUserId(userId);
        mSessionLifeTimeListener.onLoggedInSessionStarted(userId);
        // Assigned only after all other steps, so a session end triggered above does not see the
        // new id.
        mUserId = userId;
    }

    @Override
    public void sessionEnded() {
        // Logged before consent is reset, so it is reported under the consent of the session being
        // closed; it is also logged when no session is active.
        reportAccess.logEvent(new SessionEndedAnalyticsEvent());
        Timber.d("External session ended");
        if (mExternalUserGeneralParametersRepository != null) {
            // The repository's user id is cleared before it is unregistered.
            mExternalUserGeneralParametersRepository.setUserId(null);
            clearAndRemoveParamsRepository();
        }

        mSharedPref.removeExternalUserId();
        mSharedPref.removeExternalCopilotAnalysisConsentApproved();
        // Consent returns to true after logout, so events keep being logged while no user is set.
        updateConsent(true);
        ((YourOwnAuthInternal) Auth).clearData();
        mUserId = null;
        mSessionLifeTimeListener.onLoggedInSessionEnded();
    }

    @Override
    public void setCopilotAnalysisConsent(final boolean externalSdkConsentApproved) {
        updateConsent(externalSdkConsentApproved);
    }

    /**
     * Any previous repository is unregistered first, so only one per-user repository is registered
     * at a time.
     */
    private void createAndAddParamsRepository(String userId) {
        if (mExternalUserGeneralParametersRepository != null) {
            clearAndRemoveParamsRepository();
        }
        mExternalUserGeneralParametersRepository = new ExternalUserGeneralParamsRepository(userId);
        AnalyticsEventsManager.getInstance().getAnalyticsEventsGeneralParametersRepository().addGeneralParametersRepository(mExternalUserGeneralParametersRepository);
    }

    private void clearAndRemoveParamsRepository() {
        AnalyticsEventsManager.getInstance().getAnalyticsEventsGeneralParametersRepository().removeGeneralParametersRepository(mExternalUserGeneralParametersRepository);
        mExternalUserGeneralParametersRepository = null;
    }

    /**
     * Consent is written both to preferences, for restoring later, and to the analytics manager's
     * logging switch, which takes effect at once.
     */
    private void updateConsent(final boolean externalSdkConsentApproved) {
        mSharedPref.setExternalCopilotAnalysisConsentApproved(externalSdkConsentApproved);
        AnalyticsEventsManager.getInstance().setShouldLogEvents(externalSdkConsentApproved);
    }

    /**
     * Creates a new YourOwnAuthImpl from the stored configuration provider and token container on
     * each getAuthImpl call.
     */
    private static class YourOwnDependencyFactoryImpl implements YourOwnDependencyFactory {

        private final CopilotConfigurationProvider mConfigurationProvider;
        private final TokenProviderContainer mTokenProviderContainer;

        public YourOwnDependencyFactoryImpl(CopilotConfigurationProvider configurationProvider, TokenProviderContainer tokenProviderContainer) {
            mConfigurationProvider = configurationProvider;
            mTokenProviderContainer = tokenProviderContainer;
        }

        @Override
        public YourOwnAuth getAuthImpl() {
            return new YourOwnAuthImpl(mConfigurationProvider, mTokenProviderContainer);
        }
    }
}
