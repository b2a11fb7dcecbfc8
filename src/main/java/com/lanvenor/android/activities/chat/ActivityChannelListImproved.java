/*
 * Hosts a four-tab ViewPager of channel lists (favorites, recommended, games, all) and records
 * which tab a channel join came from. The static currentTab is the shared state: onPageSelected
 * writes it, onCreate reads it to choose the opening page, and onChannelJoin passes it to
 * trackJoin. A search action is shown only on the ALL tab while the pager is settled, and its
 * query text is forwarded to the page-3 fragment. The chat manager listener is added in
 * connectionServiceAvailable and onResume and removed in onPause. An interstitial ad is shown once
 * per activity instance, and that state survives recreation through the saved-state bundle.
 */
package com.lanvenor.android.activities.chat;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.common.view.SlidingTabLayout;
import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.conversationoverview.ActivityConversationOverviewFragments;
import com.lanvenor.android.chat.ActivityChannelFragments;
import com.lanvenor.android.chat.ChannelInfo;
import com.lanvenor.android.chat.ChannelListManager;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.FragmentUtils;

import java.util.Collection;
import java.util.Collections;

public class ActivityChannelListImproved extends BaseActivity implements ChannelJoinListener, ViewPager.OnPageChangeListener
{
	/**
	 * Static, so it outlives each activity instance and the next onCreate reopens the last
	 * selected tab; the initial value is fixed once, when the class loads, from prefersFavorites.
	 */
	public static String currentTab = KApplication.getFeedbackData().prefersFavorites() ? "FAVORITES" : "RECOMMENDED";
	private ViewPager viewPager;
	private ChannelPagerAdapter pagerAdapter;
	private ChannelListManager channelListManager;
	private MenuItem searchMenuItem;
	/**
	 * Becomes true when the pager settles or when opening on ALL; onCreateOptionsMenu shows search
	 * only if this is true and currentTab is "ALL".
	 */
	private boolean showSearchItem = false;

	/**
	 * Restored from the "AdShown" key in onCreate so a recreated activity does not show the
	 * interstitial again.
	 */
	private boolean adShown = false;

	public ActivityChannelListImproved()
	{
		super("ChannelListImproved");
	}

	/**
	 * Posts the invalidation to the main handler instead of calling it inline, so the menu is
	 * rebuilt after the current callback returns.
	 */
	private final void invalidateMenuLater()
	{
		getMainHandler().post(new Runnable()
		{
			public void run()
			{
				supportInvalidateOptionsMenu();
			}
		});
	}

	/**
	 * Puts "ACTION"="RECOMMENDED" in the intent; the starting page itself is chosen in onCreate
	 * from currentTab.
	 */
	public static Intent createIntent(Context context)
	{
		Intent intent = new Intent(context, ActivityChannelListImproved.class);
		intent.putExtra("ACTION", "RECOMMENDED");
		return intent;
	}

	/**
	 * Maps a tab key to an event suffix: RECOMMENDED, FAVORITES and OLD report the channel type,
	 * while ALL and GAMES report the channel name. For example, "GAMES" with channel name X gives
	 * action "JoinChannelGames" and label X. A null or unlisted key sends nothing.
	 */
	public static void trackJoin(String enteredFrom, ChannelInfo channelInfo) {
		// tracking
		if (enteredFrom != null) {
			switch (enteredFrom) {
				case "RECOMMENDED":
					trackEvent("Recommended", channelInfo.type.name());
					break;
				case "FAVORITES":
					trackEvent("Favorite", channelInfo.type.name());
					break;
				case "OLD":
					trackEvent("OldFavorite", channelInfo.type.name());
					break;
				case "ALL":
					trackEvent("All", channelInfo.name);
					break;
				case "GAMES":
					trackEvent("Games", channelInfo.name);
					break;
			}
		}
	}

	public static void trackEvent(String listName, String channelName) {
		// Sends category "User-Function", action "JoinChannel" plus the suffix, and a value of 1.
		KApplication.getEventTracker().trackEvent("User-Function", "JoinChannel" + listName, channelName, 1L, true);
	}

	/**
	 * Returns the ViewPager currently in use.
	 * @return viewPager
	 */
	public ViewPager getViewPager() {
		return viewPager;
	}

	@Override
	public void onChannelJoin(ChannelInfo channelInfo)
	{
		// Attributes the join to whichever tab was selected last, through the static currentTab.
		trackJoin(currentTab, channelInfo);
	}

	@Override
	public void connectionServiceAvailable()
	{
		super.connectionServiceAvailable();

		// The manager stays null until this runs, and until then the back-to-chat menu item stays
		// hidden.
		channelListManager = getKApp().getChatManager();
		this.channelListManager.addListener(this);

		// Rebuilds the menu now that the manager exists, so MENU_BACK_TO_CHAT can reflect
		// isChannelOpen.
		invalidateMenuLater();
	}

	@Override
	public void processReceived(ProtocolMessage packet) { }

	@Override
	public Collection<String> getReceiveWishes()
	{
		return Collections.emptyList();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		createWithLayout(savedInstanceState, R.layout.activity_channel_improved, getUserSettings().getScreenConfig());

		Bundle extras = getIntent().getExtras();

		// With ChangeRoot set, onCreate stops after the layout is set, and the pager, tabs and
		// menu state are not initialised.
		if (extras != null && extras.getBoolean("ChangeRoot", false))
		{
			return;
		}

		if (savedInstanceState != null) {
			// recover if the ad has been shown or not
			adShown = savedInstanceState.getBoolean("AdShown", false);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Tab keys map to pager indices: FAVORITES 0, RECOMMENDED 1, GAMES 2, ALL 3, the same
		// order onPageSelected uses.
		String enteredFrom = currentTab;

		this.viewPager = findViewById(R.id.pager);
		this.pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager(), getApplicationContext());
		this.viewPager.setAdapter(pagerAdapter);
		SlidingTabLayout tabLayout = findViewById(R.id.sliding_tabs);
		tabLayout.setOnPageChangeListener(this);
		tabLayout.setViewPager(viewPager);

		// Any other key, such as "OLD", leaves the pager on its default item.
		switch (enteredFrom) {
			case "RECOMMENDED":
				viewPager.setCurrentItem(1);
				break;
			case "FAVORITES":
				viewPager.setCurrentItem(0);
				break;
			case "GAMES":
				viewPager.setCurrentItem(2);
				break;
			case "ALL":
				viewPager.setCurrentItem(3);
				// No scroll-idle event has happened yet, so search is enabled here directly for
				// the ALL tab.
				showSearchItem = true;
				supportInvalidateOptionsMenu();
				break;
		}

		SharedPreferences settings = getSharedPreferences("Chat", Context.MODE_PRIVATE);
		// The first-run flag is cleared on the first visit and is not written again after that.
		if (settings.getBoolean("isFirstTime", true))
			settings.edit().putBoolean("isFirstTime", false).apply();

		if (extras != null)
		{
			// An "OpenChannel" name opens that channel's screen on top of the list just built.
			String channelToEnter = extras.getString("OpenChannel");
			if (channelToEnter != null)
			{
				startActivity(ActivityChannelFragments.createIntent(this, channelToEnter, true, true));
				applyForwardTransition(this);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.channellist, menu);

		// The item stays hidden when the manager is null or when no channel is open.
		if (channelListManager != null && channelListManager.isChannelOpen())
		{
			menu.findItem(R.id.MENU_BACK_TO_CHAT).setVisible(true);
		}

		searchMenuItem = menu.findItem(R.id.search);
		if (showSearchItem) {
			searchMenuItem.setVisible(currentTab.equals("ALL"));
		} else {
			searchMenuItem.setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// Opens the channel screen for the channel named "Videochat".
		if (id == R.id.videochat)
		{
			startActivity(ActivityChannelFragments.createIntent(getApplicationContext(), "Videochat", true, true));
			applyForwardTransition(this);
			return true;
		}
		// Closes the open channel, makes the conversation overview the root through the static
		// rootActivityClass, clears the task above it, and finishes this screen.
		if (id == R.id.MENU_BACK_TO_CHAT)
		{
			if (channelListManager != null)
			{
				channelListManager.setChannelOpen(false);
			}

			KApplication.getEventTracker().trackEvent("User-Function", "MenuItemUsage", "ChannelCloseIcon", 1L, true);

			Intent intent = new Intent(this, ActivityConversationOverviewFragments.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			BaseActivity.rootActivityClass = ActivityConversationOverviewFragments.class;
			intent.putExtra("ChangeRoot", true);
			startActivity(intent);
			applyBackTransition(this);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (channelListManager != null)
		{
			channelListManager.removeListener(this);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Runs on each invalidation, so the search view's listeners are attached again every time
		// the menu is rebuilt.
		searchMenuItem = menu.findItem(R.id.search);

		if (searchMenuItem != null) {

			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

			final SearchView searchView = (SearchView) searchMenuItem.getActionView();
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setOnQueryTextListener(new QueryTextListener());
			searchView.setOnCloseListener(new CloseListener());


		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Any dragging or settling state hides search and collapses an expanded search view. The
		// rebuild that follows checks currentTab again, so search returns only on ALL.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			showSearchItem = true;
		} else {
			showSearchItem = false;
			if (searchMenuItem != null) {
				searchMenuItem.collapseActionView();
			}
		}
		supportInvalidateOptionsMenu();

	}

	@Override
	public void onPageSelected(int position) {

		// Returns null if the page's fragment has not been created yet, and onTabSelected is then
		// skipped. Each cast assumes the adapter's fixed page order.
		Fragment currentFragment = FragmentUtils.findPagerFragment(getSupportFragmentManager(), viewPager, position);
		switch (position) {
			case 0:
				currentTab = "FAVORITES";
				if (currentFragment != null) {
					((FavoriteChannelsFragment) currentFragment).onTabSelected();
				}
				break;
			case 1:
				currentTab = "RECOMMENDED";
				if (currentFragment != null) {
					((RecommendedChannelsFragment) currentFragment).onTabSelected();
				}
				break;
			case 2:
				currentTab = "GAMES";
				if (currentFragment != null) {
					((GamesChannelsFragment) currentFragment).onTabSelected();
				}
				break;
			case 3:
				currentTab = "ALL";
				if (currentFragment != null) {
					((AllChannelsFragment) currentFragment).onTabSelected();
				}
				break;
		}

		// Hides the soft keyboard on every tab change, including after leaving the ALL search.
		View rootView = findViewById(R.id.root_layout);
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootView.getWindowToken(), 0);


	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (channelListManager != null)
		{
			channelListManager.addListener(this);
		}

		// Shows the ad only while adShown is false, which makes it happen at most once per
		// instance, including after a restore.
		if (!adShown) {
			// show the ad only once
			int id = KApplication.getInstance().getInterstitialPlacementId();
			KApplication.getInstance().getAdCache().showDialog(id, null);
			adShown = true;
		}
	}

	@Override
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("AdShown", adShown);
	}

	@Override
	public BaseActivity getActivity() { return this; }

	private class QueryTextListener implements SearchView.OnQueryTextListener {

		@Override
		public boolean onQueryTextChange(String newText) {
			// Filtering always targets page 3, and the instanceof check skips the call if that
			// page is missing or of another type.
			Fragment allChannelFragment = FragmentUtils.findPagerFragment(getSupportFragmentManager(), viewPager, 3);
			if (allChannelFragment != null && allChannelFragment instanceof AllChannelsFragment) {
				((AllChannelsFragment) allChannelFragment).filterChannels(newText);
			}
			// Returning false leaves the SearchView's default handling in place.
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			Fragment allChannelFragment = FragmentUtils.findPagerFragment(getSupportFragmentManager(), viewPager, 3);
			if (allChannelFragment != null && allChannelFragment instanceof AllChannelsFragment) {
				((AllChannelsFragment) allChannelFragment).submitSearch(query);
			}
			return false;
		}
	}

	private class CloseListener implements SearchView.OnCloseListener {
		@Override
		public boolean onClose() {
			// Returning false lets the SearchView clear and dismiss itself as it does by default.
			return false;
		}
	}

}
