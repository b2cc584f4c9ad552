/*
 * Keeps the external user id and the analysis consent in one private SharedPreferences file. Each
 * write goes through apply, so the disk write is queued in the background, while reads on the same
 * preferences see the new value at once.
 */
package com.cyvotia.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class CopilotSharedPrefsImpl implements CopilotSharedPrefs {
    private static final String PREFS_NAME = "com.cyvotia.core.prefs";
    private static final String EXTERNAL_USER_ID = "external_user_id";
    private static final String EXTERNAL_CONSENT_APPROVED = "external_copilot_analysis_consent_approved";

    private final SharedPreferences mPreferences;

    public CopilotSharedPrefsImpl(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean containsExternalUserId() {
        // Checks only whether the key is present, so it separates "never stored or removed" from a
        // stored value.
        return mPreferences.contains(EXTERNAL_USER_ID);
    }

    @Override
    public String getExternalUserId() {
        // Returns null when no id is stored.
        return mPreferences.getString(EXTERNAL_USER_ID, null);
    }

    @Override
    public void setExternalUserId(String userId) {
        mPreferences.edit().putString(EXTERNAL_USER_ID, userId).apply();
    }

    @Override
    public void removeExternalUserId() {
        mPreferences.edit().remove(EXTERNAL_USER_ID).apply();
    }

    @Override
    public boolean isExternalCopilotAnalysisConsentApproved() {
        // Reads false when consent was never stored or has been removed, so the default is "not
        // approved".
        return mPreferences.getBoolean(EXTERNAL_CONSENT_APPROVED, false);
    }

    @Override
    public void setExternalCopilotAnalysisConsentApproved(boolean approved) {
        mPreferences.edit().putBoolean(EXTERNAL_CONSENT_APPROVED, approved).apply();
    }

    @Override
    public void removeExternalCopilotAnalysisConsentApproved() {
        mPreferences.edit().remove(EXTERNAL_CONSENT_APPROVED).apply();
    }
}
