package com.lanvenor.android.util.dialog;

/**
 * A button of an AppDialog: its label (a string resource; 0 for the default label of its place)
 * and what it does (nothing but closing the dialog without a listener).
 */
public class DialogButton {

	private int text;
	private DialogClickListener clickListener;

	public DialogButton() {
	}

	public DialogButton(int text, DialogClickListener clickListener) {
		this.text = text;
		this.clickListener = clickListener;
	}

	public void setText(int text) {
		this.text = text;
	}

	public void setClickListener(DialogClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * The label, or defaultText when none was set.
	 */
	int getText(int defaultText) {
		return text != 0 ? text : defaultText;
	}

	void click() {
		if (clickListener != null) {
			clickListener.onClick();
		}
	}
}
