package com.tornerex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tornerex";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1106;
  public static final String VERSION_NAME = "6.5.0";
}
