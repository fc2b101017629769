/*
 * Converts dp to whole pixels by density: 10 dp at 1.5 gives 15.
 */
package com.calreren.hackerdic.model.util;

import android.content.Context;

public class ConvertDpToPx {

	public static int dpToPx(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
