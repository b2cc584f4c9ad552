/*
 * Checks the manage type, then the GDPR flag, then the base URL, and throws IllegalStateException
 * at the first missing value, so only the first problem is reported.
 */
package com.cyvotia.core.configuration;

/**
 * Rejects a configuration with a missing value before the SDK is built from it.
 */
public class ConfigurationValidator {
    private final CopilotConfigurationProvider mProvider;

    public ConfigurationValidator(CopilotConfigurationProvider provider) {
        mProvider = provider;
    }

    public void validate() {
        // Null also covers a manifest value that matches no ManageType name.
        if (mProvider.getManageType() == null) {
            throw new IllegalStateException("Copilot configuration: the manage type is missing or unknown");
        }
        if (mProvider.isGdprCompliant() == null) {
            throw new IllegalStateException("Copilot configuration: the GDPR compliance flag is missing");
        }
        String baseUrl = mProvider.getBaseUrl();
        // An empty URL is rejected like a missing one.
        if (baseUrl == null || baseUrl.isEmpty()) {
            throw new IllegalStateException("Copilot configuration: the base URL is missing");
        }
    }
}
