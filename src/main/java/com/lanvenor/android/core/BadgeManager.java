package com.lanvenor.android.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvenor.android.KApplication;

import java.util.ArrayList;

/**
 * Keeps the user's progress hints (badges and the tutorial state) across app starts, in prefs
 * "Badges".
 */
public class BadgeManager {

	private final KApplication app;

	/**
	 * False until the user has gone through the tutorial.
	 */
	public boolean tutorialFinished = true;
	/**
	 * True once the user decided in FotoMeet whether to be shown (for this app run).
	 */
	public boolean questionRevealed;

	/**
	 * A hint on a feature the user has yet to look at.
	 */
	public enum BadgeType {
		QUEST_FOTOMEET, QUEST_QUESTS, QUEST_DAILY_QUESTS, QUEST_SMILEY_MARKET
	}

	private final ArrayList<BadgeType> badges = new ArrayList<BadgeType>();

	public BadgeManager(KApplication app) {
		this.app = app;
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("Badges", Context.MODE_PRIVATE);
	}

	/**
	 * Loads the stored state; called once the application is set up.
	 */
	public void init() {
		tutorialFinished = prefs().getBoolean("TutorialFinished", true);
		badges.clear();
		for (BadgeType badge : BadgeType.values()) {
			if (prefs().getBoolean("Badge." + badge.name(), false)) {
				badges.add(badge);
			}
		}
	}

	/**
	 * The badges shown now (a copy).
	 */
	public synchronized ArrayList<BadgeType> getBadges() {
		return new ArrayList<BadgeType>(badges);
	}

	public synchronized void addBadge(BadgeType badge) {
		if (!badges.contains(badge)) {
			badges.add(badge);
		}
	}

	public synchronized void clearBadge(BadgeType badge) {
		badges.remove(badge);
	}

	/**
	 * A newly registered account starts with the tutorial ahead of it.
	 */
	public void start() {
		tutorialFinished = false;
		save();
	}

	public synchronized void save() {
		SharedPreferences.Editor editor = prefs().edit().putBoolean("TutorialFinished", tutorialFinished);
		for (BadgeType badge : BadgeType.values()) {
			editor.putBoolean("Badge." + badge.name(), badges.contains(badge));
		}
		editor.apply();
	}

	/**
	 * The options' switch for the daily Spotlight reward, kept in prefs "Badges".
	 */
	public void setDailyRewardEnabled(boolean enabled) {
		prefs().edit().putBoolean("DailyRewardEnabled", enabled).apply();
	}
}
