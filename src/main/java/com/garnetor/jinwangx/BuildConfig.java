package com.garnetor.jinwangx;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
