package com.allalin.articlelibrary;

/**
 * Build values of the article library, like the app's generated BuildConfig.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.allalin.articlelibrary";
  public static final String BUILD_TYPE = "release";
  public static final String TWX_REVIEWER_MODE = "false";
}
