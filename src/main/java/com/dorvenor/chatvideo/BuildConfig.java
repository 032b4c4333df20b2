package com.dorvenor.chatvideo;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dorvenor.chatvideo";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1044;
    public static final String VERSION_NAME = "1.0.44";
    public static final String BACKEND_URL = "http://127.0.0.1:3000/";
}
