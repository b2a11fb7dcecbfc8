package com.lanvenor.android.util.dialog;

/**
 * What a dialog button does when it is pressed; the dialog closes afterwards.
 */
public interface DialogClickListener {

	void onClick();
}
