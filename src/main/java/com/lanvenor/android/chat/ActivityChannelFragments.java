/*
 * Hosts the chat screen by placing the channel fragment in the R.id.FragmentChat container, plus a
 * separator and nick list fragment beside it in tablet style, and a webview fragment in
 * R.id.FragmentWebview. The saved "UsedTabletStyle" flag tells onCreate whether the previous
 * instance used the other style, so leftover nick list and separator fragments are removed or
 * reused. The webview normally runs at half scale and goes fullscreen by hiding the chat fragments
 * in a back stack entry named "WebviewFullscreen", which a back press or
 * setWebviewFullscreen(false) pops again. A global layout listener, active between onStart and
 * onStop, switches the smiley box to compact while the keyboard seems to be open.
 */
package com.lanvenor.android.chat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.FragmentSeparator;
import com.lanvenor.android.activities.chat.ActivityChannelListImproved;
import com.lanvenor.android.chat.helper.ChatHelper;
import com.lanvenor.android.smileybox.SmileyBox;
import com.lanvenor.android.util.ScreenUtils;
import com.lanvenor.android.webview.WebviewFragment;
import com.lanvenor.android.webview.WebviewParams;

public class ActivityChannelFragments extends BaseActivity implements BaseActivity.BackPressListener, WebviewFragment.WebviewListener {

	/**
	 * Set from ScreenUtils.isTablet in onCreate and saved in onSaveInstanceState; it also decides
	 * shouldShowAds and whether BaseActivity's updateLayoutState runs.
	 */
	private boolean tabletStyle = false;

	/**
	 * Added to the FragmentChat view tree in onStart and removed in onStop, so it runs on each
	 * layout pass only while the activity is started, including passes caused by the keyboard
	 * resizing the window.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			Fragment channelFragment = getSupportFragmentManager().findFragmentByTag("CHAT_CHANNEL");

			if (channelFragment != null && channelFragment.isAdded()) {
				// the channel fragment's smiley box follows the keyboard state
				updateSmileyBoxLayout(SmileyBox.getInstance());
			}
		}
	};

	public ActivityChannelFragments() {
		super(null);
	}

	public static Intent createIntent(Context context, String channelName, boolean connectToChannel,
			boolean openSubChannels) {
		// Uses campaign id 0 for the ads extra.
		return createIntentWithCampaign(context, channelName, connectToChannel, openSubChannels, 0);
	}

	public static Intent createIntentWithCampaign(Context context, String channelName, boolean connectToChannel,
			boolean openSubChannels, int campaignId) {
		// onCreate hands the whole extras bundle to ChatChannelFragment.newInstance, so these keys
		// reach the channel fragment unchanged.
		Intent i = new Intent(context, ActivityChannelFragments.class);
		i.putExtra("ChannelName", channelName);
		i.putExtra("Connect", connectToChannel);
		i.putExtra("AllowSubChannels", openSubChannels);
		i.putExtra("ChannelAdsCampaignId", campaignId);
		return i;
	}

	/**
	 * Detects whether the system keyboard is visible by comparing the root view height with the
	 * height of the content view and passes the result to the smiley box.
	 */
	public void updateSmileyBoxLayout(SmileyBox smileyBox) {
		View rootView = findViewById(R.id.ChatContent);
		if (rootView == null)
			return;

		// Heuristic: the keyboard counts as visible when the content view is shorter than 66% of
		// the root view, e.g. a root of 2000 px gives a threshold of 1320, so content of 1200 px
		// counts as visible and 1800 px does not.
		boolean keyboardVisible = rootView.getRootView().getMeasuredHeight() * 0.66f > ScreenUtils
				.findContentView(rootView)
				.getMeasuredHeight();

		if (smileyBox != null) {
			smileyBox.setCompact(keyboardVisible);
			// The height is recomputed only in portrait or on large screens; in landscape on
			// smaller screens only the compact flag changes.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || ScreenUtils.isLargeScreen(getResources().getConfiguration())) {
				smileyBox.updateHeight();
			}
		}
	}

	public void openChannelList() {
		Intent intent = new Intent(this, ActivityChannelListImproved.class);
		// With CLEAR_TOP, an existing channel list instance in the task has the activities above
		// it cleared, and finish() also removes this activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		BaseActivity.applyBackTransitionAlt(this);
	}

	public void setWebviewFullscreen(WebviewFragment webviewFragment, boolean fullscreen) {
		if (webviewFragment == null) {
			return;
		}
		if (fullscreen) {
			// Entering fullscreen hides whichever chat fragments are visible, with fade animations
			// in both directions, so popping the entry fades them back in.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);

			Fragment channelFragment = getSupportFragmentManager().findFragmentByTag("CHAT_CHANNEL");

			if (channelFragment != null && channelFragment.isVisible()) {
				ft.hide(channelFragment);
			}
			Fragment nickListFragment = getSupportFragmentManager().findFragmentByTag("CHAT_NICKLIST");

			if (nickListFragment != null && nickListFragment.isVisible()) {
				ft.hide(nickListFragment);
			}
			// This name is what the else branch and handleBackPressed check for. Popping the
			// entry undoes the operations recorded in this transaction.
			ft.addToBackStack("WebviewFullscreen");
			ft.commit();
		} else {
			FragmentManager fm = getSupportFragmentManager();
			// Popping is skipped after the state has been saved, because popBackStack would then
			// throw, and when the top entry is not the fullscreen one, so no other back stack
			// entry is removed.
			boolean shouldPopBackStack = !fm.isStateSaved() && fm.getBackStackEntryCount() > 0
					&& "WebviewFullscreen".equals(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
			if (shouldPopBackStack) {
				fm.popBackStack("WebviewFullscreen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
		// Runs in both directions: fullscreen sets scale -1f, leaving fullscreen restores
		// getFullscreenScale().
		webviewFragment.setStatusLineView(findViewById(R.id.ChatStatusLine));
		webviewFragment.setScale(fullscreen ? -1f : getFullscreenScale());
	}

	@Override
	public boolean handleBackPressed(boolean isFullscreen) {
		FragmentManager fm = getSupportFragmentManager();
		// Returns true, consuming the back press, only when the top back stack entry is the
		// fullscreen one and the webview fragment is found by its tag; otherwise the press is left
		// for other handlers.
		boolean inBackStack = fm.getBackStackEntryCount() > 0
				&& "WebviewFullscreen".equals(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
		if (inBackStack) {
			Fragment webviewFragment = getSupportFragmentManager().findFragmentByTag("FragmentWebview");
			if (webviewFragment instanceof WebviewFragment) {
				setWebviewFullscreen((WebviewFragment) webviewFragment, false);
				return true;
			}
		}
		return false;
	}

	public void showWebview(final String url, final String title, final WebviewParams params, final Rect buttonBounds) {
		// Posted to the UI thread, so callers may use any thread; fragment transactions and view
		// lookups happen there.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Fragment webviewFragment = getSupportFragmentManager().findFragmentByTag("FragmentWebview");
				// A new fragment gets this activity as its listener; an existing one only has its
				// content replaced.
				if (webviewFragment == null) {
					webviewFragment = WebviewFragment.createEmpty();
					((WebviewFragment) webviewFragment).setWebviewListener(ActivityChannelFragments.this);
					((WebviewFragment) webviewFragment).updateContent(url, title, params, buttonBounds);
				} else {
					((WebviewFragment) webviewFragment).updateContent(url, title, params, buttonBounds);
				}
				if (!webviewFragment.isAdded()) {
					// commitAllowingStateLoss does not throw when state is already saved, but the
					// add may then be lost.
					FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
					tr.add(R.id.FragmentWebview, webviewFragment, "FragmentWebview");
					tr.commitAllowingStateLoss();
					// Status line and scale are set right after commit, before the asynchronous
					// transaction has attached the fragment.
					if (webviewFragment instanceof WebviewFragment) {
						((WebviewFragment) webviewFragment).setStatusLineView(findViewById(R.id.ChatStatusLine));
						((WebviewFragment) webviewFragment).setScale(getFullscreenScale());
					}
				}
			}
		});
	}

	private float getFullscreenScale() {
		return 0.5f;
	}

	@Override
	public boolean shouldShowAds() {
		// Ads are shown only in tablet style.
		return tabletStyle;
	}

	@Override
	public void onWebviewFullscreenRequested(final WebviewFragment webview) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setWebviewFullscreen(webview, true);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back handling order: the smiley box first, then ChatHelper, and only if neither consumes
		// it the default BaseActivity behaviour.
		if (SmileyBox.getInstance().handleBack()) {
			return;
		}

		ChatHelper chatHelper = ChatHelper.getInstance(this);

		if (chatHelper.handleBackPressed()) {
			return;
		}

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Decided afresh on every creation, so rotation can switch between tablet and phone style.
		tabletStyle = ScreenUtils.isTablet(getResources().getConfiguration());

		// False on first creation, when there is no saved state.
		boolean usedTabletStyle = savedInstanceState != null ? savedInstanceState.getBoolean("UsedTabletStyle",
				false) : false;

		Bundle extras = getIntent().getExtras();
		final boolean changeRoot = extras != null ? extras.getBoolean("ChangeRoot", false) : false;

		super.createWithLayout(savedInstanceState, R.layout.activity_chat, null);

		// With the "ChangeRoot" extra, none of the fragments are set up and this activity is not
		// registered as a back press listener.
		if (changeRoot) {
			return;
		}

		// Runs transactions queued during restore so the lookups by tag below see the restored
		// fragments and their isAdded state.
		getSupportFragmentManager().executePendingTransactions();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (tabletStyle) {
			// Pops the top back stack entry, such as a restored "WebviewFullscreen" entry, before
			// the fragments are looked up.
			getSupportFragmentManager().popBackStackImmediate();
			Fragment nickListFragment = getSupportFragmentManager().findFragmentByTag(
					"CHAT_NICKLIST");
			Fragment separatorFragment = getSupportFragmentManager().findFragmentByTag(
					"FragmentSeparator");
			// the tablet style changed (e.g. on rotation)
			if (!usedTabletStyle) {
				// Coming from phone style, the old nick list and separator are removed and fresh
				// ones are created below.
				if (nickListFragment != null) {
					ft.remove(nickListFragment);
					nickListFragment = null;
				}
				if (separatorFragment != null) {
					ft.remove(separatorFragment);
					separatorFragment = null;
				}
			}
			if (nickListFragment == null) {
				nickListFragment = new NickListFragment();
			}
			if (separatorFragment == null) {
				separatorFragment = new FragmentSeparator();
			}
			Fragment channelFragment = getSupportFragmentManager().findFragmentByTag(
					"CHAT_CHANNEL");

			if (channelFragment == null) {
				channelFragment = ChatChannelFragment.newInstance(getIntent().getExtras());
			}
			// Each missing fragment is committed in its own transaction, and queued transactions
			// run in commit order, so the views enter FragmentChat as channel, separator, then
			// nick list.
			if (!channelFragment.isAdded()) {
				ft.add(R.id.FragmentChat, channelFragment, "CHAT_CHANNEL");
				ft.commit();
				ft = getSupportFragmentManager().beginTransaction();
			} else if (!channelFragment.isVisible()) {
				// The fragment is already added, but hidden...
				ft.show(channelFragment);
			}
			if (!separatorFragment.isAdded()) {
				ft.add(R.id.FragmentChat, separatorFragment, "FragmentSeparator");
				ft.commit();
				ft = getSupportFragmentManager().beginTransaction();
			} else if (!separatorFragment.isVisible()) {
				ft.show(separatorFragment);
			}
			if (!nickListFragment.isAdded()) {
				ft.add(R.id.FragmentChat, nickListFragment, "CHAT_NICKLIST");
			}
		} else {
			// In phone style, the channel fragment is added unless a nick list fragment is already
			// added from a previous phone-style instance.
			boolean loadChannel = true;
			if (usedTabletStyle) {
				// the tablet style changed (e.g. on rotation)
				Fragment separatorFragment = getSupportFragmentManager().findFragmentByTag(
						"FragmentSeparator");
				// Coming from tablet style, separator and nick list are removed so only the
				// channel fragment remains.
				if (separatorFragment != null && separatorFragment.isAdded()) {
					ft.remove(separatorFragment);
				}
				Fragment nickListFragment = getSupportFragmentManager().findFragmentByTag(
						"CHAT_NICKLIST");
				if (nickListFragment != null && nickListFragment.isAdded()) {
					ft.remove(nickListFragment);
				}
			} else {
				Fragment nickListFragment = getSupportFragmentManager().findFragmentByTag(
						"CHAT_NICKLIST");
				if (nickListFragment != null && nickListFragment.isAdded())
					loadChannel = false;
			}
			if (loadChannel) {
				Fragment channelFragment = getSupportFragmentManager().findFragmentByTag(
						"CHAT_CHANNEL");
				if (channelFragment == null) {
					channelFragment = ChatChannelFragment.newInstance(getIntent().getExtras());
				}
				if (!channelFragment.isAdded()) {
					ft.add(R.id.FragmentChat, channelFragment, "CHAT_CHANNEL");
				}
			}
		}

		Fragment webviewFragment = getSupportFragmentManager().findFragmentByTag("FragmentWebview");
		// Created only once; a campaign id is set only when the chat manager has channel ads,
		// otherwise the fragment keeps its default.
		if (webviewFragment == null) {
			webviewFragment = WebviewFragment.createEmpty();
			((WebviewFragment) webviewFragment).setWebviewListener(this);
			ChannelAds channelAds = KApplication.getInstance().getChatManager().getChannelAds();
			if (channelAds != null) {
				((WebviewFragment) webviewFragment).setCampaignId(channelAds.getCampaign().id);
			}
		}

		if (!webviewFragment.isAdded()) {
			ft.add(R.id.FragmentWebview, webviewFragment,
					"FragmentWebview");
		}
		((WebviewFragment) webviewFragment).setScale(getFullscreenScale());
		// One commit for the remaining operations of either style, including the webview add.
		ft.commit();
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Registers handleBackPressed so the fullscreen webview can be left with back.
		addBackPressListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back as "UsedTabletStyle" in the next onCreate to detect a style change.
		outState.putBoolean("UsedTabletStyle", tabletStyle);
	}

	@Override
	protected void onStart() {
		super.onStart();
		View fragmentChatView = findViewById(R.id.FragmentChat);
		fragmentChatView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		Fragment f = getSupportFragmentManager().findFragmentByTag("FragmentWebview");
		// The status line view is set again on every start.
		if (f instanceof WebviewFragment)
			((WebviewFragment) f).setStatusLineView(findViewById(R.id.ChatStatusLine));
	}

	@Override
	protected void onStop() {
		View fragmentChatView = findViewById(R.id.FragmentChat);
		fragmentChatView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		super.onStop();
	}

	@Override
	protected void updateLayoutState() {
		// In tablet style BaseActivity's layout update is skipped.
		if (!tabletStyle) {
			super.updateLayoutState();
		}
	}
}
