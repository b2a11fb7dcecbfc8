package com.lanvenor.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.conversationoverview.ActivityConversationOverviewFragments;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ConnectionListener;
import com.lanvenor.android.connection.ConnectionService;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.core.UserSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * The base of the app's screens. While resumed a screen is the application's current activity and
 * a listener of the chat connection: it gets the messages its getReceiveWishes() lists and the
 * connection callbacks, on the main thread.
 * <p>
 * Root swap: a screen started with the extra "ChangeRoot"=true whose class is not
 * {@link #rootActivityClass} starts that class (with its other extras, e.g. "ShareUploadTaskID")
 * and finishes. Callers restart the current root that way (CLEAR_TOP) after assigning the new root
 * class, so the new root ends up at the bottom of the task. Subclasses return from onCreate right
 * after the window is installed when "ChangeRoot" is set; a screen that is itself the root class
 * gets the extra removed and shows as usual.
 */
public abstract class BaseActivity extends AppCompatActivity implements ConnectionListener {

	public static final String EXTRA_CHANGE_ROOT = "ChangeRoot";

	/**
	 * The class at the bottom of the task: the target of "ChangeRoot" restarts.
	 */
	public static Class<? extends Activity> rootActivityClass = ActivityConversationOverviewFragments.class;

	/**
	 * No ads on this device or for this user (set on unsuited devices and on registration).
	 */
	public static boolean adsDisabled = false;
	/**
	 * Ads are paused, e.g. right after a registration; a login lifts it.
	 */
	public static boolean adsSuspended = false;

	/**
	 * Set once by a screen that wants a baseline (ActivityConversationOverviewFragments stores the
	 * memory in use at its first creation).
	 */
	protected static long memoryBaseline = 0L;

	/**
	 * Offered a back press before the default back navigation.
	 */
	public interface BackPressListener {
		/**
		 * @param fromActionButton true for the action bar's up button, false for the back key
		 * @return true when the press was consumed
		 */
		boolean handleBackPressed(boolean fromActionButton);
	}

	private final String screenName;
	private final List<BackPressListener> backPressListeners = new ArrayList<BackPressListener>();
	private Logger logger;
	/**
	 * Set by disableAds: this screen shows no banner any more.
	 */
	private boolean adsOff = false;

	/**
	 * @param screenName the name of the screen (tracking and logger name), may be null
	 */
	public BaseActivity(String screenName) {
		this.screenName = screenName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		windowCreated();
	}

	/**
	 * Used by subclasses instead of super.onCreate: creates the window with the screen
	 * configuration, sets the layout and handles a "ChangeRoot" start.
	 *
	 * @param screenConfig the name of the theme (style resource) from the user settings, or null
	 *                     for the theme of the manifest
	 */
	protected void createWithLayout(Bundle savedInstanceState, @LayoutRes int layoutRes, String screenConfig) {
		if (screenConfig != null) {
			int theme = getResources().getIdentifier(screenConfig, "style", getPackageName());
			if (theme != 0) {
				setTheme(theme);
			}
		}
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		windowCreated();
	}

	private void windowCreated() {
		getUserSettings().initialize();
		forwardToRoot();
	}

	/**
	 * Handles "ChangeRoot": starts the root class and finishes when this screen is not it.
	 */
	private void forwardToRoot() {
		Intent intent = getIntent();
		if (intent == null || !intent.getBooleanExtra(EXTRA_CHANGE_ROOT, false)) {
			return;
		}
		if (rootActivityClass == null || rootActivityClass == getClass()) {
			// this screen is the new root
			intent.removeExtra(EXTRA_CHANGE_ROOT);
			return;
		}
		Intent root = new Intent(this, rootActivityClass);
		root.putExtras(intent);
		root.removeExtra(EXTRA_CHANGE_ROOT);
		startActivity(root);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getKApp().setCurrentActivity(this);
		getConnection().addListener(this);
		updateLayoutState();
	}

	@Override
	protected void onPause() {
		getConnection().removeListener(this);
		getKApp().clearActivityIfCurrent(this);
		super.onPause();
	}

	public KApplication getKApp() {
		return KApplication.getInstance();
	}

	public ConnectionClient getConnection() {
		return getKApp().getConnectionManager();
	}

	public ConnectionService getService() {
		return getConnection();
	}

	public Handler getMainHandler() {
		return getKApp().getMainHandler();
	}

	public UserSettings getUserSettings() {
		return UserSettings.getInstance();
	}

	/**
	 * This screen, for listeners that need the screen they work for.
	 */
	public BaseActivity getActivity() {
		return this;
	}

	public Logger getLogger() {
		if (logger == null) {
			logger = Logger.getLogger(screenName != null ? screenName : getClass().getSimpleName());
		}
		return logger;
	}

	/**
	 * Inflates a layout without a parent.
	 */
	public View inflateView(@LayoutRes int layoutRes) {
		return getLayoutInflater().inflate(layoutRes, null);
	}

	// connection: nothing is received unless a screen asks for it

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.emptyList();
	}

	@Override
	public void processReceived(ProtocolMessage message) {
	}

	/**
	 * The connection is usable; a screen that registers while the user is already logged in also
	 * gets connectionLoggedIn here, so it can make its requests.
	 */
	@Override
	public void connectionServiceAvailable() {
		if (getConnection().getState() == ConnectionService.ConnectionState.LOGGED_IN) {
			connectionLoggedIn();
		}
	}

	@Override
	public void connectionConnected() {
	}

	/**
	 * The menu may depend on the login: it is built again.
	 */
	@Override
	public void connectionLoggedIn() {
		supportInvalidateOptionsMenu();
	}

	@Override
	public void connectionOffline() {
	}

	@Override
	public void connectionNoInternet() {
	}

	// back navigation

	public void addBackPressListener(BackPressListener listener) {
		if (!backPressListeners.contains(listener)) {
			backPressListeners.add(listener);
		}
	}

	public void removeBackPressListener(BackPressListener listener) {
		backPressListeners.remove(listener);
	}

	/**
	 * Offers the press to the listeners, the last added first.
	 *
	 * @return true when one consumed it
	 */
	private boolean dispatchBackPress(boolean fromActionButton) {
		List<BackPressListener> listeners = new ArrayList<BackPressListener>(backPressListeners);
		Collections.reverse(listeners);
		for (BackPressListener listener : listeners) {
			if (listener.handleBackPressed(fromActionButton)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		if (!dispatchBackPress(false)) {
			navigateBack();
		}
	}

	/**
	 * The default back step without the listeners: pops the fragment back stack or leaves the
	 * screen, with the back transition.
	 */
	public void navigateBack() {
		super.onBackPressed();
		if (isFinishing()) {
			applyBackTransition(this);
		}
	}

	/**
	 * True when the screen did the up navigation itself.
	 */
	protected boolean handlesUpNavigation() {
		return false;
	}

	// options menu

	/**
	 * False for screens without an options menu.
	 */
	protected boolean shouldShowOptionsMenu() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return shouldShowOptionsMenu() && super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return shouldShowOptionsMenu() && super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Up (home) goes back like the back key, unless the screen handles it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (!handlesUpNavigation() && !dispatchBackPress(true)) {
				navigateBack();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Menu and layout follow the current state.
	 */
	public void refreshState() {
		supportInvalidateOptionsMenu();
		updateLayoutState();
	}

	// ads

	/**
	 * Whether this screen shows ads when they are allowed.
	 */
	public boolean shouldShowAds() {
		return true;
	}

	/**
	 * Shows the screen's banner (a view with id adBanner in its layout) only while ads are
	 * allowed and wanted.
	 */
	protected void updateLayoutState() {
		View banner = findViewById(R.id.adBanner);
		if (banner != null) {
			boolean show = shouldShowAds() && !adsDisabled && !adsSuspended && !adsOff;
			banner.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Removes the banner of this screen for good (e.g. on low memory).
	 */
	public void disableAds() {
		adsOff = true;
		View banner = findViewById(R.id.adBanner);
		if (banner != null) {
			banner.setVisibility(View.GONE);
		}
	}

	// input

	public void hideKeyboard() {
		View focus = getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/**
	 * Hides the keyboard and takes the focus from the field that had it.
	 */
	public void resetInputState() {
		hideKeyboard();
		View focus = getCurrentFocus();
		if (focus != null) {
			focus.clearFocus();
		}
	}

	// transitions

	/**
	 * For a screen opened on top: the new one slides in from the right.
	 */
	public static void applyForwardTransition(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * For going back: the previous screen slides in from the left.
	 */
	public static void applyBackTransition(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Forward without a direction (channel to channel list and similar): a cross-fade.
	 */
	public static void applyForwardTransitionAlt(Activity activity) {
		activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public static void applyBackTransitionAlt(Activity activity) {
		activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
