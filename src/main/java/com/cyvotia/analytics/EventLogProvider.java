package com.cyvotia.analytics;

import java.util.Map;

/**
 * An analytics destination handed to Copilot.setup; every logged event reaches each provider.
 */
public interface EventLogProvider {
    String getProviderName();

    void setUserId(String userId);

    void logEvent(String analyticsEventName, Map<String, String> params);

    void activate();

    void deactivate();

    Map<String, String> transformParameters(Map<String, String> rawParameters);
}
