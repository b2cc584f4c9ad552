package com.norridor.silvercloud;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.norridor.silvercloud";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 206;
  public static final String VERSION_NAME = "5.6";
}
