package com.lanvenor.android.activities.quests;

import android.view.View;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.activities.BaseFragment;

/**
 * A page of the quest screens: it follows QuestManager while resumed, asks for the quests on
 * resume, and shows them once they are loaded.
 */
abstract class QuestFragment extends BaseFragment implements QuestManager.QuestListener {

	static QuestManager manager() {
		return KApplication.getInstance().getQuestManager();
	}

	/**
	 * Whether resuming asks the server again even when the quests are loaded.
	 */
	boolean refreshOnResume() {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		manager().addListener(this);
		onQuestsChanged();
		if (refreshOnResume() || !manager().isLoaded()) {
			manager().requestQuests();
		}
	}

	@Override
	public void onPause() {
		manager().removeListener(this);
		super.onPause();
	}

	@Override
	public void onQuestsChanged() {
		View view = getView();
		if (view != null && manager().isLoaded()) {
			show(view);
		}
	}

	/**
	 * Fills view from the loaded quests.
	 */
	abstract void show(View view);
}
