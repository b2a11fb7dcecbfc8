package com.lanvenor.android.parsing;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Turns text with chat markup (as the server sends it) into styled text for a view.
 */
public class ParsingUtils {

	private final Context context;
	private final TextView target;
	private boolean active = true;

	private ParsingUtils(Context context, TextView target) {
		this.context = context;
		this.target = target;
	}

	/**
	 * A parser for text shown in target; target may be null (e.g. a dialog message).
	 */
	public static ParsingUtils create(Context context, TextView target) {
		return new ParsingUtils(context, target);
	}

	/**
	 * A parser for text shown in target.
	 */
	public static ParsingUtils forTextView(Context context, TextView target) {
		return new ParsingUtils(context, target);
	}

	/**
	 * The styled form of text, for a view that handles touches itself.
	 */
	public static CharSequence parse(Context context, String text) {
		return new TextParser(context).parse(text);
	}

	/**
	 * Whether parse makes the target follow the links on touch (default true); off for a target
	 * whose movement method its screen sets itself.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * The styled form of text: bold, italics, line breaks and links of the chat markup. An active
	 * target view is made to follow the links on touch.
	 */
	public CharSequence parse(String text) {
		CharSequence parsed = new TextParser(context).parse(text);
		if (target != null && active) {
			target.setMovementMethod(LinkMovementMethod.getInstance());
		}
		return parsed;
	}
}
