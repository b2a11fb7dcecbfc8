package com.lanvenor.android.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Dialogs in the app's look.
 */
public final class DialogUtils {

	private DialogUtils() {
	}

	/**
	 * A builder for an alert dialog in the light device theme.
	 */
	public static AlertDialog.Builder createBuilder(Context context) {
		return new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
	}
}
