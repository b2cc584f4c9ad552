/*
 * Loads the application meta-data bundle once in the constructor and answers every getter from it,
 * turning each stored value into its string form first. A missing key reads as null, which
 * ConfigurationValidator then rejects.
 */
package com.cyvotia.core.configuration;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the configuration from the app manifest's application meta-data:
 * com.cyvotia.manage_type (YourOwn or CopilotConnect), com.cyvotia.gdpr_compliant (true or false)
 * and com.cyvotia.base_url (the SDK's server).
 */
public class ManifestConfigurationProvider implements CopilotConfigurationProvider {
    public static final String MANAGE_TYPE_KEY = "com.cyvotia.manage_type";
    public static final String GDPR_COMPLIANT_KEY = "com.cyvotia.gdpr_compliant";
    public static final String BASE_URL_KEY = "com.cyvotia.base_url";

    private final Bundle mMetaData;

    public ManifestConfigurationProvider(Context context) {
        Bundle metaData = null;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // Own package: always found.
        }
        // With no meta-data the bundle is empty, so every getter returns null instead of failing.
        mMetaData = metaData == null ? new Bundle() : metaData;
    }

    private String value(String key) {
        Object value = mMetaData.get(key);
        // String.valueOf covers values the manifest stores as Boolean or a number; a boolean true
        // becomes "true".
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public Boolean isGdprCompliant() {
        String value = value(GDPR_COMPLIANT_KEY);
        // Boolean.valueOf gives true only for "true", ignoring case; any other present value, such
        // as "yes", reads as false rather than null.
        return value == null ? null : Boolean.valueOf(value);
    }

    @Override
    public String getBaseUrl() {
        return value(BASE_URL_KEY);
    }

    @Override
    public ManageType getManageType() {
        String value = value(MANAGE_TYPE_KEY);
        // Matches the exact, case-sensitive enum name: "YourOwn" gives YourOwn, while "yourown"
        // gives null.
        for (ManageType type : ManageType.values()) {
            if (type.name().equals(value)) {
                return type;
            }
        }
        return null;
    }
}
