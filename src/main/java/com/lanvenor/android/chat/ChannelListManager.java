package com.lanvenor.android.chat;

import android.app.Activity;
import android.widget.Toast;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.chat.ChannelJoinListener;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat side of the connection: the channels and the screens listening to them. Created on
 * demand by KApplication.getChatManager().
 */
public class ChannelListManager implements MessageReceiver {

	private final ConnectionClient connection;
	private final List<MessageReceiver> listeners = new CopyOnWriteArrayList<>();
	private volatile boolean channelOpen;

	public ChannelListManager(ConnectionClient connection) {
		this.connection = connection;
		connection.addHandler(this);
	}

	public void addListener(MessageReceiver listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(MessageReceiver listener) {
		listeners.remove(listener);
	}

	/**
	 * True while a channel is open: the connection must then stay up when the app is in the
	 * background, so the user stays in the channel.
	 */
	public boolean isBackgroundConnectionRequired() {
		return channelOpen;
	}

	// ---- Channel lists and the chat room. Requests the app sends and the server's answers:

	/** Asks for the channels of one list of the channel list screen: {@link #KEY_CATEGORY}. */
	public static final String REQUEST_CHANNEL_LIST = "cL8rQA";
	/** The channels of one list: {@link #KEY_CATEGORY}, groups "q9US4A" as in "ZgFia". */
	public static final String CHANNEL_LIST = "cH2lSB";
	public static final String KEY_CATEGORY = "cT4gYB";
	/**
	 * Join a channel: {@link #KEY_CHANNEL}, {@link #KEY_ALLOW_SUB_CHANNELS} (a crowded channel may
	 * send the user to a sub-channel) and the list's campaign id {@link #KEY_CAMPAIGN_ID} (0: none).
	 */
	public static final String JOIN_CHANNEL = "jN4cHA";
	/**
	 * Joined: {@link #KEY_CHANNEL}, the channel entry {@link #KEY_ENTRY}, its type {@link #KEY_TYPE}, the nicks
	 * {@link #KEY_NICK} (a list) and, if the channel has one, the campaign {@link #KEY_CAMPAIGN}.
	 */
	public static final String CHANNEL_JOINED = "cJ7oKB";
	/** Join refused: {@link #KEY_CHANNEL} and the reason {@link #KEY_TEXT}. */
	public static final String JOIN_FAILED = "jF2nEA";
	/** Leave the channel: {@link #KEY_CHANNEL}. */
	public static final String LEAVE_CHANNEL = "lV9cHB";
	/** Say a line in the channel: {@link #KEY_CHANNEL}, {@link #KEY_TEXT}. */
	public static final String SEND_LINE = "lN3sEB";
	/** A line said in the channel: {@link #KEY_CHANNEL}, {@link #KEY_NICK}, {@link #KEY_TEXT}, {@link #KEY_TIME}. */
	public static final String CHANNEL_LINE = "cL5nRA";
	/** Who is in the channel now: {@link #KEY_CHANNEL}, {@link #KEY_NICK} (a list). */
	public static final String NICK_LIST = "nK6lTA";

	public static final String KEY_CHANNEL = "zXzrc";
	public static final String KEY_NICK = "S9+PpB";
	public static final String KEY_TEXT = "a5LAIC";
	public static final String KEY_TIME = "tM3eSA";
	public static final String KEY_ALLOW_SUB_CHANNELS = "sB6chA";
	public static final String KEY_CAMPAIGN_ID = ChannelInfo.KEY_CAMPAIGN;
	public static final String KEY_ENTRY = "cE4ntA";
	public static final String KEY_TYPE = "Gzcrd";
	/** The campaign: id {@link #KEY_CAMPAIGN_ID}, page "uR4lKB", title "tI8tlB". */
	public static final String KEY_CAMPAIGN = "cP3mGA";

	private final Map<ChannelInfo.ChannelCategory, List<ChannelInfo>> channelLists =
			new EnumMap<>(ChannelInfo.ChannelCategory.class);
	private volatile ActiveChannel activeChannel;
	private volatile ChannelAds channelAds;

	/**
	 * True while the user is in a channel (the chat room's close action ends it).
	 */
	public boolean isChannelOpen() {
		return channelOpen;
	}

	/**
	 * Closing leaves the channel the user is in.
	 */
	public void setChannelOpen(boolean open) {
		channelOpen = open;
		ActiveChannel channel = activeChannel;
		if (!open && channel != null) {
			activeChannel = null;
			channelAds = null;
			ProtocolMessage leave = connection.createMessage(LEAVE_CHANNEL);
			leave.putString(KEY_CHANNEL, channel.getChannelData().name);
			connection.send(leave);
		}
	}

	/**
	 * The channel the user is in, or null.
	 */
	public ActiveChannel getActiveChannel() {
		return activeChannel;
	}

	/**
	 * The campaign of the channel the user is in, or null.
	 */
	public ChannelAds getChannelAds() {
		return channelAds;
	}

	/**
	 * The list last received for category, or null before the first answer.
	 */
	public synchronized List<ChannelInfo> getChannels(ChannelInfo.ChannelCategory category) {
		List<ChannelInfo> channels = channelLists.get(category);
		return channels == null ? null : new ArrayList<>(channels);
	}

	/**
	 * Asks the server for the channels of category; CHANNEL_LIST answers.
	 */
	public void requestChannelList(ChannelInfo.ChannelCategory category) {
		ProtocolMessage request = connection.createMessage(REQUEST_CHANNEL_LIST);
		request.putEnum(KEY_CATEGORY, category.getProtocolEnumType());
		connection.send(request);
	}

	/**
	 * Joins the channel name (leaving the one the user is in); CHANNEL_JOINED or JOIN_FAILED answers.
	 */
	public void joinChannel(String name, boolean allowSubChannels, int campaignId) {
		ProtocolMessage join = connection.createMessage(JOIN_CHANNEL);
		join.putString(KEY_CHANNEL, name);
		join.putBoolean(KEY_ALLOW_SUB_CHANNELS, allowSubChannels);
		join.putInt(KEY_CAMPAIGN_ID, campaignId);
		connection.send(join);
	}

	/**
	 * Says text in the channel the user is in. With no channel or no connection nothing is sent
	 * and, if notifyOnError, activity shows why.
	 *
	 * @return whether the line went out
	 */
	public boolean sendMessage(String text, Activity activity, boolean notifyOnError) {
		ActiveChannel channel = activeChannel;
		boolean sent = false;
		if (channel != null) {
			ProtocolMessage line = connection.createMessage(SEND_LINE);
			line.putString(KEY_CHANNEL, channel.getChannelData().name);
			line.putString(KEY_TEXT, text);
			sent = connection.send(line);
		}
		if (!sent && notifyOnError && activity != null) {
			Toast.makeText(activity, channel == null ? R.string.chat_not_in_channel : R.string.chat_not_connected,
					Toast.LENGTH_SHORT).show();
		}
		return sent;
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Arrays.asList(CHANNEL_LIST, CHANNEL_JOINED, JOIN_FAILED, CHANNEL_LINE, NICK_LIST);
	}

	/**
	 * Keeps the state the message brings, then passes the message on to the listeners that wish
	 * its type (on the main thread, like the connection).
	 */
	@Override
	public void processReceived(ProtocolMessage message) {
		ActiveChannel channel = activeChannel;
		if (message.isType(CHANNEL_LIST)) {
			ChannelInfo.ChannelCategory category = message.getEnum(KEY_CATEGORY, ChannelInfo.ChannelCategory.class);
			if (category != null) {
				synchronized (this) {
					channelLists.put(category, ChannelInfo.fromGroups(message, category,
							com.lanvenor.android.KApplication.getInstance()));
				}
			}
		} else if (message.isType(CHANNEL_JOINED)) {
			ChannelInfo.ChannelType type = message.getEnum(KEY_TYPE, ChannelInfo.ChannelType.class);
			String typeText = type == null ? "" : com.lanvenor.android.KApplication.getInstance().getString(type.nameResId);
			ChannelInfo info = ChannelInfo.fromEntry(message.getMessage(KEY_ENTRY), ChannelInfo.ChannelCategory.All,
					typeText, type);
			activeChannel = new ActiveChannel(info, message.<String>getList(KEY_NICK));
			ProtocolMessage campaign = message.getMessage(KEY_CAMPAIGN);
			channelAds = campaign == null ? null : new ChannelAds(new ChannelAds.Campaign(
					campaign.getInt(KEY_CAMPAIGN_ID), campaign.getString("uR4lKB"), campaign.getString("tI8tlB")));
			channelOpen = true;
			for (MessageReceiver listener : listeners) {
				if (listener instanceof ChannelJoinListener) {
					((ChannelJoinListener) listener).onChannelJoin(info);
				}
			}
		} else if (message.isType(CHANNEL_LINE)) {
			if (channel == null || !channel.getChannelData().name.equals(message.getString(KEY_CHANNEL))) {
				return;
			}
			channel.addLine(new ActiveChannel.Line(message.getString(KEY_NICK), message.getString(KEY_TEXT),
					message.getLong(KEY_TIME)));
		} else if (message.isType(NICK_LIST)) {
			if (channel == null || !channel.getChannelData().name.equals(message.getString(KEY_CHANNEL))) {
				return;
			}
			channel.setNicks(message.<String>getList(KEY_NICK));
		}
		for (MessageReceiver listener : listeners) {
			if (listener.getReceiveWishes().contains(message.getType())) {
				listener.processReceived(message);
			}
		}
	}
}
