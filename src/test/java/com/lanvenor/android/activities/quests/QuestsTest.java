/*
 * Drives the quest screens under Robolectric, logged in through TestSession against TestApp's
 * server. The single test starts the overview and waits for its four rows. It then opens a details
 * screen and tracks an action through the quest manager so that one quest completes. Finally it
 * opens the log and level screens from the overview's buttons. Each step depends on the one
 * before: the log's two entries and the 70 points exist only after the tracked action, and
 * TestSession.next picks up the activity that the preceding click started.
 */
package com.lanvenor.android.activities.quests;

import static com.lanvenor.android.TestSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.TestApp;
import com.lanvenor.android.TestSession;
import com.lanvenor.android.core.BadgeManager.BadgeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Quests (job Q1): overview, details, level overview and log, from the stand-in's quest state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class QuestsTest {

	/**
	 * Reads a TextView's text by id from a whole activity. It throws ClassCastException if that id
	 * is another view type, and NullPointerException if it is missing.
	 */
	private static String text(android.app.Activity screen, int id) { return ((TextView) screen.findViewById(id)).getText().toString(); }

	/**
	 * Counts rows from zero in child-view order, so it reads the rows as laid out, not as the
	 * adapter holds them.
	 */
	private static String rowTitle(ViewGroup list, int row) { return text(list.getChildAt(row), R.id.quest_row_title); }

	/**
	 * Searches only below the given view, so it reads a row's own title instead of the first view
	 * on screen with that id.
	 */
	private static String text(android.view.View view, int id) { return ((TextView) view.findViewById(id)).getText().toString(); }

	@Test
	public void overviewDetailsLevelsAndLogFollowTheServerAndACompletedQuestSetsTheBadge() throws Exception {
		TestSession.login("Anna", "anna123"); // Anna has 50 points from "In the spotlight": level 2
		// Sets the badge first, so that the two assertions below show that opening the overview
		// clears both quest badges.
		KApplication.getBadgeManager().addBadge(BadgeType.QUEST_QUESTS);
		ActivityQuestsOverview overview = TestSession.start(ActivityQuestsOverview.class, new Intent());
		ViewGroup quests = overview.findViewById(R.id.quests_list);
		// The rows arrive from the server after start. Reading the level or points before the list
		// is filled would see unfilled text.
		await(() -> quests.getChildCount() == 4);
		assertEquals("Level 2", text(overview, R.id.quests_level));
		assertEquals("50 of 100 points to the next level", text(overview, R.id.quests_points));
		assertEquals("Macro box", rowTitle(quests, 0));
		assertFalse(KApplication.getBadgeManager().getBadges().contains(BadgeType.QUEST_QUESTS));
		assertFalse(KApplication.getBadgeManager().getBadges().contains(BadgeType.QUEST_DAILY_QUESTS));

		// Row 0 is "Macro box", so clicking row 1 opens a different quest's details.
		quests.getChildAt(1).performClick();
		ActivityQuestDetails details = TestSession.next(overview);
		assertEquals("Spotlight visitor", text(details, R.id.quest_details_title));
		assertEquals("Reward: 30 points", text(details, R.id.quest_details_reward));

		// Completing "Macro box" removes its row (4 to 3) and adds its reward: 50 + 20 = 70
		// points.
		KApplication.getInstance().getQuestManager().trackAction("androidMacroboxUsed"); // as the user actions do
		await(() -> quests.getChildCount() == 3);
		assertTrue(KApplication.getBadgeManager().getBadges().contains(BadgeType.QUEST_QUESTS));
		assertEquals("70 of 100 points to the next level", text(overview, R.id.quests_points));

		overview.findViewById(R.id.quests_button_log).performClick();
		ActivityQuestLog log = TestSession.next(overview);
		ViewGroup entries = log.findViewById(R.id.quest_list);
		// The log holds two entries: the quest that was already done at login and the one just
		// completed.
		assertEquals(2, entries.getChildCount());
		assertEquals("Macro box", rowTitle(entries, 0)); // newest first
		entries.getChildAt(1).performClick();
		assertEquals("In the spotlight", text(TestSession.next(log), R.id.quest_details_title));

		overview.findViewById(R.id.quests_button_levels).performClick();
		ViewGroup levels = TestSession.next(overview).findViewById(R.id.quest_list);
		// There are three level rows; row 1 is the level that starts at 40 points.
		assertEquals(3, levels.getChildCount());
		assertEquals("From 40 points: Quest smiley", text(levels.getChildAt(1), R.id.quest_level_points));
	}
}
