package com.beltevel.myradio.auto;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
