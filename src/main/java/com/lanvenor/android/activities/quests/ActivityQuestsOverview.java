/*
 * Shows the quests overview in a QuestsOverviewFragment under the tag "QUESTSOVERVIEW" and clears
 * the quest badges kept by the badge manager. A true ChangeRoot extra ends onCreate right after
 * the layout is set, so then no fragment is added and no badge is touched. The quest manager is
 * told that the overview was shown between clearing the daily badge and deciding whether to save.
 */
package com.lanvenor.android.activities.quests;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.core.BadgeManager.BadgeType;

public class ActivityQuestsOverview extends BaseActivity {
	
	public ActivityQuestsOverview() {
		super("QuestsOverview");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.createWithLayout(savedInstanceState, R.layout.quests_overview_page, getUserSettings().getScreenConfig());

        if (getIntent().getExtras() != null) {
        	Bundle extras = getIntent().getExtras();
        	// Returning early also leaves both quest badges untouched.
        	if(extras.getBoolean("ChangeRoot", false)) {
        		return;
        	}
        }
        
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
        	actionBar.setDisplayHomeAsUpEnabled(true);
        }
        
        QuestsOverviewFragment fragment = (QuestsOverviewFragment) getSupportFragmentManager().findFragmentByTag("QUESTSOVERVIEW");
        if(fragment == null) {
        	fragment = new QuestsOverviewFragment();
        	
        	FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
            ftr.add(R.id.content_frame, fragment, "QUESTSOVERVIEW");

            ftr.commit();
        }
        
        // The badge is cleared and saved only when present, so no save happens if nothing changed.
        if((KApplication.getBadgeManager().getBadges().contains(BadgeType.QUEST_QUESTS))) {
        	KApplication.getBadgeManager().clearBadge(BadgeType.QUEST_QUESTS);
        	KApplication.getBadgeManager().save();
        }
        
        // The daily badge is cleared unconditionally before onOverviewShown runs.
        KApplication.getBadgeManager().clearBadge(BadgeType.QUEST_DAILY_QUESTS);
        KApplication.getInstance().getQuestManager().onOverviewShown();
        // This check runs after onOverviewShown, so a save happens only if the daily badge is in
        // the set at that point, despite the clear just before.
        if((KApplication.getBadgeManager().getBadges().contains(BadgeType.QUEST_DAILY_QUESTS))) {
        	KApplication.getBadgeManager().save();
        }
        supportInvalidateOptionsMenu();
    }
}
