/*
 * Builds the overview from QuestManager: the level heading, a bar toward the next level, and one
 * row per open quest. The static questRow and stateText are also used by the log and details
 * pages, so the row layout and state wording are the same there. The buttons open the level and
 * log pages with the app's forward transition. The default refreshOnResume means each resume asks
 * the server for the state again.
 */
package com.lanvenor.android.activities.quests;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;

import java.util.List;

/**
 * The quest overview: the user's level with the progress to the next one, the open quests (a tap
 * opens one in ActivityQuestDetails by its slot) and the ways to the levels and the log.
 */
public class QuestsOverviewFragment extends QuestFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setScreenName("QuestsOverview");
		View view = inflater.inflate(R.layout.fragment_quests_overview, container, false);
		view.findViewById(R.id.quests_button_levels).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(new Intent(getActivity(), ActivityQuestLevelOverview.class));
			}
		});
		view.findViewById(R.id.quests_button_log).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(new Intent(getActivity(), ActivityQuestLog.class));
			}
		});
		return view;
	}

	/**
	 * Both buttons go through here so the forward transition follows each start.
	 */
	private void open(Intent intent) {
		startActivity(intent);
		BaseActivity.applyForwardTransition(getActivity());
	}

	@Override
	void show(View view) {
		QuestManager.Level next = manager().getNextLevel();
		QuestManager.Level current = manager().getCurrentLevel();
		int points = manager().getPoints();
		((TextView) view.findViewById(R.id.quests_level)).setText(
				getString(R.string.quests_level).replace("$LEVEL", String.valueOf(manager().getLevel())));
		QuestRectProgressBar levelProgress = (QuestRectProgressBar) view.findViewById(R.id.quests_level_progress);
		TextView pointsText = (TextView) view.findViewById(R.id.quests_points);
		// With no level above the current one, or no levels at all, the bar is full and the text
		// shows just the points.
		if (next == null) {
			levelProgress.setProgress(100);
			pointsText.setText(getString(R.string.quests_points_max).replace("$POINTS", String.valueOf(points)));
		} else {
			// The bar spans from the current level's start to the next level's start. For example,
			// current at 100, next at 250 and points 160 give (160-100)*100/150 = 40. An unknown
			// current level starts at 0. max(0, ...) keeps points below the start at 0, and max(1,
			// ...) avoids dividing by zero when both starts are equal.
			int from = current != null ? current.points : 0;
			levelProgress.setProgress(Math.max(0, (points - from) * 100 / Math.max(1, next.points - from)));
			pointsText.setText(getString(R.string.quests_points).replace("$POINTS", String.valueOf(points))
					.replace("$NEXT", String.valueOf(next.points)));
		}

		List<QuestManager.Quest> quests = manager().getQuests();
		TextView empty = (TextView) view.findViewById(R.id.quests_empty);
		empty.setText(R.string.quests_empty);
		empty.setVisibility(quests.isEmpty() ? View.VISIBLE : View.GONE);
		LinearLayout list = (LinearLayout) view.findViewById(R.id.quests_list);
		list.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(view.getContext());
		// The loop index is the quest's slot, the same index QuestManager.getQuest takes.
		for (int slot = 0; slot < quests.size(); slot++) {
			list.addView(questRow(inflater, list, quests.get(slot), slot, false));
		}
	}

	/**
	 * A row showing quest; a tap opens it in ActivityQuestDetails (slot of the open quests or of
	 * the log).
	 */
	static View questRow(LayoutInflater inflater, ViewGroup parent, QuestManager.Quest quest, final int slot, final boolean fromLog) {
		View row = inflater.inflate(R.layout.quest_row, parent, false);
		((QuestCircleProgressBar) row.findViewById(R.id.quest_row_progress)).setProgress(quest.getPercent());
		((TextView) row.findViewById(R.id.quest_row_title)).setText(quest.title);
		((TextView) row.findViewById(R.id.quest_row_state)).setText(stateText(row.getContext(), quest));
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// slot and fromLog are captured when the row is built, so a tap names the position
				// in the list as of the last show call.
				Intent intent = new Intent(v.getContext(), ActivityQuestDetails.class);
				intent.putExtra("Slot", slot);
				intent.putExtra("IsLog", fromLog);
				v.getContext().startActivity(intent);
			}
		});
		return row;
	}

	/**
	 * "progress / goal" for an open quest, the completion date for a logged one.
	 */
	static String stateText(android.content.Context context, QuestManager.Quest quest) {
		// A positive doneTime marks a logged quest; its date is formatted in the device's default
		// locale in medium style.
		if (quest.doneTime > 0) {
			return context.getString(R.string.quest_done).replace("$DATE",
					java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(new java.util.Date(quest.doneTime)));
		}
		return context.getString(R.string.quest_progress).replace("$PROGRESS", String.valueOf(quest.progress))
				.replace("$GOAL", String.valueOf(quest.goal));
	}
}
