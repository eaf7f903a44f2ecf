package photo.translate.camera.translator.travel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "camera.translate.realtime.photo.translator";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "realtimetranslator";
  public static final int PROJECT_TYPE = 2;
  public static final int VERSION_CODE = 260;
  public static final String VERSION_NAME = "1.0.260";
}
