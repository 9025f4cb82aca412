package com.quarelor.app.hybridapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.quarelor.hybrid";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "ntszf";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.2";
}
