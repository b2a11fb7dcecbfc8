/*
 * Hosts the user lists, either as swipeable tabs or, in pick mode, as a single UserListFragment,
 * and holds the user data those lists read. After a login or reloadUsers it sends a request over
 * the connection. The matching reply arrives through processReceived, replaces the users list,
 * hides the loading view and calls every registered UserListener. Callers then take their slice
 * through filterUsers. The last chosen tab is kept in the static currentAction as "SelectUser#<tab
 * id>" or "FriendRequest", saved with the instance state and used as the default by the next
 * onCreate.
 */
package com.lanvenor.android.activities.selectuser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.common.view.SlidingTabLayout;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.data.Origin;
import com.lanvenor.android.data.UserEntry;
import com.lanvenor.android.util.FragmentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ActivityManageUser extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Shared by all instances in the process. When the intent carries no ACTION, onCreate falls
     * back to it, so a new screen reopens on the last selected tab.
     */
    private static String currentAction = "SelectUser";
    /**
     * Process-wide flags, set the first time a Tutant or FotoMeet entry appears and never cleared
     * here, so updateTabs asks the adapter to enable each of these tabs at most once per process.
     */
    public static boolean tutantShown = false;
    public static boolean fotoMeetShown = false;

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    
    /**
     * Position of the page shown before the current selection. onPageSelected updates it only at
     * its end, so the scroll and selection handlers use it to reach the fragment being left.
     */
    private int currentPage;
    private boolean pickUserMode;
    private String title;
    private boolean searchReturnUser;
    
    private UserTabsAdapter adapter;
    
    /**
     * False while the pager is being dragged or is settling, true once it is idle; read through
     * isSwipeEnabled.
     */
    private boolean swipeEnabled = true;
   
    private List<UserListener> listeners = new ArrayList<UserListener>();
    
    /**
     * Replaced as a whole by each server reply. It stays empty until the first reply, and
     * dataLoaded marks that moment.
     */
    private List<UserEntry> users = new ArrayList<UserEntry>();

	private boolean dataLoaded;

    // Rebinds the tabs once FotoMeet or Tutant users show up for the first time
    private void updateTabs() {
    	boolean foundFotoMeetUsers = false;
    	boolean foundTutantUsers = false;
    	
    	// Each flag is set before the adapter is asked, so a tab the adapter refuses is not
    	// offered again in this process.
    	for (UserEntry u : users) {
    		if (u.getOrigin() == Origin.FotoMeet && !fotoMeetShown) {
    			fotoMeetShown = true;
    			foundFotoMeetUsers = true;
    		} else if (u.getOrigin() == Origin.Tutant) {
    			if (!tutantShown) {
    				tutantShown = true;
    				foundTutantUsers = true;
    			}
    		}
    	}
    	
    	// The tab strip is rebound only when the adapter reports that a tab was enabled, so that
    	// it picks up the new tab from the adapter.
    	boolean shouldUpdate = foundFotoMeetUsers && adapter.enableFotoMeetTab();
    	
    	if (foundTutantUsers && adapter.enableTutantTab()) {
    		shouldUpdate = true;
    	}
    	
    	if (shouldUpdate) {   		
    		tabLayout.setViewPager(viewPager);
    	}
    }
    
    public ActivityManageUser() {
		super("ManageUsers");
	}
    
	/**
	 * Each builder encodes the target tab as "SelectUser#<tab id>", the form that
	 * setupPagerForAction splits on '#'.
	 */
	public static Intent buildWatchlistIntent(Context context) {
		Intent intent = new Intent(context, ActivityManageUser.class);
		intent.putExtra("ACTION", "SelectUser#" + UserTabsAdapter.UserTab.WATCHLIST.getId());
		
		return intent;
	}
	
	public static Intent buildAllUsersIntent(Context context) {
		Intent intent = new Intent(context, ActivityManageUser.class);
		intent.putExtra("ACTION", "SelectUser#" + UserTabsAdapter.UserTab.ALL.getId());
		
		return intent;
	}

	public static Intent buildFriendsIntent(Context context) {
		Intent intent = new Intent(context, ActivityManageUser.class);
		intent.putExtra("ACTION", "SelectUser#" + UserTabsAdapter.UserTab.FRIENDS.getId());
		
		return intent;
	}
	
	/**
	 * Carries no tab id; setupPagerForAction maps this action straight to the REQUESTS tab.
	 */
	public static Intent buildFriendRequestIntent(Context context) {
		Intent intent = new Intent(context, ActivityManageUser.class);
		intent.putExtra("ACTION", "FriendRequest");
		
		return intent;
	}
    
    /**
     * Example: "SelectUser#3" splits into "SelectUser" and tab id 3. With no '#' the id defaults
     * to 1, and a non-numeric suffix makes parseInt throw. Any other action leaves the pager on
     * its first page.
     */
    private void setupPagerForAction(String action) {
		String[] parts = action.split("#");
		String realAction = parts[0]; 
		int selectedTab = 1;
		if (parts.length > 1) {
			selectedTab = Integer.parseInt(parts[1]);
		}

		viewPager = (ViewPager) findViewById(R.id.pager);
		adapter = new UserTabsAdapter(getSupportFragmentManager(), getApplicationContext());

		viewPager.setAdapter(adapter);

		
		tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		tabLayout.setOnPageChangeListener(this);
		tabLayout.setViewPager(viewPager);
		
    	if (realAction.equals("SelectUser")) {
    		int position = adapter.getPosition(UserTabsAdapter.UserTab.fromId(selectedTab));
        	
        	viewPager.setCurrentItem(position);
    	} else if (realAction.equals("FriendRequest")) {
    		viewPager.setCurrentItem(adapter.getPosition(UserTabsAdapter.UserTab.REQUESTS));
    	}
    	
	}
	
    /**
     * The adapter is null in pick mode or after a ChangeRoot return, so in those cases the tab
     * check is skipped, while the list and the loaded flag are still updated.
     */
    private void onUsersReceived(ProtocolMessage protocolMessage) {
    	users = UserEntry.parseList(protocolMessage, false, true);
    	dataLoaded = true;
    	
    	if (adapter != null) {
    		// updateTabs touches views, so it is posted to the UI thread.
    		runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					updateTabs();
				}
			});
    	}
    	
    	// show results view
    	getMainHandler().post(new Runnable() {
			public void run() {
				View loading = getWindow().getDecorView().findViewById(R.id.loading);
				if (loading != null) {
					loading.setVisibility(View.INVISIBLE);
				}
			}
		});
    	
    	// Listeners are called right away on the thread that delivered the message, not posted, so
    	// they can run before the posted tab update and the loading-view change.
    	notifyListeners();
	}
    /**
     * Does nothing when disconnected: no request is sent and no loading view is shown. The loading
     * view is shown after the send and hidden again by onUsersReceived.
     */
    private void requestUsers(boolean value) {
		if (!getConnection().isConnected())
			return;
		
		ProtocolMessage message = getConnection().createMessage("jVH0dB");
		message.putBoolean("L_sVD", value);
		getConnection().send(message);

		// show loading screen
    	getMainHandler().post(new Runnable() {
			public void run() {
				View loading = getWindow().getDecorView().findViewById(R.id.loading);
				if (loading != null) {
					loading.setVisibility(View.VISIBLE);
				}
			}
		});
	} 
    
    private void notifyListeners() {
		for (UserListener listener : listeners) {
			listener.onUsersChanged();
		}
	}
    
    /**
     * Removes every entry equal to user that also has the same origin, so the same user listed
     * under another origin stays. The iterator's remove avoids the ConcurrentModificationException
     * that removing inside a for-each would raise. Listeners are notified even if nothing was
     * removed.
     */
    public void removeUser(UserEntry user, Origin origin) {
    	for (Iterator<UserEntry> iter = users.iterator(); iter.hasNext(); ) {
    		UserEntry u = iter.next();
    		
    		if (user.equals(u)) {
    			if (user.getOrigin().equals(u.getOrigin())) {
    				iter.remove();
    			}
    		}
    	}
    	notifyListeners();
    }

	public void showLoading() {
		View loading = getWindow().getDecorView().findViewById(R.id.loading);
		if (loading != null) { 
			loading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the view only after the first reply, so an early call cannot remove the loading view
	 * while the initial request is pending.
	 */
	public void hideLoading() {
		if (dataLoaded) {
			View loading = getWindow().getDecorView().findViewById(R.id.loading);
			if (loading != null) {
				loading.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Maps the tab to the origins it admits, then copies the matching entries into a new list and
	 * leaves users unchanged. A null tab means ALL. Example: WATCHLIST keeps friends false and
	 * watchlist at its initial true, so FriendList, FotoMeet and Tutant entries are skipped. The
	 * default branch, which covers ALL and tabs such as REQUESTS, admits all four. Unknown entries
	 * are always dropped.
	 */
	public List<UserEntry> filterUsers(UserTabsAdapter.UserTab tab) {
		boolean friendsAdded = false;
		// Starts true, so only the cases that clear it exclude watch-list entries.
		boolean watchlistAdded = true;
		boolean fotoMeetAdded;
		boolean tutantAdded;
		
		if (tab == null) {
			tab = UserTabsAdapter.UserTab.ALL;
		}
		
		switch (tab) {
		case FRIENDS:
			friendsAdded = true;
			watchlistAdded = false;
			fotoMeetAdded = false;
			tutantAdded = false;
			break;
		case WATCHLIST:
			fotoMeetAdded = false;
			tutantAdded = false;
			break;
		case FOTOMEET:
			watchlistAdded = false;
			fotoMeetAdded = true;
			tutantAdded = false;
			break;
		case TUTANT:
			watchlistAdded = false;
			fotoMeetAdded = false;
			tutantAdded = true;
			break;
		default:
			friendsAdded = true;
			fotoMeetAdded = true;
			tutantAdded = true;
			break;
		}

		List<UserEntry> filteredUsers = new ArrayList<>();
		for (UserEntry user : users) {
			if ((user.getOrigin() == Origin.FriendList && !friendsAdded)
				|| (user.getOrigin() == Origin.WatchList && !watchlistAdded)
				|| (user.getOrigin() == Origin.FotoMeet && !fotoMeetAdded)
				|| (user.getOrigin() == Origin.Tutant && !tutantAdded)	
				|| (user.getOrigin() == Origin.Unknown)	
					) {
				continue;
			}

			filteredUsers.add(user);
		}

		return filteredUsers;
	}
	
	public boolean isDataLoaded() {
		return dataLoaded;
	}
	
	public boolean isSearchReturnUser() {
		return searchReturnUser;
	}
	
	public boolean isPickUserMode() {
		return pickUserMode;
	}
	
	/**
	 * Plain list: adding the same listener twice notifies it twice, and removal drops only the
	 * first occurrence.
	 */
	public void addListener(UserListener listener) {
		listeners.add(listener);
	}
	public void removeListener(UserListener listener) {
		listeners.remove(listener);
	}

	public boolean isSwipeEnabled() {
		return this.swipeEnabled ;
	}
	
	public void reloadUsers() {
		requestUsers(true);
	}
	
	/**
	 * Re-requests the list each time the connection reports a login.
	 */
	@Override
	public void connectionLoggedIn() {
		super.connectionLoggedIn();
		requestUsers(true);
	}
	
	/**
	 * Must name the same message type that processReceived checks, or replies are not routed here.
	 */
	@Override
	public Collection<String> getReceiveWishes() {
		return Arrays.asList("XI!FWA");
	}
	
	/**
	 * The action comes first from the static currentAction, is overridden by the intent's ACTION,
	 * and is overridden again by the saved state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.createWithLayout(savedInstanceState, R.layout.activity_manage_user, getUserSettings().getScreenConfig());
		
		String action = currentAction;
		if (getIntent().getExtras() != null) {
			// Returns right after the layout is set, so no pager, adapter or fragment is created;
			// the handlers that use adapter check it for null.
			if (getIntent().getExtras().getBoolean("ChangeRoot", false)) {
				return;
			}
		
			pickUserMode = getIntent().getExtras().getBoolean("pickUserMode", false);
			title = getIntent().getExtras().getString("title");
			searchReturnUser = getIntent().getExtras().getBoolean("onSearchReturnUser", false);
			
			String newAction = getIntent().getExtras().getString("ACTION");
			if (newAction != null) {
				action = newAction;
			}
		}
		
		if (savedInstanceState != null && savedInstanceState.containsKey("ACTION")) {
			action = savedInstanceState.getString("ACTION");
		}
		
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		if (!pickUserMode) {
			setupPagerForAction(action);
		} else {
			// Pick mode shows one list fragment with no tabs, titled from the intent or from the
			// default string when that is missing or empty.
			if (title == null || title.equals("")) {
				title = getResources().getString(R.string.FM_Select_Users);
			}
			actionBar.setTitle(title);
			
			UserListFragment fragment = new UserListFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.content, fragment, fragment.getFragmentTag());
			transaction.commit();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// 0 = idle, the page has settled
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			swipeEnabled = true;
		} else {
			// On the page still recorded as current, the fragment is told that scrolling started
			// and its search is closed.
			swipeEnabled = false;
			Fragment fragment = FragmentUtils.findPagerFragment(getSupportFragmentManager(),
					viewPager, currentPage);
			if (fragment instanceof UserListFragment) {
				UserListFragment userListFragment = (UserListFragment)fragment;
				userListFragment.onScrollStarted();
				userListFragment.setSearchActive(false);
			}
		}

		// The options menu is rebuilt on every scroll-state change.
		supportInvalidateOptionsMenu();
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}
	
	@Override
	public void onPageSelected(int position) {
		// The chosen tab is written to the static currentAction, which is what onSaveInstanceState
		// stores and what the next onCreate uses by default.
		if (adapter != null) {
			UserTabsAdapter.UserTab userTab = adapter.getTab(position);
			
			if (userTab != null) {
				switch (userTab) {
				case ALL:
					currentAction = "SelectUser#" + UserTabsAdapter.UserTab.ALL.getId();
					break;
				case FRIENDS:
					currentAction = "SelectUser#" + UserTabsAdapter.UserTab.FRIENDS.getId();
					break;
				case WATCHLIST:
					currentAction = "SelectUser#" + UserTabsAdapter.UserTab.WATCHLIST.getId();
					break;
				case FOTOMEET:
					currentAction = "SelectUser#" + UserTabsAdapter.UserTab.FOTOMEET.getId();
					break;
				case TUTANT:
					currentAction = "SelectUser#" + UserTabsAdapter.UserTab.TUTANT.getId();
					break;
				case REQUESTS:
					currentAction = "FriendRequest";
					break;
				default:
					break;
				}
			}
		}
		
		// Hide the soft keyboard (no list yet while onCreate opens a tab other than the first)
		View view = findViewById(R.id.allUsers);
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		if (view != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		
		// currentPage still holds the previous position here, so search is closed on the page
		// being left before the new position is cached.
		Fragment fragment = FragmentUtils.findPagerFragment(getSupportFragmentManager(), viewPager, currentPage);
		if (fragment instanceof UserListFragment) {
			UserListFragment userListFragment = (UserListFragment)fragment;
			if (userListFragment.isSearchActive()) {
				userListFragment.setSearchActive(false);
			}
		}
		
		// Cache current page
		currentPage = position;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Stores the static value, so it reflects the last tab selected in any instance.
		outState.putString("ACTION", currentAction);
	}
	
	
	@Override
	public void processReceived(ProtocolMessage protocolMessage) {

		if (protocolMessage.isType("XI!FWA")) {
			onUsersReceived(protocolMessage);
    	}
	}
	
}
