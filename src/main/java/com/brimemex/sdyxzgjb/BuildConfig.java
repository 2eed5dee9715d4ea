package com.brimemex.sdyxzgjb;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.brimemex.sdyxzgjb";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "obb";
    public static final int VERSION_CODE = 1070005;
    public static final String VERSION_NAME = "1.7.5";
}
