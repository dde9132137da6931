package com.example.movievault;

public final class BuildConfig {
  // Fields from build type: debug
  public static final String APPLICATION_ID = "com.example.movievault";
  public static final String BUILD_TYPE = "debug";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String TMDB_API_KEY = "${TMDB_API_KEY}";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
