/*
 * Shows a single quest's details in a QuestDetailsFragment added under the tag "QUESTSDETAILS",
 * built from the Slot and IsLog extras. A true ChangeRoot extra ends onCreate right after the
 * layout is set, so then no fragment is added and the up button is not enabled.
 */
package com.lanvenor.android.activities.quests;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;

public class ActivityQuestDetails extends BaseActivity {

	public ActivityQuestDetails() {
		super("QuestDetails");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.createWithLayout(savedInstanceState, R.layout.home_content_quests, getUserSettings().getScreenConfig());

        // Defaults used when the intent has no extras: slot 0 and not a log entry.
        boolean log = false;
        int slot = 0;
        if (getIntent().getExtras() != null) {
        	Bundle extras = getIntent().getExtras();
        	// Returning early here also skips supportInvalidateOptionsMenu at the end.
        	if(extras.getBoolean("ChangeRoot", false)) {
        		return;
        	}
        	
        	slot = getIntent().getExtras().getInt("Slot", 0);
        	// The intent keys "Slot" and "IsLog" are passed on to the fragment as "slot" and
        	// "isLog".
        	log = getIntent().getExtras().getBoolean("IsLog", false);
        }
        
        if(getSupportActionBar() != null) {
        	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        QuestDetailsFragment fragment = (QuestDetailsFragment) getSupportFragmentManager().findFragmentByTag("QUESTSDETAILS");
        // A fragment restored under the tag keeps its original arguments, so new extras are
        // ignored on recreation.
        if(fragment == null) {
        	fragment = new QuestDetailsFragment();
        	
        	Bundle arguments = new Bundle();
        	arguments.putBoolean("isLog", log);
        	arguments.putInt("slot", slot);
        	fragment.setArguments(arguments);
        	
        	FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
            ftr.add(R.id.content_frame, fragment, "QUESTSDETAILS");

            ftr.commit();
        }
        supportInvalidateOptionsMenu();
    }
}
