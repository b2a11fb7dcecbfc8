package com.lanvenor.android.activities.quests;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenor.android.R;

import java.util.List;

/**
 * The quest levels with the points each starts at and its reward; each level's bar shows how far
 * the user's points have come into it (full for the levels reached).
 */
public class QuestLevelOverviewFragment extends QuestFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setScreenName("QuestLevelOverview");
		return inflater.inflate(R.layout.fragment_quest_list, container, false);
	}

	@Override
	void show(View view) {
		List<QuestManager.Level> levels = manager().getLevels();
		int points = manager().getPoints();
		view.findViewById(R.id.quest_list_empty).setVisibility(View.GONE);
		LinearLayout list = (LinearLayout) view.findViewById(R.id.quest_list);
		list.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(view.getContext());
		for (int i = 0; i < levels.size(); i++) {
			QuestManager.Level level = levels.get(i);
			View row = inflater.inflate(R.layout.quest_level_row, list, false);
			((TextView) row.findViewById(R.id.quest_level_title)).setText(
					getString(R.string.quests_level).replace("$LEVEL", String.valueOf(level.level)));
			((TextView) row.findViewById(R.id.quest_level_points)).setText(getString(R.string.quest_level_points)
					.replace("$POINTS", String.valueOf(level.points)).replace("$REWARD", level.reward == null ? "" : level.reward));
			// a level is filled from its own start to the next level's start
			int end = i + 1 < levels.size() ? levels.get(i + 1).points : level.points;
			int percent;
			if (points >= end) {
				percent = 100;
			} else if (points < level.points) {
				percent = 0;
			} else {
				percent = (points - level.points) * 100 / Math.max(1, end - level.points);
			}
			((QuestRectProgressBar) row.findViewById(R.id.quest_level_progress)).setProgress(percent);
			list.addView(row);
		}
	}
}
