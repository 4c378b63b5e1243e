package it.garnotix.myapplication;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "it.garnotix.myapplication.rheamote";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "rheamoteProd";

  public static final String VERSION_NAME = "MediaStorebackup";

  public static final String RELEASE_DATE = "2022/10/27 12:45";

  public static final int VERSION_CODE = 131;

  public static final String FLAVOR_base = "rheamote";

  public static final String FLAVOR_environment = "prod";
}
