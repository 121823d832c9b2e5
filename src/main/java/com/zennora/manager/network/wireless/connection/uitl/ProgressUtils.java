/*
 * Converts dp and sp to pixels using display density. dp2px adds 0.5 so that truncating to int
 * rounds: 10dp at density 2 gives 20.5, which becomes 20.
 */
package com.zennora.manager.network.wireless.connection.uitl;

import android.content.res.Resources;

public final class ProgressUtils {

  private ProgressUtils() {
  }

  public static float dp2px(Resources resources, float dp) {
    final float scale = resources.getDisplayMetrics().density;
    return dp * scale + 0.5f;
  }

  public static float sp2px(Resources resources, float sp) {
    final float scale = resources.getDisplayMetrics().scaledDensity;
    return sp * scale;
  }
}
