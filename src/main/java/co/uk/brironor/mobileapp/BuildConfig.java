package co.uk.brironor.mobileapp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "co.uk.brironor.mobileapp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1102;
  public static final String VERSION_NAME = "14.5";
}
