/*
 * Shows the quest log by adding a QuestLogFragment under the tag "QUESTLOG" and enabling the up
 * button. A true ChangeRoot extra ends onCreate right after the layout is set, so then no fragment
 * is added and the menu is not invalidated.
 */
package com.lanvenor.android.activities.quests;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;

public class ActivityQuestLog extends BaseActivity {
	
	public ActivityQuestLog() {
		super("QuestLog");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.createWithLayout(savedInstanceState, R.layout.home_content_quests, getUserSettings().getScreenConfig());

        if (getIntent().getExtras() != null) {
        	Bundle extras = getIntent().getExtras();
        	// Returning early here skips the up button, the fragment and the menu invalidation.
        	if(extras.getBoolean("ChangeRoot", false)) {
        		return;
        	}
        }
        
        if(getSupportActionBar() != null) {
        	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        QuestLogFragment fragment = (QuestLogFragment) getSupportFragmentManager().findFragmentByTag("QUESTLOG");
        // A fragment restored under the tag after recreation is reused instead of being added
        // again.
        if(fragment == null) {
        	fragment = new QuestLogFragment();
        	
        	FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
            ftr.add(R.id.content_frame, fragment, "QUESTLOG");

            ftr.commit();
        }
        supportInvalidateOptionsMenu();
    }
}
