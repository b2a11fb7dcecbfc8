/*
 * Shows the nicks of the active channel with a count line, and opens the user actions screen for a
 * tapped nick. While resumed, the fragment is registered with the chat manager. Each received
 * message it processes rebuilds the list from whatever channel is active at that moment.
 */
package com.lanvenor.android.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.chat.userActions.ActivityUserActions;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Who is in the channel; a tap on a nick opens the actions for that user.
 */
public class NickListFragment extends Fragment implements MessageReceiver, AdapterView.OnItemClickListener {

	/**
	 * The adapter is built over this very list, so update must clear and refill it in place;
	 * assigning a new list would leave the view showing the old one.
	 */
	private final List<String> nicks = new ArrayList<>();
	private ArrayAdapter<String> adapter;
	private TextView countView;

	private ChannelListManager getChannelListManager() {
		return KApplication.getInstance().getChatManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_nicklist, container, false);
		adapter = new ArrayAdapter<>(inflater.getContext(), R.layout.nicklist_row, nicks);
		ListView list = view.findViewById(R.id.nicklist);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		countView = view.findViewById(R.id.nicklist_count);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// No messages reach the fragment while it is paused, so the update right after registering
		// picks up changes made in the meantime.
		getChannelListManager().addListener(this);
		update();
	}

	@Override
	public void onPause() {
		getChannelListManager().removeListener(this);
		super.onPause();
	}

	private void update() {
		ActiveChannel channel = getChannelListManager().getActiveChannel();
		// With no active channel the list ends empty and the count shows 0.
		nicks.clear();
		if (channel != null) {
			nicks.addAll(channel.getNicks());
		}
		adapter.notifyDataSetChanged();
		// Every $COUNT in the string is replaced by the number of nicks, for example 12 when the
		// channel lists 12 nicks.
		countView.setText(getString(R.string.nicklist_count).replace("$COUNT", String.valueOf(nicks.size())));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(requireContext(), ActivityUserActions.class);
		// position indexes the same list the adapter shows, so it picks the tapped nick.
		intent.putExtra("Nickname", nicks.get(position));
		startActivity(intent);
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Arrays.asList(ChannelListManager.CHANNEL_JOINED, ChannelListManager.NICK_LIST);
	}

	@Override
	public void processReceived(ProtocolMessage message) {
		update();
	}
}
