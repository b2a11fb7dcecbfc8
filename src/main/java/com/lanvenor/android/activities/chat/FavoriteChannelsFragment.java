package com.lanvenor.android.activities.chat;

import com.lanvenor.android.chat.ChannelInfo;

/**
 * The favourites tab (the channels the user joined before) of the channel list screen.
 */
public class FavoriteChannelsFragment extends ChannelListFragment {

	@Override
	protected ChannelInfo.ChannelCategory getCategory() {
		return ChannelInfo.ChannelCategory.Favorites;
	}
}
