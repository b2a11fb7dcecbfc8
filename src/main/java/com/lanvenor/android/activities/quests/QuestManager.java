package com.lanvenor.android.activities.quests;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.core.BadgeManager.BadgeType;
import com.lanvenor.android.util.MessageReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connection handler for quests: reports the actions quests count, keeps the user's quest state
 * as the server last sent it (level, points, open quests, the log of completed ones, the levels)
 * and sets the quest badges: QUEST_QUESTS when a quest was completed, QUEST_DAILY_QUESTS when
 * daily quests are open that the overview has not shown today.
 */
public class QuestManager implements MessageReceiver {

	/** The app reports that the user did something quests count (e.g. visited a profile). */
	public static final String QUEST_ACTION = "Qa8tZB";
	public static final String KEY_ACTION = "Nm3kXA";
	/** Request (no fields): the user's quest state; the server answers with QUEST_STATE. */
	public static final String REQUEST_QUESTS = "Qr5vLB";
	/**
	 * The user's quest state, as the answer to REQUEST_QUESTS and after each action that counted:
	 * level, points, the open quests (in slot order), the log (newest first), the levels, and the
	 * titles of the quests the last action completed.
	 */
	public static final String QUEST_STATE = "Qs2nXA";
	public static final String KEY_LEVEL = "Lv4qeA", KEY_POINTS = "Pt7hmB", KEY_QUESTS = "Qe7ktA",
			KEY_LOG = "Lg3owB", KEY_LEVELS = "Ls9vzA", KEY_COMPLETED = "Cq5pdB";
	/** A quest (type KEY_QUESTS in both lists) and its fields. */
	public static final String KEY_ID = "Id6wqB", KEY_TITLE = "Tt2ieA", KEY_DESCRIPTION = "Ds8crA",
			KEY_PROGRESS = "Pg3rsA", KEY_GOAL = "Gl9oaB", KEY_REWARD = "Rw4dpA", KEY_DAILY = "Dy7lzA",
			KEY_DONE_TIME = "Dt2neB";
	/** A level (type KEY_LEVELS): its number (KEY_LEVEL), the points it starts at (KEY_POINTS). */
	public static final String KEY_LEVEL_REWARD = "Lr6wdA";

	/**
	 * One quest: open (progress of goal) or, in the log, completed at doneTime.
	 */
	public static class Quest {
		public final long id;
		public final String title;
		public final String description;
		public final int progress;
		public final int goal;
		/** The points it gives. */
		public final int reward;
		public final boolean daily;
		/** When it was completed (log entries), else 0. */
		public final long doneTime;

		Quest(ProtocolMessage m) {
			id = m.getLong(KEY_ID);
			title = m.getString(KEY_TITLE);
			description = m.getString(KEY_DESCRIPTION);
			progress = m.getInt(KEY_PROGRESS);
			goal = m.getInt(KEY_GOAL);
			reward = m.getInt(KEY_REWARD);
			daily = m.getBoolean(KEY_DAILY);
			doneTime = m.has(KEY_DONE_TIME) ? m.getLong(KEY_DONE_TIME) : 0L;
		}

		/**
		 * Progress in percent (100 for a completed quest).
		 */
		public int getPercent() {
			if (doneTime > 0 || goal <= 0) {
				return 100;
			}
			return Math.min(100, progress * 100 / goal);
		}
	}

	/**
	 * A quest level: reached with points, giving reward.
	 */
	public static class Level {
		public final int level;
		public final int points;
		public final String reward;

		Level(ProtocolMessage m) {
			level = m.getInt(KEY_LEVEL);
			points = m.getInt(KEY_POINTS);
			reward = m.getString(KEY_LEVEL_REWARD);
		}
	}

	/**
	 * Told on the main thread when a new quest state arrived.
	 */
	public interface QuestListener {
		void onQuestsChanged();
	}

	private final List<QuestListener> listeners = new CopyOnWriteArrayList<QuestListener>();
	private boolean loaded;
	private int level;
	private int points;
	private List<Quest> quests = Collections.emptyList();
	private List<Quest> log = Collections.emptyList();
	private List<Level> levels = Collections.emptyList();

	private static ConnectionClient connection() {
		return KApplication.getInstance().getConnectionManager();
	}

	/**
	 * Reports the quest action (e.g. "androidSpotlightUserVisited") to the server; nothing is
	 * sent while not connected.
	 */
	public void trackAction(String action) {
		ConnectionClient connection = KApplication.getInstance().getConnectionManager();
		if (connection != null && connection.isConnected()) {
			connection.send(connection.createMessage(QUEST_ACTION).putString(KEY_ACTION, action));
		}
	}

	/**
	 * Asks the server for the quest state, if connected.
	 */
	public void requestQuests() {
		ConnectionClient connection = connection();
		if (connection != null && connection.isConnected()) {
			connection.send(connection.createMessage(REQUEST_QUESTS));
		}
	}

	/**
	 * The overview was shown: today's daily quests count as seen, and the state is fetched anew.
	 */
	public void onOverviewShown() {
		prefs().edit().putLong("DailySeenDay", today()).apply();
		requestQuests();
	}

	public void addListener(QuestListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(QuestListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Whether a quest state has arrived since the app started.
	 */
	public synchronized boolean isLoaded() {
		return loaded;
	}

	public synchronized int getLevel() {
		return level;
	}

	public synchronized int getPoints() {
		return points;
	}

	/**
	 * The open quests; a quest's index is its slot.
	 */
	public synchronized List<Quest> getQuests() {
		return quests;
	}

	/**
	 * The completed quests, newest first.
	 */
	public synchronized List<Quest> getLog() {
		return log;
	}

	/**
	 * The levels, lowest first.
	 */
	public synchronized List<Level> getLevels() {
		return levels;
	}

	/**
	 * The quest in slot of the open quests, or of the log; null when there is none.
	 */
	public synchronized Quest getQuest(int slot, boolean fromLog) {
		List<Quest> list = fromLog ? log : quests;
		return slot >= 0 && slot < list.size() ? list.get(slot) : null;
	}

	/**
	 * The level that follows the current one, or null at the highest.
	 */
	public synchronized Level getNextLevel() {
		for (Level l : levels) {
			if (l.level > level) {
				return l;
			}
		}
		return null;
	}

	/**
	 * The current level, or null while the levels are unknown.
	 */
	public synchronized Level getCurrentLevel() {
		for (Level l : levels) {
			if (l.level == level) {
				return l;
			}
		}
		return null;
	}

	private static SharedPreferences prefs() {
		return KApplication.getInstance().getSharedPreferences("Quests", Context.MODE_PRIVATE);
	}

	/**
	 * The local day number (days since the epoch in the device's time zone).
	 */
	private static long today() {
		long now = System.currentTimeMillis();
		return (now + java.util.TimeZone.getDefault().getOffset(now)) / DateUtils.DAY_IN_MILLIS;
	}

	private static List<Quest> readQuests(ProtocolMessage message, String key) {
		List<Quest> list = new ArrayList<Quest>();
		for (Object entry : message.getList(key)) {
			list.add(new Quest((ProtocolMessage) entry));
		}
		return Collections.unmodifiableList(list);
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.singletonList(QUEST_STATE);
	}

	/**
	 * Takes a quest state, sets the badges it calls for and tells the listeners.
	 */
	@Override
	public void processReceived(ProtocolMessage message) {
		List<Level> newLevels = new ArrayList<Level>();
		for (Object entry : message.getList(KEY_LEVELS)) {
			newLevels.add(new Level((ProtocolMessage) entry));
		}
		boolean dailyOpen = false;
		synchronized (this) {
			level = message.getInt(KEY_LEVEL);
			points = message.getInt(KEY_POINTS);
			quests = readQuests(message, KEY_QUESTS);
			log = readQuests(message, KEY_LOG);
			levels = Collections.unmodifiableList(newLevels);
			loaded = true;
			for (Quest quest : quests) {
				dailyOpen |= quest.daily;
			}
		}
		boolean badgesChanged = false;
		if (!message.getList(KEY_COMPLETED).isEmpty()) {
			KApplication.getBadgeManager().addBadge(BadgeType.QUEST_QUESTS);
			badgesChanged = true;
		}
		if (dailyOpen && prefs().getLong("DailySeenDay", -1) != today()) {
			KApplication.getBadgeManager().addBadge(BadgeType.QUEST_DAILY_QUESTS);
			badgesChanged = true;
		}
		if (badgesChanged) {
			KApplication.getBadgeManager().save();
		}
		for (QuestListener listener : listeners) {
			listener.onQuestsChanged();
		}
	}
}
