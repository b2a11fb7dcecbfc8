/*
 * Shows one quest in full, chosen by the fragment arguments "slot" and "isLog" through
 * QuestManager.getQuest. QuestFragment calls show on resume and on each new quest state, but only
 * while the quests are loaded.
 */
package com.lanvenor.android.activities.quests;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvenor.android.R;

/**
 * One quest: the one in argument "slot" of the open quests, or of the log with "isLog".
 */
public class QuestDetailsFragment extends QuestFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setScreenName("QuestDetails");
		return inflater.inflate(R.layout.fragment_quest_details, container, false);
	}

	/**
	 * The details page never forces a new request: on resume it asks the server only while no
	 * quest state has arrived yet.
	 */
	@Override
	boolean refreshOnResume() {
		return false;
	}

	@Override
	void show(View view) {
		Bundle args = getArguments();
		// Without arguments the slot falls back to 0 of the open quests.
		boolean log = args != null && args.getBoolean("isLog", false);
		QuestManager.Quest quest = manager().getQuest(args != null ? args.getInt("slot", 0) : 0, log);
		TextView title = (TextView) view.findViewById(R.id.quest_details_title);
		// A slot outside its list yields null. Then only the title stays, saying the quest wasn't
		// found, and the other fields are hidden.
		if (quest == null) {
			title.setText(R.string.quest_not_found);
			for (int id : new int[] {R.id.quest_details_progress, R.id.quest_details_state, R.id.quest_details_description,
					R.id.quest_details_reward, R.id.quest_details_daily}) {
				view.findViewById(id).setVisibility(View.GONE);
			}
			return;
		}
		title.setText(quest.title);
		((QuestCircleProgressBar) view.findViewById(R.id.quest_details_progress)).setProgress(quest.getPercent());
		((TextView) view.findViewById(R.id.quest_details_state)).setText(QuestsOverviewFragment.stateText(view.getContext(), quest));
		((TextView) view.findViewById(R.id.quest_details_description)).setText(quest.description);
		((TextView) view.findViewById(R.id.quest_details_reward)).setText(
				getString(R.string.quest_reward).replace("$POINTS", String.valueOf(quest.reward)));
		view.findViewById(R.id.quest_details_daily).setVisibility(quest.daily ? View.VISIBLE : View.GONE);
	}
}
