/*
 * Shows the page named by the intent's url extra in a WebView.
 */
package com.lanvenor.android.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvenor.android.R;

public class ActivityWebView extends BaseActivity {
	private WebView webView;

	public ActivityWebView() {
		super("WebView");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		String url = getIntent().getStringExtra("url");

		webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
