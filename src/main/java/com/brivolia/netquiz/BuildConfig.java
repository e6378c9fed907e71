package com.brivolia.netquiz;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.brivolia.netquiz";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.1.1";
  // Fields from build type: release
  public static final String API_URL = "http://quiz-server.example/api/";
  public static final String PHOTO_URL = "http://quiz-server.example/";
  public static final String QUESTION_URL = "http://quiz-server.example/share/";
}
