package com.cyvotia.user.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds the app's own user id to every event as the "user_id" parameter while a session runs.
 */
public class ExternalUserGeneralParamsRepository {
    private volatile String mUserId;

    public ExternalUserGeneralParamsRepository(String userId) {
        mUserId = userId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public Map<String, String> getGeneralParameters() {
        Map<String, String> parameters = new HashMap<>();
        String userId = mUserId;
        if (userId != null) {
            parameters.put("user_id", userId);
        }
        return parameters;
    }
}
