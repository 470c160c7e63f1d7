/*
 * Fixed settings for the release build: debugging off, the application id, an empty flavor, and
 * the numeric and display version.
 */
package info.selmevia.android.notifymanagerPro;

/**
 * Build configuration constants.
 */
public final class BuildInfo {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "info.selmevia.android.notifymanagerPro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 98;
  public static final String VERSION_NAME = "1.0.98";
}
