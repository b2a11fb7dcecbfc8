/*
 * Shows the contacts as a list of nicks and turns a choice into the recipients of the share.
 * onResume registers the fragment as message handler and back-press listener and, once logged in,
 * sends REQUEST_CONTACTS; processReceived fills contacts and nicks sorted by nick. The
 * multi-choice flag lives in the activity, which calls onMultiChoiceModeChanged, and showMode
 * rebuilds the adapter and choice mode to match. Marks are read from the list's checked positions,
 * handed back by the activity after recreation and applied again by nick. onPause undoes each
 * registration made in onResume.
 */
package com.lanvenor.android.share;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.data.UserEntry;
import com.lanvenor.android.util.MessageReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The user's contacts as recipients of the shared images. A tap sends to that contact; a long
 * tap starts the multi-choice mode, where taps mark contacts and the send action takes all marked
 * ones (back leaves the mode). Either way the snap choice comes next.
 */
public class ContactsFragment extends Fragment implements MessageReceiver, BaseActivity.BackPressListener {

	/** Request: the contact list ("L_sVD": true for all contacts). */
	public static final String REQUEST_CONTACTS = "jVH0dB";
	/** Answer: the contacts, a list of user messages under KEY_USERS. */
	public static final String CONTACTS = "XI!FWA";
	public static final String KEY_USERS = "uS3rsB";

	/**
	 * contacts and nicks run in parallel: nicks.get(i) is the nick of contacts.get(i). The adapter
	 * shows nicks while taps use contacts by position, so processReceived always rebuilds both
	 * together.
	 */
	private final List<UserEntry> contacts = new ArrayList<UserEntry>();
	private final List<String> nicks = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private ListView list;
	private View progress;
	private TextView empty;
	/** Marks restored from saved state, applied once the contacts are there. */
	private ArrayList<String> restoredMarks;
	/**
	 * Set in onResume and cancelled in onPause.
	 */
	private LoggedInAction pendingRequest;

	private ActivityShare_Contacts getShareActivity() {
		return (ActivityShare_Contacts) requireActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Registers with the activity so it can reach this fragment for mode changes and marks.
		getShareActivity().setContactsFragment(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_share_list, container, false);
		progress = view.findViewById(R.id.share_list_progress);
		empty = (TextView) view.findViewById(R.id.share_list_empty);
		empty.setText(R.string.share_contacts_empty);
		list = (ListView) view.findViewById(R.id.share_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// In the multi-choice mode the ListView toggles the check itself; only the menu is
				// refreshed so the send action shows or hides.
				if (getShareActivity().isMultiChoiceModeActive()) {
					requireActivity().supportInvalidateOptionsMenu();
				} else {
					sendTo(Collections.singletonList(contacts.get(position)));
				}
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
				// Already in the mode, the long tap is left unhandled so the mode is not started
				// again.
				if (getShareActivity().isMultiChoiceModeActive()) {
					return false;
				}
				// The mode goes on before the row is checked: ListView ignores setItemChecked
				// under CHOICE_MODE_NONE.
				getShareActivity().setMultiChoiceModeActive(true);
				list.setItemChecked(position, true);
				requireActivity().supportInvalidateOptionsMenu();
				return true;
			}
		});

		// The activity's saved marks are taken once and cleared there. They wait in restoredMarks
		// for the first contact list, since marks can only land on nicks already listed.
		restoredMarks = getShareActivity().getMarkedForSend();
		getShareActivity().clearMarkedForSend();
		showMode();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// a multi-choice mode restored by the activity gets its title and menu back
		if (getShareActivity().isMultiChoiceModeActive()) {
			getShareActivity().setMultiChoiceModeActive(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityShare_Contacts activity = getShareActivity();
		activity.addBackPressListener(this);
		final ConnectionClient connection = activity.getConnection();
		connection.addHandler(this);
		// The handler is registered before the request goes out, so the answer cannot be missed.
		pendingRequest = LoggedInAction.run(connection, new Runnable() {
			@Override
			public void run() {
				connection.send(connection.createMessage(REQUEST_CONTACTS).putBoolean("L_sVD", true));
			}
		});
	}

	@Override
	public void onPause() {
		// Mirrors onResume: the request, the handler and the back listener are all removed.
		pendingRequest.cancel();
		getShareActivity().getConnection().removeHandler(this);
		getShareActivity().removeBackPressListener(this);
		super.onPause();
	}

	/**
	 * Sets up the list for the activity's mode; leaving the multi-choice mode drops the marks.
	 */
	public void onMultiChoiceModeChanged() {
		// list is null until onCreateView has run; then there is nothing to set up.
		if (list != null) {
			showMode();
		}
	}

	private void showMode() {
		boolean multiChoice = getShareActivity().isMultiChoiceModeActive();
		// Marks are read before clearChoices and the adapter swap wipe the checked positions;
		// leaving the mode reads an empty list, which drops them.
		List<String> marks = multiChoice ? getMarkedForSend() : Collections.<String>emptyList();
		list.clearChoices();
		list.setChoiceMode(multiChoice ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_NONE);
		// A new adapter is needed because the row layout differs: checkable rows in the
		// multi-choice mode, plain rows otherwise. Both share the nicks list.
		adapter = new ArrayAdapter<String>(requireContext(), multiChoice ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_1, nicks);
		list.setAdapter(adapter);
		mark(marks);
	}

	/**
	 * Matching by nick rather than position keeps marks across a resort or a changed list; a nick
	 * no longer listed simply loses its mark.
	 */
	private void mark(List<String> marked) {
		for (int i = 0; i < nicks.size(); i++) {
			if (marked.contains(nicks.get(i))) {
				list.setItemChecked(i, true);
			}
		}
	}

	/**
	 * The nicks marked in the multi-choice mode (empty outside it).
	 */
	public ArrayList<String> getMarkedForSend() {
		ArrayList<String> marked = new ArrayList<String>();
		if (list == null) {
			return marked;
		}
		// The array is null without a choice mode and keeps unchecked positions as false, hence
		// the valueAt test. A position past nicks, left from a shorter list, is skipped.
		SparseBooleanArray checked = list.getCheckedItemPositions();
		for (int i = 0; checked != null && i < checked.size(); i++) {
			if (checked.valueAt(i) && checked.keyAt(i) < nicks.size()) {
				marked.add(nicks.get(checked.keyAt(i)));
			}
		}
		return marked;
	}

	private void sendTo(List<UserEntry> recipients) {
		ActivityShare_Contacts activity = getShareActivity();
		// Only the recipients are set here; the snap choice opened next sets the option and starts
		// the uploads.
		activity.getUploadTask().setTargetUsers(recipients);
		activity.openSnapChoice();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.share_contacts, menu);
	}

	/**
	 * The send action shows in the multi-choice mode once a contact is marked.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem send = menu.findItem(R.id.menu_share_contacts_send);
		if (send != null) {
			// The marks are counted anew each time the menu is prepared, which is why taps and new
			// lists invalidate it.
			send.setVisible(getShareActivity().isMultiChoiceModeActive() && !getMarkedForSend().isEmpty());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_share_contacts_send) {
			// Marked nicks are mapped back to entries by scanning contacts, so recipients follow
			// the sorted order, not the order of marking. With none found nothing is sent.
			List<String> marked = getMarkedForSend();
			List<UserEntry> recipients = new ArrayList<UserEntry>();
			for (UserEntry user : contacts) {
				if (marked.contains(user.getNick())) {
					recipients.add(user);
				}
			}
			if (!recipients.isEmpty()) {
				sendTo(recipients);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back (key or up) leaves the multi-choice mode first.
	 */
	@Override
	public boolean handleBackPressed(boolean fromActionButton) {
		// Back is consumed only to leave the mode; false lets the activity handle it as usual.
		if (getShareActivity().isMultiChoiceModeActive()) {
			getShareActivity().setMultiChoiceModeActive(false);
			return true;
		}
		return false;
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.singletonList(CONTACTS);
	}

	/**
	 * The contact list came: shown sorted by nick, with the marks kept (or restored).
	 */
	@Override
	public void processReceived(ProtocolMessage message) {
		// The answer may come before the view exists or after the fragment has left its activity.
		if (!isAdded() || list == null) {
			return;
		}
		// Marks are taken before the rebuild loses them. restoredMarks serves only the first
		// answer after recreation and is then dropped.
		List<String> marks = restoredMarks != null ? restoredMarks : getMarkedForSend();
		restoredMarks = null;
		contacts.clear();
		for (Object user : message.getList(KEY_USERS)) {
			// Entries that fromMessage turns into null are skipped.
			UserEntry entry = UserEntry.fromMessage((ProtocolMessage) user, true);
			if (entry != null) {
				contacts.add(entry);
			}
		}
		// Case-insensitive, so "anna" sorts before "Bob".
		Collections.sort(contacts, (a, b) -> a.getNick().compareToIgnoreCase(b.getNick()));
		nicks.clear();
		for (UserEntry user : contacts) {
			nicks.add(user.getNick());
		}
		// Old checked positions point into the old order, so they are cleared and the marks
		// applied again by nick.
		list.clearChoices();
		adapter.notifyDataSetChanged();
		if (getShareActivity().isMultiChoiceModeActive()) {
			mark(marks);
		}
		progress.setVisibility(View.GONE);
		empty.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
		requireActivity().supportInvalidateOptionsMenu();
	}
}
