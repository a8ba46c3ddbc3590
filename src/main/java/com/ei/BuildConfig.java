package com.ei;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ei";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
}
