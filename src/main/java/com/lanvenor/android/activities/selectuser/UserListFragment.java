/*
 * Shows one contact-manager tab as a list of nicks; a tap opens a profile or returns the nick. The
 * activity (ActivityManageUser) owns the users. While resumed the fragment listens to it, and each
 * onUsersChanged rebuilds the list from filterUsers(tab) and the search text. The list shown and
 * the adapter's nicks are filled in the same loop, so a tapped position indexes both.
 */
package com.lanvenor.android.activities.selectuser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.ActivityUser;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.data.UserEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One tab of the contact manager (argument ARG_TAB, a tab id; none: all users): the users the
 * activity's filter keeps for the tab, narrowed by the search field to nicks containing its text.
 * A tap opens the user's profile; in the pick-user mode (or with "onSearchReturnUser") it returns
 * the nick to the caller instead (result extra RESULT_NICK).
 */
public class UserListFragment extends Fragment implements UserListener {

	public static final String ARG_TAB = "tab";
	public static final String RESULT_NICK = "nick";

	private UserTabsAdapter.UserTab tab;
	/**
	 * Parallel to the adapter's rows: index i of shown is the user of row i.
	 */
	private final List<UserEntry> shown = new ArrayList<UserEntry>();
	private ArrayAdapter<String> adapter;
	private ListView list;
	private EditText search;
	private View empty;
	/**
	 * Kept apart from the view, so a state set before onCreateView is applied to the search field
	 * when it is built.
	 */
	private boolean searchActive;

	public String getFragmentTag() {
		// For example "UserList#2" for the friends tab, and plain "UserList" when no tab was
		// given.
		return "UserList" + (tab == null ? "" : "#" + tab.getId());
	}

	private ActivityManageUser getManager() {
		return (ActivityManageUser) requireActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Without ARG_TAB the tab stays null and filterUsers gets null, the all-users case; an
		// unknown id becomes ALL through fromId.
		if (getArguments() != null && getArguments().containsKey(ARG_TAB)) {
			tab = UserTabsAdapter.UserTab.fromId(getArguments().getInt(ARG_TAB));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_list, container, false);
		list = (ListView) view.findViewById(R.id.allUsers);
		search = (EditText) view.findViewById(R.id.user_search);
		empty = view.findViewById(R.id.user_list_empty);
		adapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				onUserClicked(shown.get(position));
			}
		});
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				onUsersChanged();
			}
		});
		search.setVisibility(searchActive ? View.VISIBLE : View.GONE);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing right after registering picks up changes made while paused; onPause
		// unregisters so hidden pages aren't rebuilt.
		getManager().addListener(this);
		onUsersChanged();
	}

	@Override
	public void onPause() {
		getManager().removeListener(this);
		super.onPause();
	}

	private void onUserClicked(UserEntry user) {
		ActivityManageUser manager = getManager();
		// In either returning mode the nick goes back as RESULT_OK and the activity closes;
		// otherwise the profile opens on top.
		if (manager.isPickUserMode() || manager.isSearchReturnUser()) {
			manager.setResult(Activity.RESULT_OK, new Intent().putExtra(RESULT_NICK, user.getNick()));
			manager.finish();
		} else {
			startActivity(ActivityUser.createCallerStackIntent(user.getNick(), manager, null));
			BaseActivity.applyForwardTransition(manager);
		}
	}

	/**
	 * Shows the users of this tab that match the search text.
	 */
	@Override
	public void onUsersChanged() {
		// Before onCreateView has built the adapter and views there is nothing to fill.
		if (adapter == null) {
			return;
		}
		// With search off the text is empty, and every non-null nick contains "", so the whole tab
		// shows; users with a null nick are always skipped.
		String text = searchActive ? search.getText().toString().trim().toLowerCase(Locale.GERMAN) : "";
		shown.clear();
		List<String> nicks = new ArrayList<String>();
		for (UserEntry user : getManager().filterUsers(tab)) {
			if (user.getNick() != null && user.getNick().toLowerCase(Locale.GERMAN).contains(text)) {
				shown.add(user);
				nicks.add(user.getNick());
			}
		}
		adapter.clear();
		adapter.addAll(nicks);
		// The empty hint waits for the activity's data, so a list that is still loading doesn't
		// claim to be empty.
		empty.setVisibility(getManager().isDataLoaded() && shown.isEmpty() ? View.VISIBLE : View.GONE);
		getManager().hideLoading();
	}

	/**
	 * The pager started moving away from this tab: the list stops where it is.
	 */
	public void onScrollStarted() {
		if (list != null) {
			list.smoothScrollBy(0, 0);
		}
	}

	public boolean isSearchActive() {
		return searchActive;
	}

	/**
	 * Shows the search field (with the keyboard), or hides it and shows the whole tab again.
	 */
	public void setSearchActive(boolean active) {
		if (searchActive == active) {
			return;
		}
		searchActive = active;
		// Without views yet only the flag changes; onCreateView sets the field's visibility from
		// it.
		if (search == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (active) {
			search.setVisibility(View.VISIBLE);
			search.requestFocus();
			imm.showSoftInput(search, 0);
		} else {
			// Clearing the text fires afterTextChanged and thus a rebuild; the call below rebuilds
			// once more after the field is hidden.
			search.setText("");
			search.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
		}
		onUsersChanged();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.user_list, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// no search while the pager is between pages
		MenuItem item = menu.findItem(R.id.menu_user_search);
		if (item != null) {
			item.setVisible(getManager().isSwipeEnabled());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// isMenuVisible limits the toggle to the page whose menu is visible, the pager's current
		// one.
		if (item.getItemId() == R.id.menu_user_search && isMenuVisible()) {
			setSearchActive(!searchActive);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
