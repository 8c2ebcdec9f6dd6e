/*
 * Stand-in for the analytics SDK's MobclickAgent (analytics, crash report, update check and
 * feedback), which no package registry serves. It sends nothing and only logs each call, so that a
 * run shows which of the app's jobs reached it.
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static final String TAG = "MobclickAgent";

	public static void onError(Context context) {
		Log.i(TAG, "onError");
	}

	public static void update(Context context) {
		Log.i(TAG, "update");
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}

	public static void openFeedbackActivity(Context context) {
		Log.i(TAG, "openFeedbackActivity");
	}
}
