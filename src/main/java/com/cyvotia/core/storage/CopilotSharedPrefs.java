package com.cyvotia.core.storage;

/**
 * The SDK's stored state: the app's user id and the user's analysis consent.
 */
public interface CopilotSharedPrefs {
    boolean containsExternalUserId();

    String getExternalUserId();

    void setExternalUserId(String userId);

    void removeExternalUserId();

    boolean isExternalCopilotAnalysisConsentApproved();

    void setExternalCopilotAnalysisConsentApproved(boolean approved);

    void removeExternalCopilotAnalysisConsentApproved();
}
