package com.ei;

/** Written by hand in place of the class that the Gradle build generates (this Maven build generates none). */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ei";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
}
