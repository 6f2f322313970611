/*
 * API-level flags computed once when the class loads; e.g. SDK_INT 15 makes hasIceCreamSandwich
 * true and hasJellyBean false.
 */
package com.welrarel.utils;

import android.os.Build;

public class SdkLevels
{
  public static final boolean hasEclair = Build.VERSION.SDK_INT >= 5;
  public static final boolean hasFroyo = Build.VERSION.SDK_INT >= 8;
  public static final boolean hasIceCreamSandwich = Build.VERSION.SDK_INT >= 14;
  public static final boolean hasJellyBean = Build.VERSION.SDK_INT >= 16;
  public static final boolean hasJellyBeanMr1 = Build.VERSION.SDK_INT >= 17;
}
