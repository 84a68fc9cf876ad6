package com.exam.state;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
