package com.lanvenor.android.webview;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Connects the web content shown for one account (and channel) with the screen showing it: the
 * page reports its size, messages and events through the JavaScript object "AppBridge", and the
 * controller hands them to its {@link PageCallbacks}.
 */
public class WebViewController {

	/**
	 * What the screen showing the content is told.
	 */
	public interface PageCallbacks {
		/** The page has laid out its content; {@link #getContentRect()} holds its size in dp. */
		void onContentReady(WebViewController c);

		/** The content changed its size. */
		void onContentResized(WebViewController c);

		void onMessage(WebViewController c, String message);

		void onEvent(WebViewController c, String eventName);

		/** The state the page starts from, or null. */
		String getInitialState(WebViewController c);

		void onHeightChanged(WebViewController c, int height, double cssPixelFactor);

		/** The page asked to be closed. */
		void onClosed(WebViewController c);
	}

	private final String accountId;
	private final String channel;
	private PageCallbacks listener;
	private WebView webView;
	private boolean active;
	private final Rect contentRect = new Rect();

	public WebViewController(String accountId, String channel) {
		this.accountId = accountId;
		this.channel = channel;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getChannel() {
		return channel;
	}

	public void setListener(PageCallbacks listener) {
		this.listener = listener;
	}

	/**
	 * Shows the content in webView from now on; the controller is active until it is released.
	 */
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public void setWebView(WebView webView) {
		if (this.webView != null) {
			this.webView.removeJavascriptInterface("AppBridge");
		}
		this.webView = webView;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new Bridge(), "AppBridge");
		active = true;
	}

	public WebView getWebView() {
		return webView;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * The content's position and size in dp, as the page last reported it.
	 */
	public synchronized Rect getContentRect() {
		return new Rect(contentRect);
	}

	/**
	 * Ends the connection to the web view; called when the last screen using it releases it.
	 */
	void deactivate() {
		active = false;
		if (webView != null) {
			webView.removeJavascriptInterface("AppBridge");
			webView = null;
		}
	}

	private synchronized void setContentRect(int left, int top, int width, int height) {
		contentRect.set(left, top, left + width, top + height);
	}

	/**
	 * The object the page calls (on a background thread).
	 */
	private class Bridge {
		@JavascriptInterface
		public void contentReady(int left, int top, int width, int height) {
			setContentRect(left, top, width, height);
			if (listener != null) {
				listener.onContentReady(WebViewController.this);
			}
		}

		@JavascriptInterface
		public void contentResized(int left, int top, int width, int height) {
			setContentRect(left, top, width, height);
			if (listener != null) {
				listener.onContentResized(WebViewController.this);
			}
		}

		@JavascriptInterface
		public void message(String message) {
			if (listener != null) {
				listener.onMessage(WebViewController.this, message);
			}
		}

		@JavascriptInterface
		public void event(String eventName) {
			if (listener != null) {
				listener.onEvent(WebViewController.this, eventName);
			}
		}

		@JavascriptInterface
		public String initialState() {
			return listener == null ? null : listener.getInitialState(WebViewController.this);
		}

		@JavascriptInterface
		public void heightChanged(int height, double cssPixelFactor) {
			if (listener != null) {
				listener.onHeightChanged(WebViewController.this, height, cssPixelFactor);
			}
		}

		@JavascriptInterface
		public void close() {
			if (listener != null) {
				listener.onClosed(WebViewController.this);
			}
		}
	}
}
