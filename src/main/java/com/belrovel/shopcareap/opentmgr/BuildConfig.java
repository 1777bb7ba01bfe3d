package com.belrovel.shopcareap.opentmgr;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belrovel.shopcareap.opentmgr";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "1.1.1";
  public static final boolean IS_TEST_MODE = false;
}
