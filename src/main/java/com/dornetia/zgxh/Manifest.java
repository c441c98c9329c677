/*
 * Declares permission name strings under the app's package prefix as compile-time constants for
 * reuse.
 */
package com.dornetia.zgxh;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.dornetia.zgxh.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE = "com.dornetia.zgxh.permission.JPUSH_MESSAGE";
  }
}
