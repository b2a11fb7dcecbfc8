/*
 * Lists the completed quests from QuestManager.getLog and rebuilds the rows on each show call that
 * QuestFragment makes while the quests are loaded. It keeps the default refreshOnResume, so each
 * resume asks the server anew.
 */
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
 * The quest log: the completed quests, newest first; a tap opens one in ActivityQuestDetails.
 */
public class QuestLogFragment extends QuestFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setScreenName("QuestLog");
		return inflater.inflate(R.layout.fragment_quest_list, container, false);
	}

	@Override
	void show(View view) {
		List<QuestManager.Quest> log = manager().getLog();
		TextView empty = (TextView) view.findViewById(R.id.quest_list_empty);
		empty.setText(R.string.quests_log_empty);
		empty.setVisibility(log.isEmpty() ? View.VISIBLE : View.GONE);
		LinearLayout list = (LinearLayout) view.findViewById(R.id.quest_list);
		list.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(view.getContext());
		// Each row carries its index as slot with fromLog true, so the tap names a position in the
		// log rather than in the open quests.
		for (int slot = 0; slot < log.size(); slot++) {
			list.addView(QuestsOverviewFragment.questRow(inflater, list, log.get(slot), slot, true));
		}
	}
}
