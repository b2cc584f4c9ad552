package com.cyvotia.analytics;

import java.util.Map;

/**
 * Base for providers that log per user. It keeps the id from the latest setUserId call and passes
 * it to the three-argument logEvent. activate, deactivate and transformParameters do nothing by
 * default.
 */
public abstract class SimpleBaseEventLogProvider implements EventLogProvider {
    private String mUserId;
    @Override
    public String getProviderName() {
        // This is the base class name, so every subclass reports the same name unless it overrides
        // this method.
        return SimpleBaseEventLogProvider.class.getSimpleName();
    }

    @Override
    public void setUserId(String userId) {
        mUserId = userId;
    }

    @Override
    public void logEvent(String analyticsEventName, Map<String, String> params) {
        // The user id stays null until setUserId is called, and that null is passed on as is.
        logEvent(mUserId, analyticsEventName, params);
    }

    @Override
    public void activate() {
        // does nothing
    }

    @Override
    public void deactivate() {
        // does nothing
    }

    @Override
    public Map<String, String> transformParameters(Map<String, String> rawParameters) {
        return rawParameters;
    }

    /**
     * The actual event logging transaction.
     *
     * @param userId              to log event for
     * @param analyticsEventName  the event to log
     * @param analyticsParameters event parameters (optional)
     */
    public abstract void logEvent(String userId, String analyticsEventName, Map<String, String> analyticsParameters);
}
