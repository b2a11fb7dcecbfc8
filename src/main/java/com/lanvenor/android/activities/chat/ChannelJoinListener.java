package com.lanvenor.android.activities.chat;

import com.lanvenor.android.chat.ChannelInfo;

/**
 * Hears from ChannelListManager when the user has joined a channel (register with addListener).
 */
public interface ChannelJoinListener {

	void onChannelJoin(ChannelInfo channelInfo);
}
