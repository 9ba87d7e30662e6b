package com.fenterix.basic.game;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenstudios.fashionmaster";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Unity";
  public static final int VERSION_CODE = 139003;
  public static final String VERSION_NAME = "1.39.003";
}
