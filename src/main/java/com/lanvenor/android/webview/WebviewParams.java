package com.lanvenor.android.webview;

import java.io.Serializable;

/**
 * How a page shows in a WebviewFragment.
 */
public class WebviewParams implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The page may be switched to full screen (its host decides how).
	 */
	public boolean allowFullscreen = true;
	/**
	 * The user may close the page.
	 */
	public boolean closable = true;
}
