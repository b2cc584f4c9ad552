package com.cyvotia.core.configuration;

/**
 * The SDK's configuration. A value that is not configured reads as null.
 */
public interface CopilotConfigurationProvider {
    Boolean isGdprCompliant();

    String getBaseUrl();

    ManageType getManageType();
}
