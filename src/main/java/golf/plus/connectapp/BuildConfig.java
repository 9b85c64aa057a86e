package golf.plus.connectapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "golf.plus.connectapp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 504;
  public static final String VERSION_NAME = "5.0.4";
}
