package org.calteno.yamibo.novel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.exampledev.yamiboreaderlite";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.6.23";
  public static final int VERSION_CODE = 182;
  public static final String APP_UPDATE_URL = "https://api.github.com/repos/exampledev/YamiboReaderLite/releases?per_page=20";
}
