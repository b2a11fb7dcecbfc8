/*
 * Shows who is in the spotlight, asking the server each time the screen resumes and filling the
 * list when the SPOTLIGHT answer arrives. onResume registers the fragment as a receiver with the
 * connection and hands the REQUEST_SPOTLIGHT send to LoggedInAction.run. onPause cancels that
 * action and unregisters the fragment, so the request and the handler exist only between resume
 * and pause. The users field and the adapter's rows are kept in the same order, which lets a
 * tapped row's position pick its user.
 */
package com.lanvenor.android.spotlight;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.ActivityUser;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.data.UserEntry;
import com.lanvenor.android.share.LoggedInAction;
import com.lanvenor.android.util.MessageReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The users in the spotlight now (newest first): a tap opens the profile; the menu item
 * menu_spotlight_buy opens ActivitySpotlightAd to get into the spotlight oneself.
 */
public class SpotlightFragment extends Fragment implements MessageReceiver {

	/** Request (no fields): who is in the spotlight. */
	public static final String REQUEST_SPOTLIGHT = "sP3lgA";
	/** Answer: the users in the spotlight under UserEntry.KEY_USERS. */
	public static final String SPOTLIGHT = "sP7lsB";

	/**
	 * Parallel to the adapter's rows: index i here is row i, which the click handler relies on;
	 * processReceived refills both together.
	 */
	private final List<UserEntry> users = new ArrayList<UserEntry>();
	private ArrayAdapter<String> adapter;
	private View empty;
	private View progress;
	private LoggedInAction pendingRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_users, container, false);
		empty = view.findViewById(R.id.users_empty);
		progress = view.findViewById(R.id.users_progress);
		adapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView list = (ListView) view.findViewById(R.id.users_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// position indexes users directly; this holds because processReceived adds exactly
				// one row per user, in the same order.
				startActivity(ActivityUser.createCallerStackIntent(users.get(position).getNick(), requireActivity(), null));
				BaseActivity.applyForwardTransition(requireActivity());
				KApplication.getInstance().getQuestManager().trackAction("androidSpotlightUserVisited");
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		final ConnectionClient connection = KApplication.getInstance().getConnectionManager();
		connection.addHandler(this);
		pendingRequest = LoggedInAction.run(connection, new Runnable() {
			@Override
			public void run() {
				connection.send(connection.createMessage(REQUEST_SPOTLIGHT));
			}
		});
	}

	@Override
	public void onPause() {
		// pendingRequest is set in every onResume, which always precedes onPause, so it is not
		// null here.
		pendingRequest.cancel();
		KApplication.getInstance().getConnectionManager().removeHandler(this);
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_spotlight_buy) {
			startActivity(new Intent(requireContext(), ActivitySpotlightAd.class));
			BaseActivity.applyForwardTransition(requireActivity());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.singletonList(SPOTLIGHT);
	}

	@Override
	public void processReceived(ProtocolMessage message) {
		// Each answer replaces the whole list rather than adding to it; a user with nick x aged 23
		// shows as "x (23)".
		users.clear();
		users.addAll(UserEntry.parseList(message, true, false));
		List<String> nicks = new ArrayList<String>();
		for (UserEntry user : users) {
			nicks.add(user.getNick() + " (" + user.getAge() + ")");
		}
		adapter.clear();
		adapter.addAll(nicks);
		// The progress view goes away with the first answer, and the empty view shows only when
		// that answer lists no users.
		progress.setVisibility(View.GONE);
		empty.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
