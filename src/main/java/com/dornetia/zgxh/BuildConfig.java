package com.dornetia.zgxh;

public final class BuildConfig
{
  public static final boolean DEBUG = false;
}
