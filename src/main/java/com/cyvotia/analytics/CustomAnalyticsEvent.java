/*
 * Copies the stored map's entries into a fresh map on each call, so changes to the returned map
 * never reach the stored one.
 */
package com.cyvotia.analytics;

import java.util.Map;

/**
 * An app event: a name and its parameters as given.
 */
public class CustomAnalyticsEvent extends AbstractAnalyticsEvent {
    private final String mEventName;
    private final Map<String, String> mParameters;

    public CustomAnalyticsEvent(String eventName, Map<String, String> parameters) {
        mEventName = eventName;
        mParameters = parameters;
    }

    @Override
    public String getEventName() {
        return mEventName;
    }

    @Override
    public Map<String, String> getParametersMap() {
        Map<String, String> parametersMap = super.getParametersMap();
        // A null map yields an empty parameter set.
        if (mParameters != null) {
            parametersMap.putAll(mParameters);
        }
        return parametersMap;
    }
}
