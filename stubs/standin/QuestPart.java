// Stand-in for the chat server (not the real one, which can't be had here): its quests.
package standin;

import com.lanvenor.android.activities.quests.QuestManager;
import com.lanvenor.android.connection.ProtocolMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in chat server's part (not the real server) for quests: the quests (each counts one
 * kind of action the app reports, up to a goal, and gives points), the levels the points reach,
 * and per account (lowercased nick) the progress of each quest and the log of completed ones.
 * Start data records quest, questlevel, questdone. A daily quest is open again the day after it
 * was completed; another quest is done once.
 */
public class QuestPart {

	/**
	 * A quest: the action it counts (as the app names it, e.g. "androidMacroboxUsed").
	 */
	public static class Quest {
		public final long id;
		public final String title, description, action;
		public final int goal, reward;
		public final boolean daily;

		Quest(long id, String title, String description, String action, int goal, int reward, boolean daily) {
			this.id = id;
			this.title = title;
			this.description = description;
			this.action = action;
			this.goal = goal;
			this.reward = reward;
			this.daily = daily;
		}
	}

	/**
	 * A completed quest of one account, and when.
	 */
	public static class Done {
		public final Quest quest;
		public final long time;

		Done(Quest quest, long time) {
			this.quest = quest;
			this.time = time;
		}
	}

	/**
	 * One account's quests: progress by quest id, and the log (oldest first).
	 */
	public static class UserQuests {
		public final Map<Long, Integer> progress = new ConcurrentHashMap<>();
		public final List<Done> log = new CopyOnWriteArrayList<>();

		int points() {
			int points = 0;
			for (Done done : log) {
				points += done.quest.reward;
			}
			return points;
		}
	}

	private static final long DAY_MS = 86400000L;

	public final List<Quest> quests = new CopyOnWriteArrayList<>();
	/**
	 * The levels as {level, points it starts at}, lowest first, with their rewards.
	 */
	public final List<int[]> levels = new CopyOnWriteArrayList<>();
	public final List<String> levelRewards = new CopyOnWriteArrayList<>();
	public final Map<String, UserQuests> users = new ConcurrentHashMap<>();

	QuestPart() {
	}

	/**
	 * quest|id|title|description|action|goal|reward points|"daily" or empty;
	 * questlevel|level|points it starts at|reward; questdone|nick|quest id|days ago.
	 */
	boolean startData(String[] f) {
		switch (f[0]) {
			case "quest":
				quests.add(new Quest(Long.parseLong(f[1]), f[2], f[3], f[4], Integer.parseInt(f[5]), Integer.parseInt(f[6]),
						f[7].equals("daily")));
				return true;
			case "questlevel":
				levels.add(new int[] {Integer.parseInt(f[1]), Integer.parseInt(f[2])});
				levelRewards.add(f[3]);
				return true;
			case "questdone":
				user(f[1]).log.add(new Done(quest(Long.parseLong(f[2])), System.currentTimeMillis() - Long.parseLong(f[3]) * DAY_MS));
				return true;
			default:
				return false;
		}
	}

	private UserQuests user(String nick) {
		return users.computeIfAbsent(nick.toLowerCase(), k -> new UserQuests());
	}

	private Quest quest(long id) {
		for (Quest quest : quests) {
			if (quest.id == id) {
				return quest;
			}
		}
		throw new IllegalArgumentException("no quest " + id);
	}

	private static long day(long time) {
		return time / DAY_MS;
	}

	/**
	 * Whether quest is open for user: never done, or (daily) not done today.
	 */
	private static boolean isOpen(UserQuests user, Quest quest) {
		for (Done done : user.log) {
			if (done.quest == quest && (!quest.daily || day(done.time) == day(System.currentTimeMillis()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * QuestManager.REQUEST_QUESTS: the state; QuestManager.QUEST_ACTION: the action counts, and
	 * the new state follows when a quest counts it.
	 */
	void handle(ChatServer.Session session, ProtocolMessage message) {
		if (session.account == null) {
			return;
		}
		UserQuests user = user(session.account.nick);
		List<String> completed = new ArrayList<>();
		if (message.isType(QuestManager.QUEST_ACTION)) {
			// a reported action: each open quest counting it advances; one reaching its goal is done
			String action = message.getString(QuestManager.KEY_ACTION);
			for (Quest quest : quests) {
				if (quest.action.equals(action) && isOpen(user, quest)) {
					int progress = user.progress.getOrDefault(quest.id, 0) + 1;
					if (progress >= quest.goal) {
						user.progress.remove(quest.id);
						user.log.add(new Done(quest, System.currentTimeMillis()));
						completed.add(quest.title);
					} else {
						user.progress.put(quest.id, progress);
					}
				}
			}
			if (completed.isEmpty() && !counts(action)) {
				return; // an action no quest counts changes nothing
			}
		}
		session.send(state(user, completed));
	}

	private boolean counts(String action) {
		for (Quest quest : quests) {
			if (quest.action.equals(action)) {
				return true;
			}
		}
		return false;
	}

	private static ProtocolMessage questMessage(Quest quest, int progress, long doneTime) {
		ProtocolMessage m = new ProtocolMessage(QuestManager.KEY_QUESTS)
				.putLong(QuestManager.KEY_ID, quest.id)
				.putString(QuestManager.KEY_TITLE, quest.title)
				.putString(QuestManager.KEY_DESCRIPTION, quest.description)
				.putInt(QuestManager.KEY_PROGRESS, progress)
				.putInt(QuestManager.KEY_GOAL, quest.goal)
				.putInt(QuestManager.KEY_REWARD, quest.reward)
				.putBoolean(QuestManager.KEY_DAILY, quest.daily);
		if (doneTime > 0) {
			m.putLong(QuestManager.KEY_DONE_TIME, doneTime);
		}
		return m;
	}

	/**
	 * The account's quest state; completed: the titles of the quests the last action completed.
	 */
	private ProtocolMessage state(UserQuests user, List<String> completed) {
		int points = user.points();
		int level = 0;
		for (int[] l : levels) {
			if (points >= l[1]) {
				level = l[0];
			}
		}
		ProtocolMessage state = new ProtocolMessage(QuestManager.QUEST_STATE)
				.putInt(QuestManager.KEY_LEVEL, level)
				.putInt(QuestManager.KEY_POINTS, points);
		for (Quest quest : quests) {
			if (isOpen(user, quest)) {
				state.add(QuestManager.KEY_QUESTS, questMessage(quest, user.progress.getOrDefault(quest.id, 0), 0));
			}
		}
		for (int i = user.log.size() - 1; i >= 0; i--) {
			Done done = user.log.get(i);
			state.add(QuestManager.KEY_LOG, questMessage(done.quest, done.quest.goal, done.time));
		}
		for (int i = 0; i < levels.size(); i++) {
			state.add(QuestManager.KEY_LEVELS, new ProtocolMessage(QuestManager.KEY_LEVELS)
					.putInt(QuestManager.KEY_LEVEL, levels.get(i)[0])
					.putInt(QuestManager.KEY_POINTS, levels.get(i)[1])
					.putString(QuestManager.KEY_LEVEL_REWARD, levelRewards.get(i)));
		}
		for (String title : completed) {
			state.add(QuestManager.KEY_COMPLETED, title);
		}
		return state;
	}
}
