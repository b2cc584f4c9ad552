package com.cyvotia.analytics;

/**
 * Process-wide holder of the analytics parts: the general parameters added to every event, the
 * dispatcher that hands events on, and whether events are logged at all (the user's consent).
 */
public final class AnalyticsEventsManager {
    private static AnalyticsEventsManager sInstance;
    private final AnalyticsEventsDispatcher mAnalyticsEventsDispatcher = new AnalyticsEventsDispatcher();
    private final AnalyticsEventsGeneralParametersRepository mGeneralParametersRepository =
            new AnalyticsEventsGeneralParametersRepository(mAnalyticsEventsDispatcher);
    private volatile boolean mShouldLogEvents = true;
    private volatile boolean mGdprCompliant;

    private AnalyticsEventsManager() {
    }

    public static synchronized AnalyticsEventsManager getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsEventsManager();
        }
        return sInstance;
    }

    public AnalyticsEventsGeneralParametersRepository getAnalyticsEventsGeneralParametersRepository() {
        return mGeneralParametersRepository;
    }

    public AnalyticsEventsDispatcher getAnalyticsEventsDispatcher() {
        return mAnalyticsEventsDispatcher;
    }

    public void setShouldLogEvents(boolean shouldLogEvents) {
        mShouldLogEvents = shouldLogEvents;
        mAnalyticsEventsDispatcher.setProvidersActive(isLogging());
    }

    /**
     * A GDPR compliant app logs events only while the user's consent is approved.
     */
    public void setGdprCompliant(boolean gdprCompliant) {
        mGdprCompliant = gdprCompliant;
        mAnalyticsEventsDispatcher.setProvidersActive(isLogging());
    }

    boolean isLogging() {
        return !mGdprCompliant || mShouldLogEvents;
    }

    /**
     * Unless logging is off, hands the event, with the general parameters under its own, to the providers and the listener.
     */
    public void logEvent(AbstractAnalyticsEvent event) {
        if (!isLogging()) {
            return;
        }
        mAnalyticsEventsDispatcher.dispatch(event, mGeneralParametersRepository.getGeneralParameters());
    }
}
