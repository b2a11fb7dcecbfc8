package com.lanvenor.android.webview;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.ActivityFragment;

/**
 * A web page with a title bar (full screen and close buttons) inside another screen. Made with
 * its page in the arguments ({@link #ARG_URL}, {@link #ARG_TITLE}; a screen passes its intent
 * extras) or empty, when it stays hidden until {@link #updateContent} gives it a page.
 * <p>
 * Its size follows {@link #setScale}: a share of the screen height, or -1 for all the room its
 * container gets.
 * <p>
 * With an {@link #ARG_APP_ID} (and {@link #ARG_CHANNEL_NAME}) the page belongs to that web app: it
 * is shown through the app's {@link WebViewController} (shared through the WebViewManager from
 * {@link #newInstance} until the fragment is destroyed), whose page callbacks a host screen
 * implementing them gets.
 */
public class WebviewFragment extends ActivityFragment {

	/**
	 * What the screen hosting the page is told.
	 */
	public interface WebviewListener {
		/**
		 * The user closed the page.
		 */
		default void onClose(WebviewFragment fragment) {
		}

		/**
		 * The user asked for the page in full screen.
		 */
		default void onWebviewFullscreenRequested(WebviewFragment fragment) {
		}
	}

	public static final String ARG_URL = "url";
	public static final String ARG_TITLE = "title";
	public static final String ARG_PARAMS = "webviewParams";
	public static final String ARG_CAMPAIGN_ID = "campaignId";
	public static final String ARG_APP_ID = "appId";
	public static final String ARG_CHANNEL_NAME = "channelName";

	private WebviewListener listener;
	private View statusLine;
	private float scale = -1f;
	private Rect openedFrom;
	private WebViewController controller;

	private WebView webView;
	private TextView titleView;
	private View fullscreenButton;
	private View closeButton;

	/**
	 * A fragment showing the page in args (may be null: empty).
	 */
	public static WebviewFragment newInstance(Bundle args) {
		WebviewFragment fragment = new WebviewFragment();
		fragment.setArguments(args != null ? new Bundle(args) : new Bundle());
		fragment.acquireController();
		return fragment;
	}

	/**
	 * Takes the controller of the web app in the arguments (made and registered when there is
	 * none yet).
	 */
	private void acquireController() {
		String appId = getArguments() != null ? getArguments().getString(ARG_APP_ID) : null;
		if (controller != null || appId == null) {
			return;
		}
		String channel = getArguments().getString(ARG_CHANNEL_NAME);
		controller = WebViewManager.getInstance().get(appId, channel);
		if (controller == null) {
			controller = new WebViewController(appId, channel);
			WebViewManager.getInstance().register(controller);
		}
	}

	/**
	 * A fragment without a page, hidden until it gets one.
	 */
	public static WebviewFragment createEmpty() {
		return newInstance(null);
	}

	public void setWebviewListener(WebviewListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows url (titled title) from now on; buttonBounds, if given, is where on the screen the
	 * page was opened from: it grows from there.
	 */
	public void updateContent(String url, String title, WebviewParams params, Rect buttonBounds) {
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		args.putString(ARG_URL, url);
		args.putString(ARG_TITLE, title);
		args.putSerializable(ARG_PARAMS, params);
		if (getArguments() == null) {
			setArguments(args);
		}
		openedFrom = buttonBounds;
		showContent();
	}

	/**
	 * The campaign whose page this shows; showing it counts as a view of the campaign.
	 */
	public void setCampaignId(int campaignId) {
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		args.putInt(ARG_CAMPAIGN_ID, campaignId);
		if (getArguments() == null) {
			setArguments(args);
		}
	}

	/**
	 * A view of the host's that shows the page's title while a page is shown (a TextView) and
	 * is hidden otherwise.
	 */
	public void setStatusLineView(View statusLine) {
		this.statusLine = statusLine;
		updateVisibility();
	}

	/**
	 * @param scale the share of the screen height the page takes, -1 for full screen
	 */
	public void setScale(float scale) {
		this.scale = scale;
		applyScale();
		updateVisibility();
	}

	public boolean isFullscreen() {
		return scale < 0;
	}

	private String getUrl() {
		return getArguments() != null ? getArguments().getString(ARG_URL) : null;
	}

	private WebviewParams getParams() {
		WebviewParams params = getArguments() != null ? (WebviewParams) getArguments().getSerializable(ARG_PARAMS) : null;
		return params != null ? params : new WebviewParams();
	}

	/**
	 * A fragment restored with its screen (e.g. after a rotation) hears that screen again when it
	 * is a listener.
	 */
	@Override
	public void onAttach(android.content.Context context) {
		super.onAttach(context);
		if (listener == null && context instanceof WebviewListener) {
			listener = (WebviewListener) context;
		}
		// restored with its screen: not made by newInstance
		acquireController();
		if (controller != null && context instanceof WebViewController.PageCallbacks) {
			controller.setListener((WebViewController.PageCallbacks) context);
		}
	}

	@Override
	public void onDestroy() {
		if (controller != null) {
			WebViewManager.getInstance().release(controller.getAccountId(), controller.getChannel());
			controller = null;
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_webview, container, false);
		webView = view.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		if (controller != null) {
			controller.setWebView(webView);
		}
		titleView = view.findViewById(R.id.webview_title);
		fullscreenButton = view.findViewById(R.id.webview_fullscreen);
		closeButton = view.findViewById(R.id.webview_close);
		fullscreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onWebviewFullscreenRequested(WebviewFragment.this);
				}
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showContent();
	}

	@Override
	public void onDestroyView() {
		webView.destroy();
		webView = null;
		super.onDestroyView();
	}

	/**
	 * The page goes away and the listener hears it.
	 */
	private void close() {
		if (getArguments() != null) {
			getArguments().remove(ARG_URL);
		}
		if (webView != null) {
			webView.loadUrl("about:blank");
		}
		updateVisibility();
		if (listener != null) {
			listener.onClose(this);
		}
	}

	private void showContent() {
		String url = getUrl();
		if (webView == null || url == null) {
			updateVisibility();
			return;
		}
		titleView.setText(getArguments().getString(ARG_TITLE));
		if (!url.equals(webView.getUrl())) {
			webView.loadUrl(url);
			int campaignId = getArguments().getInt(ARG_CAMPAIGN_ID);
			if (campaignId != 0) {
				KApplication.getEventTracker().trackEvent("Campaign", "WebviewShown", String.valueOf(campaignId), 1L, true);
			}
		}
		applyScale();
		updateVisibility();
		if (openedFrom != null && getView() != null) {
			ScaleAnimation grow = new ScaleAnimation(0f, 1f, 0f, 1f, openedFrom.exactCenterX(), openedFrom.exactCenterY());
			grow.setDuration(200);
			getView().startAnimation(grow);
			openedFrom = null;
		}
	}

	/**
	 * Hidden without a page; in full screen the buttons that leave the chat go (back leaves full
	 * screen).
	 */
	private void updateVisibility() {
		boolean shown = getUrl() != null;
		View view = getView();
		if (view != null) {
			view.setVisibility(shown ? View.VISIBLE : View.GONE);
			WebviewParams params = getParams();
			fullscreenButton.setVisibility(params.allowFullscreen && !isFullscreen() ? View.VISIBLE : View.GONE);
			closeButton.setVisibility(params.closable && !isFullscreen() ? View.VISIBLE : View.GONE);
		}
		if (statusLine != null) {
			statusLine.setVisibility(shown ? View.VISIBLE : View.GONE);
			if (statusLine instanceof TextView && getArguments() != null) {
				((TextView) statusLine).setText(getArguments().getString(ARG_TITLE));
			}
		}
	}

	/**
	 * Full screen: the page fills its container, which takes the room left; else the page is
	 * the scale's share of the screen height.
	 */
	private void applyScale() {
		View view = getView();
		if (view == null || !(view.getParent() instanceof View)) {
			return;
		}
		View container = (View) view.getParent();
		ViewGroup.LayoutParams params = container.getLayoutParams();
		if (isFullscreen()) {
			params.height = params instanceof LinearLayout.LayoutParams ? 0 : ViewGroup.LayoutParams.MATCH_PARENT;
			if (params instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) params).weight = 1;
			}
		} else {
			params.height = (int) (getResources().getDisplayMetrics().heightPixels * scale);
			if (params instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) params).weight = 0;
			}
		}
		container.setLayoutParams(params);
	}
}
