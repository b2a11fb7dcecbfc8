package com.lanvenor.android.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Connects the web content shown for one account (and channel) with the screen showing it: the
 * page reports its size, messages and events through the JavaScript object "AppBridge", and the
 * controller hands them to its {@link PageCallbacks}.
 */
public class WebViewController {

	/**
	 * What the screen showing the content is told; a screen overrides what it needs.
	 */
	public interface PageCallbacks {
		/** The page has laid out its content; {@link #getContentRect()} holds its size in dp. */
		default void onContentReady(WebViewController c) {
		}

		/** The content changed its size. */
		default void onContentResized(WebViewController c) {
		}

		default void onMessage(WebViewController c, String message) {
		}

		default void onEvent(WebViewController c, String eventName) {
		}

		/** The state the page starts from, or null. */
		default String getInitialState(WebViewController c) {
			return null;
		}

		default void onHeightChanged(WebViewController c, int height, double cssPixelFactor) {
		}

		/** The page asked to be closed. */
		default void onClosed(WebViewController c) {
		}

		/** The page's title (may come off the UI thread). */
		default void updateTitle(WebViewController c, String title) {
		}

		/** The title the screen shows now, or null. */
		default String currentTitle(WebViewController c) {
			return null;
		}

		/** A new address starts loading. */
		default void onUrlChanged(WebViewController c, String url) {
		}

		default void onPageStarted(WebViewController c) {
		}

		/** Loading progress: progress in percent, progressPercentage the same as a fraction. */
		default void onProgress(WebViewController c, int progress, double progressPercentage) {
		}

		/** The page could not be loaded. */
		default void onPageError(WebViewController c) {
		}

		default void onPageFinished(WebViewController c) {
		}
	}

	/**
	 * Handles what the page asks the app to do (AppBridge.call(name, data)).
	 */
	public interface WebViewBridgeListener {
		/**
		 * @param name     the action, e.g. "android:openShop"
		 * @param jsonData its data as JSON, or null
		 * @return true when handled
		 */
		boolean handleMessage(String name, String jsonData);
	}

	private final String accountId;
	private final String channel;
	private PageCallbacks listener;
	private WebViewBridgeListener bridgeListener;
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

	public void setBridgeListener(WebViewBridgeListener bridgeListener) {
		this.bridgeListener = bridgeListener;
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
		webView.setWebViewClient(new PageClient());
		webView.setWebChromeClient(new ChromeClient());
		active = true;
	}

	public WebView getWebView() {
		return webView;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Goes one page back in the web view's history.
	 *
	 * @return false when there is no page to go back to
	 */
	public boolean goBack() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	/**
	 * The screen showing the content came to the front: the page runs again.
	 */
	public void onActivityStart() {
		if (webView != null) {
			webView.onResume();
		}
	}

	/**
	 * The screen showing the content went away: the page pauses.
	 */
	public void onActivityStop() {
		if (webView != null) {
			webView.onPause();
		}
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
	 * Tells the listener how loading goes; links stay in the web view.
	 */
	private class PageClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (listener != null) {
				listener.onUrlChanged(WebViewController.this, url);
				listener.onPageStarted(WebViewController.this);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (listener != null) {
				listener.onPageFinished(WebViewController.this);
			}
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			if (listener != null && request.isForMainFrame()) {
				listener.onPageError(WebViewController.this);
			}
		}
	}

	/**
	 * Tells the listener the page's title and the loading progress.
	 */
	private class ChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (listener != null) {
				listener.updateTitle(WebViewController.this, title);
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (listener != null) {
				listener.onProgress(WebViewController.this, newProgress, newProgress / 100.0);
			}
		}
	}

	/**
	 * The object the page calls (on a background thread).
	 */
	private class Bridge {
		/**
		 * The page asks the app to do name; true when the app handled it.
		 */
		@JavascriptInterface
		public boolean call(String name, String data) {
			return bridgeListener != null && bridgeListener.handleMessage(name, data);
		}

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
