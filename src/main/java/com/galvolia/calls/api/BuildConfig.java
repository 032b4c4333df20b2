package com.galvolia.calls.api;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_VERSION = "2.3.4";
  public static final String BUILD_TIMESTAMP = "20231204081646";
  public static final String BUILD_TYPE = "release";
  public static final Boolean DEBUG_MODE = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.galvolia.calls.api";
}
