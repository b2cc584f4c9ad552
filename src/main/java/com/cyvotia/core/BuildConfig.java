package com.cyvotia.core;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.cyvotia.core";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "no_init";
    public static final String COPILOT_SDK_VERSION = "5.1.0";
}
