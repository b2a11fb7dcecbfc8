package com.lanvenor.android.activities.chat;

import com.lanvenor.android.chat.ChannelInfo;

/**
 * The recommended tab of the channel list screen.
 */
public class RecommendedChannelsFragment extends ChannelListFragment {

	@Override
	protected ChannelInfo.ChannelCategory getCategory() {
		return ChannelInfo.ChannelCategory.Recommended;
	}
}
