package org.zalvario.games.backgammon;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "org.zalvario.games.backgammon";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.68";
  public static final int VERSION_CODE = 268;
}
