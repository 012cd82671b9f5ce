package ralleren.ncs;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "ralleren.diamondtaxi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "diamondtaxiSdk21";
  public static final int VERSION_CODE = 180;
  public static final String VERSION_NAME = "9.75";
  public static final String FLAVOR_releaseName = "diamondtaxi";
  public static final Boolean IS_DCTC_FLAVOR = true;
  public static final Boolean IS_SIP_SUPPORTED = IS_DCTC_FLAVOR;
  public static final String FLAVOR_sdk = "sdk21";
  public static final String FAMILY_ID = "8";
  public static final String SERVER_URL = "dispatch.example";
  public static final Integer SERVER_PORT = 2015;
  public static final int FONT_SIZE = 4;
  public static final String SDHS_API_URL = "https://dispatchapi.example/api";
}
