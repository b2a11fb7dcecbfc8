package com.lanvenor.android.chat;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.chat.ChannelListAdapter;
import com.lanvenor.android.chat.util.ChannelCodes;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One channel as the channel lists show it: name, type, age range, colours, who is in it.
 */
public class ChannelInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The kind of a channel; the protocol names it under "Gzcrd".
	 */
	public enum ChannelType implements CollectionUtils.ProtocolEnum {
		Flirt("fL7rtA", R.string.channeltype_flirt),
		Talk("tA4lkB", R.string.channeltype_talk),
		Regional("rG9onA", R.string.channeltype_regional),
		Game("gM3esB", R.string.channeltype_game),
		Video("vD6ioA", R.string.channeltype_video);

		private final String protocolName;
		/**
		 * The type's display name (string resource).
		 */
		public final int nameResId;

		ChannelType(String protocolName, int nameResId) {
			this.protocolName = protocolName;
			this.nameResId = nameResId;
		}

		@Override
		public String getProtocolEnumType() {
			return protocolName;
		}
	}

	/**
	 * The list a channel was shown in: the tabs of the channel list screen.
	 */
	public enum ChannelCategory implements CollectionUtils.ProtocolEnum {
		Favorites("fV2rtB"),
		Recommended("rC5mdA"),
		Games("gA8mzB"),
		All("aL3lqA");

		private final String protocolName;

		ChannelCategory(String protocolName) {
			this.protocolName = protocolName;
		}

		@Override
		public String getProtocolEnumType() {
			return protocolName;
		}
	}

	public final String name;
	/**
	 * The name reported to tracking: the main channel's name, without a sub-channel's number.
	 */
	public final String trackingName;
	public final ChannelCategory category;
	/**
	 * The type's display text (the server's or the type's name).
	 */
	public final String typeText;
	public final ChannelType type;
	public final short minAge;
	public final short maxAge;
	/**
	 * The channel's text colour and background colour (ARGB), 0 when none.
	 */
	public final int textColor;
	public final int backgroundColor;
	public final Integer[] categories;
	public final String[] tags;
	/**
	 * Some of the nicks in the channel, as the server words it.
	 */
	public final String usersOnline;
	public final boolean crowded;
	public final int wishId;
	public final ChannelListAdapter.ChannelItemKind itemKind;
	public final int userCount;
	/**
	 * The ad campaign shown with the channel, 0 for none.
	 */
	public int campaign;

	public ChannelInfo(String name, ChannelCategory category, String typeText, ChannelType type, short minAge,
			short maxAge, int textColor, int backgroundColor, Integer[] categories, String[] tags, String usersOnline,
			boolean crowded, int wishId, ChannelListAdapter.ChannelItemKind itemKind, int userCount) {
		this.name = name;
		this.trackingName = name == null ? null : name.replaceFirst("\\s+\\d+$", "");
		this.category = category;
		this.typeText = typeText;
		this.type = type;
		this.minAge = minAge;
		this.maxAge = maxAge;
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
		this.categories = categories;
		this.tags = tags;
		this.usersOnline = usersOnline;
		this.crowded = crowded;
		this.wishId = wishId;
		this.itemKind = itemKind;
		this.userCount = userCount;
	}

	/**
	 * A channel entry of a list message ({"zXzrc" name, "=c9Q3B" user count, "9uPy3B" details}),
	 * with the optional campaign id under {@link #KEY_CAMPAIGN}.
	 */
	public static ChannelInfo fromEntry(ProtocolMessage entry, ChannelCategory category, String typeText,
			ChannelType type) {
		ProtocolMessage details = entry.getMessage("9uPy3B");
		List<Integer> categories = new ArrayList<>();
		for (Object o : details.getList("qIrQ9B")) {
			categories.add((Integer) o);
		}
		List<String> tags = new ArrayList<>();
		if (details.has("4On1zB")) {
			for (Object o : details.getMessage("4On1zB").getList("S9+PpB")) {
				tags.add("" + o);
			}
		}
		ProtocolMessage extra = details.getMessage("u8ZeO");
		ChannelInfo info = new ChannelInfo(entry.getString("zXzrc"), category, typeText, type,
				details.getShort("Pka2G"), details.getShort("CjUJt"),
				ChannelCodes.parse(details.getString("fjtXLB"), null), ChannelCodes.parse(details.getString("S_JVjB"), null),
				categories.toArray(new Integer[0]), tags.toArray(new String[0]), details.getString("m?t2VB"),
				extra.getBoolean("AJykSB"), extra.getInt("zFxXZB"), ChannelListAdapter.ChannelItemKind.CHANNEL_ITEM_SINGLE,
				entry.getInt("=c9Q3B"));
		info.campaign = entry.getInt(KEY_CAMPAIGN);
		return info;
	}

	/**
	 * The channels of the groups under "q9US4A" ({"Gzcrd" type, "F?r+uA" type text, "lMzCR"
	 * entries}), in order; a known type's text is its own name.
	 */
	public static List<ChannelInfo> fromGroups(ProtocolMessage message, ChannelCategory category,
			android.content.Context context) {
		List<ChannelInfo> channels = new ArrayList<>();
		for (ProtocolMessage group : message.<ProtocolMessage>getList("q9US4A")) {
			ChannelType type = CollectionUtils.fromProtocol(ChannelType.values(), group, "Gzcrd");
			String typeText = type != null ? context.getString(type.nameResId) : group.getString("F?r+uA");
			for (ProtocolMessage entry : group.<ProtocolMessage>getList("lMzCR")) {
				channels.add(fromEntry(entry, category, typeText, type));
			}
		}
		return channels;
	}

	/**
	 * Key of a channel entry's campaign id.
	 */
	public static final String KEY_CAMPAIGN = "cM5pgA";

	@Override
	public String toString() {
		return name;
	}
}
