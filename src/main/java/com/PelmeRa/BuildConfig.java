package com.PelmeRa;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.PelmeRa";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 216;
  public static final String VERSION_NAME = "2.0.5";
  public static final String urlHome = "https://m.home.example/";
  public static final String storeKind = "google_store";
  public static final String userAgent = " YBMBrandAppAgent";
}
