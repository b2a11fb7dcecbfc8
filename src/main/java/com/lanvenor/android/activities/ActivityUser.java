/*
 * Shows one other user's profile and the one-to-one conversation with them in a view pager, or in
 * the pager's mode 2, which back or home leaves again while backToProfile holds. The static
 * factories put a nick or cid and an ACTION byte into the intent; onCreate reads them, resolves a
 * missing nick from the cid or uid, picks the pager mode and starting page, and fills the
 * fragments' arguments. Server messages of the four listed types reach processReceived, which
 * updates the online flag, the block flag and the profile status, then posts a menu invalidation
 * so onPrepareOptionsMenu shows the new state. The overflow dialog sends snap consent, block or
 * unblock messages, or opens an admin call. onSaveInstanceState writes the ACTION byte and tab
 * that onCreate reads back.
 */
package com.lanvenor.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.android.common.view.SlidingTabLayout;
import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.admincall.ActivityAdminCall;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.activities.o.ProfileFragment;
import com.lanvenor.android.activities.profile.StatusState;
import com.lanvenor.android.activities.p.ConversationFragment;
import com.lanvenor.android.chat.ChannelListManager;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.data.AppInitializer;
import com.lanvenor.android.data.ChatMessageBatch;
import com.lanvenor.android.data.Gender;
import com.lanvenor.android.data.UserEntry;
import com.lanvenor.android.util.CollectionUtils;
import com.lanvenor.android.util.DialogUtils;
import com.lanvenor.android.util.NickUtils;
import com.lanvenor.android.messaging.snaps.SnapAnswer;
import com.lanvenor.android.messaging.snaps.SnapError;
import com.lanvenor.android.smileybox.SmileyBox;
import com.lanvenor.android.webview.WebViewController;
import com.lanvenor.android.webview.WebViewManager;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;

public class ActivityUser extends BaseActivity implements ProfileFragment.ProfileFragmentListener, ViewPager.OnPageChangeListener {

	/**
	 * Nicks of the profiles opened before this one; the last entry is the profile a back press
	 * reopens, and the rest travel with it.
	 */
	private String[] callerStack;
	private String nick = "";
	/**
	 * -1 until the intent carries a UID extra.
	 */
	private long uid = -1;
	private String message = "";
	/**
	 * -1 means no conversation id is known yet; loadConversation may fill it in later on the main
	 * thread.
	 */
	private long cid = -1;
	/**
	 * True while the pager is in mode 2; back and home then call resetToTabs instead of leaving,
	 * if backToProfile also holds.
	 */
	private boolean backPending = false;
	/**
	 * Only createProfileIntent sets this to false, so back then leaves the activity instead of
	 * returning to the tabs.
	 */
	private boolean backToProfile = true;
	/**
	 * Holds "PROFILE", "SingleConversation" or null; it decides which page resetToTabs restores
	 * and which ACTION byte is saved.
	 */
	private String lastActiveTab = null;
	/**
	 * Sets whether the webview menu item is visible and which icon it shows; processReceived
	 * replaces it.
	 */
	private StatusState profileState = StatusState.NO_DATA;
	private boolean blocked = false;
	private boolean loadArchive;
	private boolean spotlightClick;
	private boolean userOnline;
	private SmileyBox smileyBox;
	private ViewPager viewPager;
	private SlidingTabLayout tabLayout;
	private ProfilePagerAdapter pagerAdapter;
	private boolean pageIdle= true;

	private WebViewController webViewController;
	/**
	 * Becomes true once onContentReady has sized the frame; after that, taps on the overlay no
	 * longer hide it, and the menu item shows the frame straight away.
	 */
	private boolean webViewExpanded = false;

	public ActivityUser() {
		super("User");
	}

	/**
	 * The snap consent that went to the server, kept with the stored conversation, so that the
	 * options dialog offers the opposite next time.
	 */
	private void storeSnapConfirmed(boolean confirmed) {
		// SQL errors are only printed, so the stored flag then stays as it was even though the
		// message went out.
		try {
			AppInitializer store = AppInitializer.getInstance(getConnection());
			ChatMessageBatch conversation = store.getConversation(cid);
			conversation.setSnapConfirmed(confirmed);
			store.saveBatch(conversation);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only replaces the conversation fragment's arguments; message and spotlightClick are the
	 * values read from the launching intent.
	 */
	private void showConversationFragment(boolean loadArchive, long cid) {
		pagerAdapter.getConversationFragment().setArguments(ConversationFragment.createArguments(cid, message, spotlightClick, loadArchive));
	}

	/**
	 * Returns null when the local store has no user with this id or the query fails; onCreate then
	 * sets an empty nick.
	 */
	private String getNickByUid(long userid) {
		try {
			UserEntry userEntry = AppInitializer.getInstance(null).getUserById(userid);

			if (userEntry != null)
				return userEntry.getNick();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * ACTION 2 opens the pager in mode 2; BackToProfile false makes back leave the activity rather
	 * than reset to the tabs.
	 */
	public static Intent createProfileIntent(String nick, Context context) {

		Intent intent = new Intent(context, ActivityUser.class);
		intent.putExtra("Nick", nick);
		intent.putExtra("ACTION", (byte) 2);
		intent.putExtra("BackToProfile", false);
		return intent;
	}

	/**
	 * ACTION 0 opens on the profile tab; the stack is attached only when given, and onCreate then
	 * installs the back handler that walks it.
	 */
	public static Intent createCallerStackIntent(String nick, Context context, String[] callerStack) {

		Intent intent = new Intent(context, ActivityUser.class);
		intent.putExtra("Nick", nick);
		intent.putExtra("ACTION", (byte) 0);

		if (callerStack != null)
			intent.putExtra("CALLERSTACK", callerStack);

		return intent;
	}

	/**
	 * ACTION 1 opens on the conversation page; onCreate derives the nick from this cid through
	 * findOtherNick.
	 */
	public static Intent createCidIntent(long cid, Context context, boolean loadArchive) {

		Intent intent = new Intent(context, ActivityUser.class);
		intent.putExtra("Cid", cid);
		intent.putExtra("ACTION", (byte) 1);
		intent.putExtra("LoadArchive", loadArchive);
		return intent;
	}

	/**
	 * ACTION 1 with only a nick, so loadConversation looks up the cid; for one's own nick onCreate
	 * switches the pager to mode 1.
	 */
	public static Intent createArchiveIntent(String nick, Context context) {

		Intent intent = new Intent(context, ActivityUser.class);
		intent.putExtra("Nick", nick);
		intent.putExtra("ACTION", (byte) 1);
		intent.putExtra("LoadArchive", false);
		return intent;
	}

	/**
	 * The block flag is taken only when the message's nick field equals this profile's nick, so
	 * messages about other users change nothing.
	 */
	private void applyBlockState(ProtocolMessage m) {
		if (m.getString("S9+PpB").equals(this.nick))
			setBlocked(m.getBoolean("0t9DOB"));
	}

	private void showProfileFragment() {
		// Only mode 0 has a profile page; in other modes this does nothing.
		if(pagerAdapter.getMode() == 0) {
			ProfileFragment profileFragment = pagerAdapter.getProfileFragment();
			profileFragment.setNick(nick);
			profileFragment.setUid(uid);
			profileFragment.setArguments(ProfileFragment.createArguments(nick,uid));
		}
	}

	private void loadConversation(final boolean loadArchive) {
		// Mode 2 shows no conversation, so nothing is loaded.
		if(pagerAdapter.getMode()==2)
			return;

		if (cid != -1) {
			showConversationFragment(loadArchive, cid);
		} else if (nick != null && nick.length() > 0) {
			// With no cid, the store lookup runs on a worker thread, and its result comes back to
			// the main thread through the posted runnable.
			KApplication.runOnWorker(new Runnable() {
				@Override
				public void run() {
					try {
						AppInitializer store = AppInitializer.getInstance(getConnection());


						UserEntry loggedInUser = store.getOwnUser();
						UserEntry profileUser = store.getUser(ActivityUser.this.nick);
						// An unknown profile user is saved as a bare entry with only the nick, so
						// the conversation lookup has two stored users.
						if (profileUser == null) {
							profileUser = new UserEntry(ActivityUser.this.nick, 0, Gender.unknown, (short) 0);
							store.saveUsers(Arrays.asList(profileUser), false);
						}

						if (loggedInUser != null && loggedInUser.getNick() != null && profileUser.getNick() != null) {
							ChatMessageBatch conversation = store.getBatch(Arrays.asList(loggedInUser, profileUser), true);
							// When no conversation comes back, cid stays -1 and the fragment keeps
							// its earlier arguments.
							if(conversation!=null) {
								// cid and the fragment's arguments are set on the main thread, so
								// later reads there may still see -1 until this has run.
								final long foundCid = conversation.getId();
								getMainHandler().post(new Runnable() {
									@Override
									public void run() {
										cid = foundCid;
										showConversationFragment(loadArchive, foundCid);
									}
								});
							}
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Leaves mode 2 and goes back to page 1 only if the conversation was the last active tab,
	 * otherwise to the profile page. The menu refresh is posted so that it sees backPending
	 * already cleared.
	 */
	private void resetToTabs() {
		pagerAdapter.setMode(0);

		if("SingleConversation".equals(lastActiveTab))
			viewPager.setCurrentItem(1);
		else {
			viewPager.setCurrentItem(0);
			pagerAdapter.getProfileFragment().onShown();
		}
		backPending = false;
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				supportInvalidateOptionsMenu();
			}
		});
	}

	private void refreshProfile() {
		// Reloads the profile only when the profile tab was the last one active.
		if(lastActiveTab.equals("PROFILE")) {
			ProfileFragment profileFragment = pagerAdapter.getProfileFragment();
			if (profileFragment != null)
				profileFragment.loadProfile(nick, uid);
		}
	}

	/**
	 * Appends the current nick for the next profile opened from here, so its back press returns
	 * here; for example, stack ["a","b"] with nick "c" gives ["a","b","c"], and a null stack gives
	 * ["c"].
	 */
	public String[] getCallerStack() {
		if (callerStack != null) {
			String[] stack = Arrays.copyOf(callerStack, callerStack.length + 1);
			stack[stack.length - 1] = nick;
			return stack;
		} else {
			return new String[] { nick };
		}
	}

	public String getLastActiveTab() {
		return lastActiveTab;
	}

	public String getNick() {
		return nick;
	}

	/**
	 * Queries the store on the calling thread. It returns the last nick in the conversation that
	 * differs from the session nick; for example, ["me","x"] gives "x". If every nick matches, the
	 * session nick itself comes back. It returns null when there is no conversation, it has no
	 * nick list, or the query fails.
	 */
	public String findOtherNick() {
		AppInitializer store = AppInitializer.getInstance(getConnection());

		try {
			ChatMessageBatch conversation = store.getConversation(cid);
			String loggedInUserNick = LoginSession.getInstance().getNick();

			if (conversation == null || conversation.getNicks() == null)
				return null;

			String nick = loggedInUserNick;
			for (String n : conversation.getNicks()) {
				if (!n.equals(loggedInUserNick))
					nick = n;
			}
			return nick;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	public SmileyBox getSmileyBox() {
		return smileyBox;
	}

	public boolean isPageIdle() {
		return pageIdle;
	}

	public void showProfileTab() {
		// Switching pages and refreshing only apply in mode 0, where page 0 is the profile.
		if(pagerAdapter.getMode() == 0) {
			viewPager.setCurrentItem(0);
			lastActiveTab = "PROFILE";
			refreshProfile();
		}
	}

	/**
	 * The field is written on the caller's thread, and the menu refresh is posted to the main
	 * handler.
	 */
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;

		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				supportInvalidateOptionsMenu();
			}
		});
	}

	@Override
	public void connectionLoggedIn() {
		// On each login the connection sends one message carrying this profile's nick, which may
		// still be empty if it was never resolved.
		super.connectionLoggedIn();
		ProtocolMessage message = KApplication.getInstance().getConnectionManager().createMessage("D?WZvA");
		message.putString("S9+PpB", nick);

		KApplication.getInstance().getConnectionManager().send(message);
	}

	@Override
	public void connectionServiceAvailable() {
		// The chat manager listener is registered here; onPause removes it and onResume adds it
		// again once chatService is set.
		super.connectionServiceAvailable();
		chatService = getKApp().getChatManager();
		chatService.addListener(this);
	}

	/**
	 * Also updates the custom action bar text view that onCreate inflated, when there is one.
	 */
	public void setNick(String nick) {
		this.nick = nick;
		setTitle(nick);

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null && actionBar.getCustomView()!=null) {
			View view = actionBar.getCustomView().findViewById(R.id.text_action_bar);
			if(view != null) {
				TextView textView = (TextView) view;
				textView.setText(nick);
			}
		}

	}

	@Override
	public Collection<String> getReceiveWishes() {
		// processReceived has one branch for each of these four message types.
		return Arrays.asList("+8QSmB", "5yAKTA", "4uAu1B", "Vxd+zA");
	}

	private ChannelListManager chatService;

	@Override
	public void onBackPressed() {
		// Order matters: leaving mode 2 comes first, then the smiley box may consume the press,
		// and only then does the default back run.
		if(backPending && backToProfile) {
			resetToTabs();
		}
		else if(smileyBox.handleBack()) {
			return;
		} else {
			super.onBackPressed();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		createWithLayout(savedInstanceState, R.layout.activity_user, getUserSettings().getScreenConfig());

		ActionBar actionBar = getSupportActionBar();

		if(actionBar!=null)
			actionBar.setDisplayHomeAsUpEnabled(true);

		smileyBox = SmileyBox.getInstance();


		// Without extras or saved state, the action stays 0 and the activity opens on the profile
		// tab.
		byte action = 0;
		loadArchive = false;
		spotlightClick = false;


		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			cid = extras.getLong("Cid", -1);
			nick = extras.getString("Nick");
			if(extras.containsKey("UID"))
				uid = extras.getLong("UID");
			message = extras.getString("Message");
			spotlightClick = extras.getBoolean("SpotlightClick", false);
			if (spotlightClick)
				KApplication.getInstance().getQuestManager().trackAction("androidSpotlightUserVisited");
			ActionBar ab = getSupportActionBar();
			ab.setDisplayShowTitleEnabled(false);
			ab.setTitle(nick);

			// A custom view showing the nick replaces the plain title; setNick updates this same
			// text view later.
			LayoutInflater inflator = getLayoutInflater();
			View v = inflator.inflate(R.layout.actionbar_view, null);
			TextView textView = (TextView) v.findViewById(R.id.text_action_bar);
			textView.setText(nick);

			ab.setCustomView(v);
			ab.setDisplayShowCustomEnabled(true);

			action = extras.getByte("ACTION", (byte) 0);
			loadArchive = extras.getBoolean("LoadArchive", false);

			// DONTUSECALLERSTACK keeps the stack for getCallerStack but installs no back handler.
			if (extras.containsKey("CALLERSTACK")) {
				callerStack = extras.getStringArray("CALLERSTACK");


				if (!extras.containsKey("DONTUSECALLERSTACK")) {
					addBackPressListener(new BackPressListener() {
						@Override
						public boolean handleBackPressed(boolean fromActionButton) {
							// For stack ["a","b"] the handler opens "b" with the remaining stack
							// ["a"], finishes this activity and consumes the press. Without a
							// stack it returns false, and the default back runs.
							if (callerStack != null) {
								String givenNickname = callerStack[callerStack.length - 1];
								String[] remainingStack = callerStack.length > 1 ? Arrays.copyOf(callerStack, callerStack.length - 1) : null;

								// nur der eigene Name im Stack
								if (remainingStack == null && givenNickname.equals(getUserSettings().getNickname())) {
									// One's own profile is reopened through the archive intent,
									// which onCreate turns into mode 1 on the conversation page.
									Intent profileIntent = createArchiveIntent(givenNickname, KApplication.getInstance());
									startActivity(profileIntent);
								} else {
									Intent profileIntent = createCallerStackIntent(givenNickname, KApplication.getInstance(), remainingStack);
									startActivity(profileIntent);
								}

								applyForwardTransition(ActivityUser.this);
								finish();
								return true;
							}

							return false;
						}
					});
				}
			}
		}

		// The saved action takes the place of the intent's. LoadArchive and LastActiveTab are
		// restored only when an ACTION was saved.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("ACTION")) {
				action = savedInstanceState.getByte("ACTION");
				loadArchive = savedInstanceState.getBoolean("LoadArchive");
				lastActiveTab = savedInstanceState.getString("LastActiveTab");
			}
		}

		// When no nick was given, the cid is tried first and then the uid; if neither resolves
		// one, the nick becomes an empty string.
		if (nick == null || nick.equals("")) {
			if (cid != -1) {
				String nick = findOtherNick();
				if (nick != null)
					setNick(nick);
				else
					setNick("");
			} else if(uid != -1) {
				String nick = getNickByUid(uid);
				if (nick != null)
					setNick(nick);
				else
					setNick("");
			}
		}

		boolean loggedInUser = nick != null && nick.equals(getUserSettings().getNickname());

		int viewpagerMode;
		// Action 2 selects mode 2. One's own profile gets mode 1, and its action is forced to 1 so
		// the conversation page opens. For example, one's own nick with action 0 ends in mode 1 on
		// page 1; any other user gets mode 0.
		if(action == 2) {
			viewpagerMode = 2;
		} else if(loggedInUser){
			viewpagerMode = 1;
			action = 1;
		} else {
			viewpagerMode = 0;
		}

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// All pager, fragment and webview setup depends on the layout having a view pager.
		if(viewPager != null) {
			pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager(),getApplicationContext(),viewPager,viewpagerMode);
			viewPager.setAdapter(pagerAdapter);
			tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
			tabLayout.setOnPageChangeListener(this);
			pagerAdapter.setTabLayout(tabLayout);
			tabLayout.setViewPager(viewPager);

			// In mode 2 no fragment arguments are prepared; one's own profile gets conversation
			// arguments but no profile arguments.
			if(action != 2) {
				if(!loggedInUser)
					showProfileFragment();

				loadConversation(loadArchive);
			}

			switch (action) {
				case 0:
					showProfileTab();
					break;
				case 1:
					viewPager.setCurrentItem(1);
					lastActiveTab = "SingleConversation";
					break;
				case 2:
					backPending = true;
					// A missing BackToProfile extra counts as true, so back returns to the tabs.
					backToProfile = getIntent().getBooleanExtra("BackToProfile", true);
					break;
			}

			String aid = getUserSettings().getAccountId();

			// One controller per account id is shared through WebViewManager and released in
			// onDestroy. The listener is set only when a new controller is created here.
			webViewController = WebViewManager.getInstance().get(aid, null);
			if (webViewController == null) {
				webViewController = new WebViewController(aid, null);
				webViewController.setListener(new WebViewListener());
				WebViewManager.getInstance().register(webViewController);
			}
			WebView webView = (WebView) findViewById(R.id.webview);
			if (webView != null) {
				webViewController.setWebView(webView);
			}

			View closeButton = findViewById(R.id.overlay_closebutton);
			if (closeButton != null) {
				// The close button always hides the overlay.
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						View overlay = findViewById(R.id.webview_overlay);
						if (overlay != null) {
							overlay.setVisibility(View.GONE);
						}
					}
				});
			}

			View overlay = findViewById(R.id.webview_overlay);
			if (overlay != null) {
				overlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the overlay hides it only while the content has not yet expanded
						// the frame.
						if (!webViewExpanded) {
							v.setVisibility(View.GONE);
						}
					}
				});
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_user, menu);


		// By Java precedence this reads nick == null || (own session nick && !backPending). Taken
		// together with the else branch, the overflow item shows only when nick is non-null and
		// differs from both the settings nickname and the session nick.
		if(nick == null || (nick !=null && nick.equals(LoginSession.getInstance().getNick())) && !backPending)
			menu.findItem(R.id.item_profile_overflow).setVisible(false);
		else {
			menu.findItem(R.id.item_profile_overflow).setVisible(false);
			if(nick != null && !nick.equals(getUserSettings().getNickname()))
				if(nick != null && !nick.equals(LoginSession.getInstance().getNick()))
					menu.findItem(R.id.item_profile_overflow).setVisible(true);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WebViewManager.getInstance().release(getUserSettings().getAccountId(), null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The overlay is shown at once. Before expansion, the frame stays invisible, a request
		// carrying the nick is sent, and the overlay hides itself after 5000 ms unless
		// onContentReady has expanded the frame by then.
		if (item.getItemId() == R.id.item_webview) {
			final View overlay = findViewById(R.id.webview_overlay);
			if(overlay!=null)
				overlay.setVisibility(View.VISIBLE);
			final View webViewFrame = findViewById(R.id.webview_frame);

			if (webViewExpanded) {
				if(overlay!=null)
					webViewFrame.setVisibility(View.VISIBLE);
			} else {
				if(overlay!=null) {
					webViewFrame.setVisibility(View.INVISIBLE);
					webViewFrame.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!webViewExpanded) {
								overlay.setVisibility(View.GONE);
							}
						}
					}, 5000l);
				}
				ProtocolMessage message = KApplication.getInstance().getConnectionManager().createMessage("!UpaoA");
				message.putString("S9+PpB", nick);

				KApplication.getInstance().getConnectionManager().send(message);
			}
		} else if(item.getItemId() == R.id.item_block) {
			// Enters mode 2. backToProfile keeps its value, so back or home then returns to the
			// tabs unless the activity came from createProfileIntent.
			backPending = true;

			pagerAdapter.setMode(2);

			getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					supportInvalidateOptionsMenu();
				}
			});
			return true;
		} else if(item.getItemId() == android.R.id.home) {
			// Outside mode 2, or when backToProfile is false, home falls through to the default
			// handling.
			if (backPending && backToProfile) {
				resetToTabs();
				getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						supportInvalidateOptionsMenu();
					}
				});
				return true;
			}
		}    else if(item.getItemId() == R.id.item_profile_overflow) {
			AlertDialog.Builder builder = DialogUtils.createBuilder(this);
			builder.setTitle(R.string.general_options);
			LayoutInflater inflater = getLayoutInflater();

			View dialogLayout = inflater.inflate(R.layout.dialog_options, null);
			builder.setView(dialogLayout);
			final Dialog dlg = builder.create();


			final RadioGroup rg = (RadioGroup) dialogLayout.findViewById(R.id.dialog_options_radiogroup);
			final Button okButton = (Button) dialogLayout.findViewById(R.id.button_ok);

			// The default of true matters on a failed query: disabledSnapping stays false, so the
			// dialog offers snap_confirmed_not.
			boolean snapConfirmed = true;
			// Snap options need a known conversation in the local store. They are hidden when
			// snapping is disabled or the conversation's snap error is RECIPIENT_TO_YOUNG or
			// FUNCTION_DISABLED. Otherwise only the option opposite to the current confirmation is
			// shown.
			if(cid != -1) {
				if(KApplication.getFeedbackData().isSnappingDisabled()) {
					dialogLayout.findViewById(R.id.snap_confirmed).setVisibility(View.GONE);
					dialogLayout.findViewById(R.id.snap_confirmed_not).setVisibility(View.GONE);
					dialogLayout.findViewById(R.id.divider_snapping_disabled).setVisibility(View.GONE);
				} else {
					boolean disabledSnapping = false;
					try {
						ChatMessageBatch conversation = AppInitializer.getInstance(getConnection()).getConversation(cid);
						if (conversation == null)
							disabledSnapping = true;
						else {
							snapConfirmed = conversation.isSnapConfirmed();

							if(conversation.getSnapError() == SnapError.RECIPIENT_TO_YOUNG || conversation.getSnapError() == SnapError.FUNCTION_DISABLED)
								disabledSnapping = true;
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}

					if(disabledSnapping) {
						dialogLayout.findViewById(R.id.snap_confirmed).setVisibility(View.GONE);
						dialogLayout.findViewById(R.id.snap_confirmed_not).setVisibility(View.GONE);
						dialogLayout.findViewById(R.id.divider_snapping_disabled).setVisibility(View.GONE);
					} else if(!snapConfirmed){
						dialogLayout.findViewById(R.id.snap_confirmed).setVisibility(View.VISIBLE);
						dialogLayout.findViewById(R.id.snap_confirmed_not).setVisibility(View.GONE);
					} else {
						dialogLayout.findViewById(R.id.snap_confirmed).setVisibility(View.GONE);
						dialogLayout.findViewById(R.id.snap_confirmed_not).setVisibility(View.VISIBLE);
					}
				}
			} else {
				dialogLayout.findViewById(R.id.snap_confirmed).setVisibility(View.GONE);
				dialogLayout.findViewById(R.id.snap_confirmed_not).setVisibility(View.GONE);
				dialogLayout.findViewById(R.id.divider_snapping_disabled).setVisibility(View.GONE);
			}

			// Which of unblock or block is shown and pre-checked depends only on the local blocked
			// flag; both send the same message type.
			if(blocked) {
				RadioButton rb = (RadioButton) dialogLayout.findViewById(R.id.profile_unblock);
				rb.setVisibility(View.VISIBLE);
				rb.setChecked(true);

			} else {
				RadioButton rb = (RadioButton) dialogLayout.findViewById(R.id.profile_block);
				rb.setVisibility(View.VISIBLE);
				rb.setChecked(true);

				dialogLayout.findViewById(R.id.divider_block_options).setVisibility(View.VISIBLE);
			}


			// The nick is captured when the dialog opens, so the buttons act on that nick.
			final String targetNick =  nick;
			if(KApplication.getFeedbackData().isAdminCallEnabled()) {
				// Checking the admin call option disables OK for a short time.
				RadioButton adminCall = (RadioButton) dialogLayout.findViewById(R.id.admincall_open);
				adminCall.setOnCheckedChangeListener(new CheckedChangeListener(this, dialogLayout, okButton));
			} else {
				dialogLayout.findViewById(R.id.admincall_open).setVisibility(View.GONE);
				dialogLayout.findViewById(R.id.divider_admincall_options).setVisibility(View.GONE);
			}

			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch(rg.getCheckedRadioButtonId()) {
						case R.id.snap_confirmed: {
							ProtocolMessage outmessage = getConnection().createMessage("wXUVLB");
							outmessage.putString("S9+PpB",targetNick);
							outmessage.putEnum("5rFq6", SnapAnswer.Yes.getProtocolEnumType());
							// The local consent is stored only when send reports success.
							if (getConnection().send(outmessage)) {
								storeSnapConfirmed(true);
							}
							break;
						}
						case R.id.snap_confirmed_not: {
							ProtocolMessage outmessage = getConnection().createMessage("wXUVLB");
							outmessage.putString("S9+PpB",targetNick);
							outmessage.putEnum("5rFq6",SnapAnswer.No.getProtocolEnumType());
							if (getConnection().send(outmessage)) {
								storeSnapConfirmed(false);
							}
							break;
						}
						case R.id.profile_unblock:
						case R.id.profile_block:
							ProtocolMessage message = getConnection().createMessage("HHnCX");

							message.putString("S9+PpB", targetNick);
							getConnection().send(message);
							break;
						case R.id.admincall_open:
							// Opens the admin call screen for the captured nick and records a
							// tracking event.
							Intent adminCallIntent = ActivityAdminCall.createNicknameIntent(targetNick, ActivityUser.this);
							startActivity(adminCallIntent);
							KApplication.getEventTracker().trackEvent("User-Function","AdminCall","StartedFromUser",1l,true);
						default:
							break;
					}
					// The dialog closes for every choice, including when no option is checked.
					dlg.dismiss();
				}
			});
			dialogLayout.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			dlg.show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// The profile fragment is told on each non-idle state, and the menu is rebuilt on every
		// state change.
		if(state==ViewPager.SCROLL_STATE_IDLE)
			pageIdle = true;
		else {
			if(pagerAdapter.getProfileFragment() != null)
				pagerAdapter.getProfileFragment().onPagerScrolling();
			pageIdle = false;
		}
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		// In mode 0 the position maps to a tab, mode 1 always means the conversation, and in mode
		// 2 lastActiveTab keeps its value.
		if(pagerAdapter.getMode() == 0) {
			switch (position) {
				case 0:
					lastActiveTab = "PROFILE";
					break;
				case 1:
					lastActiveTab = "SingleConversation";
					break;
			}
		} else if(pagerAdapter.getMode() == 1) {
			lastActiveTab = "SingleConversation";
		}

		supportInvalidateOptionsMenu();
		// Any open input and the smiley box are closed on every page change before the profile
		// refresh.
		resetInputState();
		getSmileyBox().setVisible(false);

		refreshProfile();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// chatService is null until connectionServiceAvailable has run, so before that nothing is
		// removed or added.
		if (chatService != null)
			chatService.removeListener(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// These items reflect userOnline and profileState, which processReceived sets before
		// posting the invalidation; items missing from the menu are skipped.
		MenuItem item = menu.findItem(R.id.item_chat_status);
		if(item != null)
			item.setVisible(userOnline);

		item = menu.findItem(R.id.item_webview);
		if (item != null) {
			item.setVisible(profileState.visible);
			if (profileState.visible)
				item.setIcon(profileState.iconRes);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (chatService != null)
			chatService.addListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// LastActiveTab is saved only in mode 2, so resetToTabs can restore the right page after
		// recreation. In the other cases the saved action chooses the page again. With a null
		// lastActiveTab no ACTION is written, and onCreate then keeps the intent's action and
		// LoadArchive.
		if(backPending) {
			outState.putByte("ACTION", (byte) 2);
			outState.putString("LastActiveTab", lastActiveTab);
		} else if(lastActiveTab != null) {
			if(lastActiveTab.equals("SingleConversation"))
				outState.putByte("ACTION", (byte) 1);
			else if(lastActiveTab.equals("PROFILE"))
				outState.putByte("ACTION", (byte) 0);
		}
		outState.putBoolean("LoadArchive", loadArchive);
	}

	@Override
	public void processReceived(ProtocolMessage cmessage) {
		// The online flag is true only for a nested user with a non-empty nick whose state is
		// ONLINE; a missing user or an empty nick counts as offline.
		if (cmessage.isType("+8QSmB")) {
			ProtocolMessage uimessage = cmessage.getMessage("rjmk?A");
			UserEntry user = UserEntry.fromMessage(uimessage, false);
			if (user != null && !NickUtils.isEmpty(user.getNick()))
				userOnline = user.getOnlineState() == UserEntry.OnlineState.ONLINE;
			else
				userOnline = false;

			getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					supportInvalidateOptionsMenu();
				}
			});
		} else if (cmessage.isType("4uAu1B")) {
			// The nested block message goes through the same nick check as a standalone one.
			ProtocolMessage clmessage = cmessage.getMessage("5yAKTA");
			applyBlockState(clmessage);

			ProtocolMessage presence = cmessage.getMessage("7liZs");
			// The nested presence is forwarded only when its string field is non-empty.
			if (presence.getString("RM2vnA").length() > 0)
				((KApplication) getApplicationContext()).getPresenceManager().processReceived(presence);

		} else if (cmessage.isType("5yAKTA")) {
			applyBlockState(cmessage);
		} else if (cmessage.isType("Vxd+zA")) {
			// Without that field, profileState and the menu stay unchanged.
			if (cmessage.has("oFBwvA")) {
				profileState = CollectionUtils.fromProtocol(StatusState.values(), cmessage, "oFBwvA");

				getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						supportInvalidateOptionsMenu();
					}
				});
			}
		}
	}

	/**
	 * Sizes the webview and its frame to the controller's content rect scaled by display density;
	 * the added 0.5 makes the int cast round to nearest. For example, width 300 at density 2.0
	 * gives 600.5, which becomes 600.
	 */
	private class WebViewListener implements WebViewController.PageCallbacks {

		@Override
		public void onContentReady(final WebViewController c) {
			final WebView wv = c.getWebView();
			// Inactive controllers and missing webviews are ignored; the resize is posted to the
			// webview so it runs on that view's thread.
			if (!c.isActive() || wv == null)
				return;

			wv.post(new Runnable() {
				@Override
				public void run() {
					Rect s = c.getContentRect();
					ViewGroup.LayoutParams params = wv.getLayoutParams();

					final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
					float width = s.width() * displayMetrics.density + 0.5f;
					float height = s.height() * displayMetrics.density + 0.5f;

					params.width = (int) width;
					params.height = (int) height;

					wv.setLayoutParams(params);

					View frame = findViewById(R.id.webview_frame);
					if (frame != null) {
						params = frame.getLayoutParams();
						params.width = (int) width;
						params.height = (int) height;
						frame.setLayoutParams(params);

						// This is set only when the frame exists, and it stops both the 5000 ms
						// auto-hide and the hiding on overlay tap.
						webViewExpanded = true;
					}

					findViewById(R.id.webview_frame).setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public void onContentResized(final WebViewController c) {
			final WebView wv = c.getWebView();
			if (wv != null) {
				wv.post(new Runnable() {
					@Override
					public void run() {
						Rect s = c.getContentRect();
						ViewGroup.LayoutParams params = wv.getLayoutParams();

						final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
						float width = s.width() * displayMetrics.density + 0.5f;
						float height = s.height() * displayMetrics.density + 0.5f;

						params.width = (int) width;
						params.height = (int) height;

						wv.setLayoutParams(params);

						View frame = findViewById(R.id.webview_frame);
						if (frame != null) {
							params = frame.getLayoutParams();
							params.width = (int) width;
							params.height = (int) height;
							frame.setLayoutParams(params);
						}
					}
				});
			}

		}

		/**
		 * The remaining callbacks do nothing, and getInitialState supplies no state.
		 */
		@Override
		public void onMessage(WebViewController c, String message) {

		}

		@Override
		public void onEvent(WebViewController c, String eventName) {

		}

		@Override
		public String getInitialState(WebViewController c) {
			return null;
		}

		@Override
		public void onHeightChanged(WebViewController c, int height, double csspixelfactr) {

		}

		@Override
		public void onClosed(WebViewController c) {

		}
	}
}
