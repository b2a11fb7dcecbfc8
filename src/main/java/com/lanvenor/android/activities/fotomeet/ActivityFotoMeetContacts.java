/*
 * Shows the user's FotoMeet contacts in a sortable grid, first from the local user store and then
 * from a server reply. onResume fills the empty list from the store, connectionLoggedIn sends a
 * request, and processReceived passes the matching reply to onContactsReceived, which saves the
 * users and posts the new list. Both paths end in showContacts, which sorts the list and binds it
 * to the grid through a single adapter. A selection mode, switched by the menu, lets the user tick
 * contacts and confirm or cancel in a dialog; it needs the menu that onCreateOptionsMenu stores.
 */
package com.lanvenor.android.activities.fotomeet;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.ActivityUser;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.data.AppInitializer;
import com.lanvenor.android.data.Origin;
import com.lanvenor.android.data.UserEntry;
import com.lanvenor.android.util.GridLayoutHelper;
import com.lanvenor.android.util.ToastHelper;
import com.lanvenor.android.util.dialog.AppDialog.DialogBuilder;
import com.lanvenor.android.util.dialog.DialogButton;
import com.lanvenor.android.util.dialog.DialogClickListener;
import com.lanvenor.clientprotocol.ProtocolData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ActivityFotoMeetContacts extends BaseActivity {

	/**
	 * Starts as an empty list in onCreate and is replaced as a whole by onResume (local store) and
	 * onContactsReceived (server reply), always on the main thread, where the grid reads it.
	 */
	private List<FotoMeetContact> contacts;

	/**
	 * Created on the first showContacts call and then reused; later lists reach it through
	 * setContacts.
	 */
	private FotoMeetContactAdapter adapter;
	/**
	 * Set in onCreateOptionsMenu; setSelectionMode dereferences it, so selection mode can only
	 * change after the menu exists.
	 */
	private Menu menu;
	/**
	 * True while the leave panel is shown; it changes what a grid tap and the back key do.
	 */
	private boolean selectionMode;

	public ActivityFotoMeetContacts() {
		super("FotoMeetContacts");
	}

	/**
	 * Clears the adapter's ticks as well, so a later selection starts with nothing selected.
	 */
	private void exitSelectionMode() {
		setSelectionMode(false);
		this.adapter.clearSelection();
	}

	/**
	 * Sorts the given list in place, so the list the caller keeps is reordered too.
	 */
	private void showContacts(List<FotoMeetContact> contacts) {
		Collections.sort(contacts, new ContactComparator());

		GridView grid = (GridView) findViewById(R.id.fotomeet_contacts_grid);

		if(this.adapter == null) {
			this.adapter = new FotoMeetContactAdapter(this, this.contacts);
			grid.setAdapter(this.adapter);
		} else {
			this.adapter.setContacts(contacts);
		}
		
		// The listener reads the contacts field at click time, so it always sees the latest list.
		grid.setOnItemClickListener(new ContactItemClickListener());

		// An empty list leaves the progress view as it is, so it can keep showing until the server
		// reply arrives.
		if (contacts != null && contacts.size() > 0) {
			findViewById(R.id.fotomeet_contacts_progress).setVisibility(View.INVISIBLE);
		}
	}

	private class ContactItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			// In selection mode a tap only toggles that contact's tick and redraws the selection;
			// no profile opens.
			if (ActivityFotoMeetContacts.this.selectionMode) {
				ActivityFotoMeetContacts.this.contacts.get(index).selected = !ActivityFotoMeetContacts.this.contacts.get(index).selected;
				ActivityFotoMeetContacts.this.adapter.refreshSelection();
			} else if (index < ActivityFotoMeetContacts.this.contacts.size()) {
				FotoMeetContact contact = ActivityFotoMeetContacts.this.contacts.get(index);
				if (contact != null) {
					Intent intent =	ActivityUser.createCallerStackIntent(contact.user.getNick(), ActivityFotoMeetContacts.this, null);
					startActivity(intent);
					applyForwardTransitionAlt(ActivityFotoMeetContacts.this);
				}
			}
		}
	}

	/**
	 * Reloads the adapter, leaves selection mode and shows the no-data view only if the adapter
	 * ends up with zero items.
	 */
	private void refreshContacts() {
		this.adapter.reload();
		setSelectionMode(false);
		if (this.adapter.getCount() == 0) {
			findViewById(R.id.fotomeet_contacts_nodata).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds users from the reply, stores them, keeps only FotoMeet ones, and posts the view
	 * updates, with the new list, to the main handler. If saving fails the shown list stays.
	 */
	private void onContactsReceived(ProtocolMessage msg) {

		List<UserEntry> users = new ArrayList<UserEntry>();
		// Each entry wraps a user object plus an integer that is stored as the user's age.
		for (Object item : msg.getList("eXuFHC")) {
			ProtocolData entry = (ProtocolMessage) item;
			UserEntry user = UserEntry.fromMessage((ProtocolMessage) entry.getObject("rjmk?A"), false);
			user.setAge(entry.getInt("HAc6CA"));
			users.add(user);
		}
		try {
			AppInitializer initializer = AppInitializer.getInstance(getConnection());
			initializer.saveUsers(users, true);
			final List<FotoMeetContact> received = filterFotoMeetContacts(users);
			// The field and the views are only touched on the main thread, so the swap is posted
			// there.
			getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					ActivityFotoMeetContacts.this.contacts = received;
					showContacts(ActivityFotoMeetContacts.this.contacts);
					findViewById(R.id.fotomeet_contacts_progress).setVisibility(View.INVISIBLE);
					// The no-data view is shown only when the received list is empty and hidden
					// otherwise.
					findViewById(R.id.fotomeet_contacts_nodata).setVisibility(ActivityFotoMeetContacts.this.contacts.size() > 0 ? View.GONE : View.VISIBLE);
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the input order and wraps only users whose origin is FotoMeet; an empty input gives an
	 * empty list.
	 */
	private static List<FotoMeetContact> filterFotoMeetContacts(List<UserEntry> allUsers) {
		List<FotoMeetContact> contacts = new ArrayList<FotoMeetContact>();
		for (UserEntry u : allUsers) {
			if (u.getOrigin() == Origin.FotoMeet) {
				contacts.add(new FotoMeetContact(u));
			}
		}
		return contacts;
	}

	private void setSelectionMode(boolean selectionMode) {
		// Entering selection mode is refused with a toast when there is nothing to select; leaving
		// it always goes through.
		if (selectionMode) {
			
			if(contacts == null || contacts.isEmpty()){
				ToastHelper.showToast(this, getResources().getString(R.string.fotomeet_leave_impossible), Toast.LENGTH_LONG);
				return;
			}
			
		}
		// The delete and confirm items swap visibility, so exactly one of them shows.
		this.menu.findItem(R.id.menu_fotomeet_contacts_delete).setVisible(!selectionMode);
		this.menu.findItem(R.id.menu_fotomeet_contacts_confirm).setVisible(selectionMode);

		findViewById(R.id.fotomeet_contacts_leave).setVisibility(selectionMode ? View.VISIBLE : View.GONE);

		this.selectionMode = selectionMode;
	}

	@Override
	public void connectionLoggedIn() {
		super.connectionLoggedIn();
		// The reply comes back as the type listed in getReceiveWishes and is handled by
		// processReceived.
		ProtocolMessage request = getConnection().createMessage("U2T!hB");
		getConnection().send(request);
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.fotomeet_contacts_progress).setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public Collection<String> getReceiveWishes() {
		// Only this message type is delivered to processReceived.
		return Collections.singletonList("qXidBB");
	}

	@Override
	public void onBackPressed() {
		// Back first leaves selection mode and only closes the screen when no selection is active.
		if (this.selectionMode) {
			exitSelectionMode();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.createWithLayout(savedInstanceState, R.layout.activity_fotomeet_contacts, null);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// An empty list makes onResume load the stored contacts.
		this.contacts = new ArrayList<FotoMeetContact>();

		findViewById(R.id.fotomeet_contacts_leave).setVisibility(View.GONE);
		findViewById(R.id.fotomeet_contacts_nodata).setVisibility(View.GONE);

		findViewById(R.id.fotomeet_contacts_leve_cancel).setOnClickListener(new CancelSelectionClickListener());
		findViewById(R.id.fotomeet_contacts_leave_confirm).setOnClickListener(new ConfirmLeaveClickListener());

		int columnCount = GridLayoutHelper.getColumnCount(this, 150, 4);
		int columnWidth = GridLayoutHelper.getColumnWidth(this, columnCount, 4);

		GridView grid = (GridView) findViewById(R.id.fotomeet_contacts_grid);
		grid.setNumColumns(columnCount);
		grid.setColumnWidth(columnWidth);

		this.selectionMode = false;
	}

	// Online contacts first, then alphabetically by nick
	private class ContactComparator implements Comparator<FotoMeetContact> {
		@Override
		public int compare(FotoMeetContact lhs, FotoMeetContact rhs) {
			// The online states decide first; only when both are the same do the nicks decide.
			// Example: "zoe" online vs "anna" offline gives 0 - 1 = -1, so zoe sorts first.
			int online = (rhs.user.getOnlineState() == UserEntry.OnlineState.ONLINE ? 1 : 0) - (lhs.user.getOnlineState() == UserEntry.OnlineState.ONLINE ? 1 : 0);
			// When both nicks lower-case to the same text, the result is 0.
			return online != 0 ? online : lhs.user.getNick().toLowerCase(Locale.GERMAN).compareTo(rhs.user.getNick().toLowerCase(Locale.GERMAN));
		}
	}

	private class CancelSelectionClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			exitSelectionMode();
		}
	}

	private class ConfirmLeaveClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// The dialog is only shown when at least one contact is ticked; otherwise confirming
			// just leaves selection mode.
			boolean anyContactSelected = false;
			for (FotoMeetContact c : ActivityFotoMeetContacts.this.contacts) {
				if (c.selected) {
					anyContactSelected = true;
					break;
				}
			}

			if (anyContactSelected) {
				final DialogBuilder builder = new DialogBuilder(ActivityFotoMeetContacts.this);
				// Not cancelable, so the dialog ends only through one of its two buttons.
				builder.setCancelable(false);
				builder.setTitle(R.string.fotomeet_contacts_leave_title);
				builder.setMessage(R.string.fotomeet_contacts_leave_description);

				DialogButton positiveButton = new DialogButton();
				positiveButton.setClickListener(new DialogClickListener() {
					@Override
					public void onClick() {
						exitSelectionMode();
					}
				});
				builder.setPositiveButton(positiveButton);

				DialogButton negativeButton = new DialogButton();
				negativeButton.setClickListener(new DialogClickListener() {
					@Override
					public void onClick() {
						// Cancel reloads the adapter and leaves selection mode through
						// refreshContacts.
						refreshContacts();
					}
				});
				negativeButton.setText(R.string.common_cancel);
				builder.setNegativeButton(negativeButton);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						builder.create().show();
					}
				});

			} else {
				exitSelectionMode();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.fotomeet_contacts, menu);
		this.menu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_fotomeet_contacts_delete) {
			// The delete item enters selection mode and the confirm item leaves it.
			setSelectionMode(true);
			return true;
		} else if (item.getItemId() == R.id.menu_fotomeet_contacts_confirm) {
			exitSelectionMode();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only an empty list is loaded from the store, so a list already shown survives resume.
		if (this.contacts.isEmpty()) {
			try {
				this.contacts = filterFotoMeetContacts(AppInitializer.getInstance(getConnection()).getAllUsers());
				getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						showContacts(ActivityFotoMeetContacts.this.contacts);
					}
				});
			} catch (SQLException e) {
				// If the store read fails, the list stays empty and nothing is shown from the
				// store.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void processReceived(ProtocolMessage m) {
		if (m.isType("qXidBB")) {
			onContactsReceived(m);
		}
	}
}
