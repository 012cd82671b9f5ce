package ralleren.regencycab;

public final class BuildConfig {
  /** Whether the build is debuggable or not. */
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ralleren.diamondtaxi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "diamondtaxiSdk19";
  /** Version code */
  public static final int VERSION_CODE = 177;
  /** Version name */
  public static final String VERSION_NAME = "8.15";
  /** Flavor dimensions used for this build */
  public static final String FLAVOR_releaseName = "diamondtaxi";
  public static final String FLAVOR_sdk = "sdk19";
  public static final Boolean IS_DCTC_FLAVOR = Boolean.parseBoolean("true");
  public static final int FONT_SIZE = 4;
  public static final String SDHS_API_URL = "http://api.fleet-service.example/api";
  public static final Boolean IS_SIP_SUPPORTED = Boolean.parseBoolean("true");
  public static final Integer SERVER_PORT = Integer.parseInt("2015");
  public static final String SERVER_URL = "dispatch.fleet-service.example";
  public static final Boolean Allow_USB_Support = Boolean.parseBoolean("false");
}
