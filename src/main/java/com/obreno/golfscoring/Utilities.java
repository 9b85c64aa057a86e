/*
 * Static helpers shared by the screens: a dialog with an OK button, a network check and the in-app
 * browser.
 */
package com.obreno.golfscoring;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obreno.golfscoring.utils.InAppBrowserKt;

import golf.plus.connectapp.R;

public class Utilities {

	/**
	 * Shows the message in a dialog with one OK button that closes it.
	 */
	public static void alert(String message, Context context) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when there is no active network, and the check then reports false.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void openFullScreenURL(String url, Context context) {
		// Delegates to the in-app browser, which opens nothing for a null url.
		InAppBrowserKt.openFullScreenURL(url, context);
	}
}
