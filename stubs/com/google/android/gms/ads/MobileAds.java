// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: it starts no ads, so the app can run.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	/**
	 * Does nothing here, unlike the real SDK, which starts its initialization.
	 */
	public static void initialize(Context context) {
	}
}
