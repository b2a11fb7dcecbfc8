package com.lanvenor.android.util.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanvenor.android.util.DialogUtils;

/**
 * A dialog in the app's look (DialogUtils' alert style) with a title, a message and up to three
 * buttons. Made by its DialogBuilder.
 */
public class AppDialog {

	private final AlertDialog alert;

	private AppDialog(AlertDialog alert) {
		this.alert = alert;
	}

	public void show() {
		alert.show();
	}

	/**
	 * Collects title, message and buttons. The positive button is labelled OK and the negative
	 * one Cancel unless they name their own label; buttons added with addButton take the
	 * positive, negative and neutral places in that order.
	 */
	public static class DialogBuilder {

		private final Activity activity;
		private boolean cancelable = true;
		private CharSequence title;
		private CharSequence message;
		private DialogButton positiveButton;
		private DialogButton negativeButton;
		private DialogButton neutralButton;

		public DialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public void setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
		}

		public void setTitle(int title) {
			this.title = activity.getString(title);
		}

		public void setMessage(int message) {
			this.message = activity.getString(message);
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setPositiveButton(DialogButton button) {
			positiveButton = button;
		}

		public void setNegativeButton(DialogButton button) {
			negativeButton = button;
		}

		/**
		 * Puts button in the first free place: positive, then negative, then neutral. A fourth
		 * button has no place and is dropped.
		 */
		public void addButton(DialogButton button) {
			if (positiveButton == null) {
				positiveButton = button;
			} else if (negativeButton == null) {
				negativeButton = button;
			} else if (neutralButton == null) {
				neutralButton = button;
			}
		}

		public AppDialog create() {
			AlertDialog.Builder builder = DialogUtils.createBuilder(activity);
			builder.setCancelable(cancelable);
			if (title != null) {
				builder.setTitle(title);
			}
			if (message != null) {
				builder.setMessage(message);
			}
			if (positiveButton != null) {
				builder.setPositiveButton(positiveButton.getText(android.R.string.ok), clickOf(positiveButton));
			}
			if (negativeButton != null) {
				builder.setNegativeButton(negativeButton.getText(android.R.string.cancel), clickOf(negativeButton));
			}
			if (neutralButton != null) {
				builder.setNeutralButton(neutralButton.getText(android.R.string.ok), clickOf(neutralButton));
			}
			return new AppDialog(builder.create());
		}

		/**
		 * Creates the dialog and shows it.
		 */
		public AppDialog show() {
			AppDialog dialog = create();
			dialog.show();
			return dialog;
		}

		private static DialogInterface.OnClickListener clickOf(final DialogButton button) {
			return new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					button.click();
				}
			};
		}
	}
}
