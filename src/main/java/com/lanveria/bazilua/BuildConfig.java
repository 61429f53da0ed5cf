package com.lanveria.bazilua;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.lanveria.bazilua";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "应用宝";
    public static final int VERSION_CODE = 500;
    public static final String VERSION_NAME = "v2.5";
    public static final boolean LOG_DEBUG = false;
}
