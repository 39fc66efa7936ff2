package com.belnelia.tvliveremote;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.letv.tvliveremote";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "letv";
  public static final int VERSION_CODE = 2018012301;
  public static final String VERSION_NAME = "V1.2.13";
}
