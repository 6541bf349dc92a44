package com.torvovio.platform;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
