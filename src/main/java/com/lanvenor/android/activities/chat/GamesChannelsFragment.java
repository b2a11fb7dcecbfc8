package com.lanvenor.android.activities.chat;

import com.lanvenor.android.chat.ChannelInfo;

/**
 * The games tab of the channel list screen.
 */
public class GamesChannelsFragment extends ChannelListFragment {

	@Override
	protected ChannelInfo.ChannelCategory getCategory() {
		return ChannelInfo.ChannelCategory.Games;
	}
}
