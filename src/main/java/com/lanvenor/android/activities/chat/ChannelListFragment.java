package com.lanvenor.android.activities.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.chat.ActiveChannel;
import com.lanvenor.android.chat.ActivityChannelFragments;
import com.lanvenor.android.chat.ChannelInfo;
import com.lanvenor.android.chat.ChannelListManager;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * One tab of the channel list screen: the channels of its category, asked for from the server
 * when the tab is shown; a tap opens the channel.
 */
public abstract class ChannelListFragment extends Fragment implements MessageReceiver, AdapterView.OnItemClickListener {

	private ChannelListAdapter adapter;
	private TextView emptyView;
	private List<ChannelInfo> channels;

	/**
	 * The list this tab shows.
	 */
	protected abstract ChannelInfo.ChannelCategory getCategory();

	protected ChannelListManager getChannelListManager() {
		return KApplication.getInstance().getChatManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_channel_list, container, false);
		adapter = new ChannelListAdapter((BaseActivity) requireActivity(), getChannelListManager(),
				getCategory() == ChannelInfo.ChannelCategory.All, false);
		ListView list = view.findViewById(R.id.channelListView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		emptyView = view.findViewById(R.id.channel_list_empty);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		ChannelListManager manager = getChannelListManager();
		manager.addListener(this);
		List<ChannelInfo> cached = manager.getChannels(getCategory());
		if (cached != null) {
			show(cached);
		} else {
			adapter.setLoading(true);
		}
		manager.requestChannelList(getCategory());
	}

	@Override
	public void onPause() {
		getChannelListManager().removeListener(this);
		super.onPause();
	}

	/**
	 * The tab came to the front: its list is asked for again.
	 */
	public void onTabSelected() {
		if (isResumed()) {
			getChannelListManager().requestChannelList(getCategory());
		}
	}

	/**
	 * The channels to show of those received; all of them unless a subclass filters.
	 */
	protected List<ChannelInfo> select(List<ChannelInfo> channels) {
		return channels;
	}

	/**
	 * Shows the channels received last again, through {@link #select}.
	 */
	protected void showAgain() {
		if (channels != null) {
			show(channels);
		}
	}

	private void show(List<ChannelInfo> received) {
		channels = received;
		List<ChannelInfo> shown = select(received);
		adapter.setLoading(false);
		adapter.setChannels(shown);
		emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.singletonList(ChannelListManager.CHANNEL_LIST);
	}

	@Override
	public void processReceived(ProtocolMessage message) {
		if (getCategory().getProtocolEnumType().equals(message.getString(ChannelListManager.KEY_CATEGORY)) && adapter != null) {
			List<ChannelInfo> received = getChannelListManager().getChannels(getCategory());
			show(received != null ? received : new ArrayList<ChannelInfo>());
		}
	}

	/**
	 * Opens the channel; the user joins it unless already in it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChannelInfo info = adapter.getItem(position).get(0);
		if (info == null) {
			return;
		}
		ActiveChannel active = getChannelListManager().getActiveChannel();
		boolean join = active == null || !active.getChannelData().name.equals(info.name);
		startActivity(ActivityChannelFragments.createIntentWithCampaign(requireContext(), info.name, join, true,
				info.campaign));
		BaseActivity.applyForwardTransition(requireActivity());
	}
}
