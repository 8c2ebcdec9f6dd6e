/*
 * Stand-in for the ad SDK's AppOffersManager (the offers wall), which no package registry serves.
 * It shows no offers and only logs each call, so that a run shows which of the app's jobs reached it.
 */
package net.youmi.android.appoffers;

import android.content.Context;
import android.util.Log;

public class AppOffersManager {

	public static final String TAG = "AppOffersManager";

	public static void init(Context context, String appId, String appSecret, boolean testMode) {
		Log.i(TAG, "init " + appId);
	}

	public static void showAppOffers(Context context) {
		Log.i(TAG, "showAppOffers");
	}
}
