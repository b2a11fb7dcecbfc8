/*
 * Shows the quest level overview by adding a QuestLevelOverviewFragment under the tag
 * "QUESTLEVELOVERVIEW" and enabling the up button. A true ChangeRoot extra ends onCreate right
 * after the layout is set, so then neither happens and the menu is not invalidated.
 */
package com.lanvenor.android.activities.quests;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;

public class ActivityQuestLevelOverview extends BaseActivity {
	
	public ActivityQuestLevelOverview() {
		super("QuestLevelOverview");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.createWithLayout(savedInstanceState, R.layout.home_content_quests, getUserSettings().getScreenConfig());

        if (getIntent().getExtras() != null) {
        	Bundle extras = getIntent().getExtras();
        	// With ChangeRoot set, the activity keeps only its base layout and adds no content.
        	if(extras.getBoolean("ChangeRoot", false)) {
        		return;
        	}
        }
        
        if(getSupportActionBar() != null) {
        	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        QuestLevelOverviewFragment fragment = (QuestLevelOverviewFragment) getSupportFragmentManager().findFragmentByTag("QUESTLEVELOVERVIEW");
        // The tag lookup finds a fragment restored after recreation, which prevents adding a
        // second one.
        if(fragment == null) {
        	fragment = new QuestLevelOverviewFragment();
        	
        	FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
            ftr.add(R.id.content_frame, fragment, "QUESTLEVELOVERVIEW");

            ftr.commit();
        }
        // Rebuilds the options menu once the content is in place.
        supportInvalidateOptionsMenu();
    }
}
