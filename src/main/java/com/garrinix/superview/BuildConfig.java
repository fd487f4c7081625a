package com.garrinix.superview;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(System.getProperty("superview.debug", "false"));
  public static final String APPLICATION_ID = "com.garrinix.superview";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.1.1";
  public static final String SITE_ORIGIN = System.getProperty("superview.origin", "https://portal.example");
}
