package com.lanvenor.android.parsing;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Turns text with chat markup (as the server sends it) into styled text for a view.
 */
public class ParsingUtils {

	private final Context context;
	private final TextView target;
	private boolean active = true;
	private Integer defaultColor;
	/**
	 * How this parser styles: FLAG_LINKS while the target follows links, FLAG_DEFAULT_COLOR once a
	 * default colour is set. Screens keep it with the view (tag) to style later text alike.
	 */
	public int flags = FLAG_LINKS;
	public static final int FLAG_LINKS = 1;
	public static final int FLAG_DEFAULT_COLOR = 2;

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
		flags = active ? flags | FLAG_LINKS : flags & ~FLAG_LINKS;
	}

	/**
	 * The colour of text that the markup gives no colour, as the chat writes colours ("r,g,b").
	 */
	public void setDefaultColor(String rgb) {
		String[] parts = rgb.split(",");
		defaultColor = Color.rgb(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
				Integer.parseInt(parts[2].trim()));
		flags |= FLAG_DEFAULT_COLOR;
	}

	/**
	 * The styled form of text: bold, italics, line breaks and links of the chat markup. An active
	 * target view is made to follow the links on touch.
	 */
	public SpannableString parse(String text) {
		SpannableString parsed = (SpannableString) new TextParser(context).parse(text);
		if (defaultColor != null) {
			// the highest priority puts it first when drawing, so the markup's own colours win
			parsed.setSpan(new ForegroundColorSpan(defaultColor), 0, parsed.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE | (255 << Spanned.SPAN_PRIORITY_SHIFT));
		}
		if (target != null && active) {
			target.setMovementMethod(LinkMovementMethod.getInstance());
		}
		return parsed;
	}

	/**
	 * Readies text that is parsed already (a cell of a parsed table) for target: a target without
	 * a movement method of its own is made to follow the text's links on touch.
	 */
	public static CharSequence prepareText(TextView target, SpannableString text) {
		if (target.getMovementMethod() == null
				&& text.getSpans(0, text.length(), android.text.style.ClickableSpan.class).length > 0) {
			target.setMovementMethod(LinkMovementMethod.getInstance());
		}
		return text;
	}
}
