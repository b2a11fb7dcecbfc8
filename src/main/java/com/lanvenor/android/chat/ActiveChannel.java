package com.lanvenor.android.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel the user is in: its data, who is in it and the lines said since the join.
 */
public class ActiveChannel {

	/**
	 * Lines kept for the chat room; older ones are dropped.
	 */
	public static final int MAX_LINES = 200;

	/**
	 * One line said in the channel.
	 */
	public static class Line {
		public final String nick;
		public final String text;
		public final long time;

		public Line(String nick, String text, long time) {
			this.nick = nick;
			this.text = text;
			this.time = time;
		}
	}

	private final ChannelInfo channelData;
	private final List<String> nicks = new ArrayList<>();
	private final List<Line> lines = new ArrayList<>();

	public ActiveChannel(ChannelInfo channelData, List<String> nicks) {
		this.channelData = channelData;
		this.nicks.addAll(nicks);
	}

	public ChannelInfo getChannelData() {
		return channelData;
	}

	public synchronized List<String> getNicks() {
		return new ArrayList<>(nicks);
	}

	synchronized void setNicks(List<String> newNicks) {
		nicks.clear();
		nicks.addAll(newNicks);
	}

	public synchronized List<Line> getLines() {
		return new ArrayList<>(lines);
	}

	synchronized void addLine(Line line) {
		lines.add(line);
		if (lines.size() > MAX_LINES) {
			lines.remove(0);
		}
	}
}
