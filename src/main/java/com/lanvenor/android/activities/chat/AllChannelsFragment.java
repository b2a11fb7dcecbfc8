package com.lanvenor.android.activities.chat;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.lanvenor.android.chat.ChannelInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The tab with every channel, grouped by type; the screen's search filters it by name.
 */
public class AllChannelsFragment extends ChannelListFragment {

	private String filter = "";

	@Override
	protected ChannelInfo.ChannelCategory getCategory() {
		return ChannelInfo.ChannelCategory.All;
	}

	/**
	 * Shows only the channels whose name contains text (any case); empty text shows all.
	 */
	public void filterChannels(String text) {
		filter = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
		showAgain();
	}

	/**
	 * The search was sent: the filter applies and the keyboard closes.
	 */
	public void submitSearch(String query) {
		filterChannels(query);
		Activity activity = getActivity();
		if (activity != null && getView() != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}
	}

	@Override
	protected List<ChannelInfo> select(List<ChannelInfo> channels) {
		if (filter.isEmpty()) {
			return channels;
		}
		List<ChannelInfo> matching = new ArrayList<>();
		for (ChannelInfo info : channels) {
			if (info.name.toLowerCase(Locale.ROOT).contains(filter)) {
				matching.add(info);
			}
		}
		return matching;
	}
}
