package com.welrarel.androiddialer;

/**
 * Fixed int constants that callers use as given.
 */
public final class AnalyticsResources {
  public static final int ecommerce_tracker = 2131034115;
  public static final int global_tracker = 2131034116;
}
