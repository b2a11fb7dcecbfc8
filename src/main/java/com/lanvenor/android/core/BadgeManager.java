package com.lanvenor.android.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvenor.android.KApplication;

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
	}

	/**
	 * A newly registered account starts with the tutorial ahead of it.
	 */
	public void start() {
		tutorialFinished = false;
		save();
	}

	public void save() {
		prefs().edit().putBoolean("TutorialFinished", tutorialFinished).apply();
	}
}
