package com.jalvono.axpert;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.jalvono.axpert";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "11.0.25";
    public static final int VERSION_CODE = 14;
}
