package us.evrovio.barguys;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "us.evrovio.barguys";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 6699;
  public static final String VERSION_NAME = "6699.0";
}
