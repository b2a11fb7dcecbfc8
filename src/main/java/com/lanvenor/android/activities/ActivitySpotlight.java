/*
 * Hosts the spotlight screen. It builds the shared container layout through BaseActivity, adds one
 * SpotlightFragment to it and supplies the spotlight options menu.
 */
package com.lanvenor.android.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.R;
import com.lanvenor.android.spotlight.SpotlightFragment;

public class ActivitySpotlight extends BaseActivity {

	public ActivitySpotlight() {
		super("Spotlight");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.createWithLayout(savedInstanceState, R.layout.activity_container, null);
		// When launched with the ChangeRoot extra, the activity stops once the layout is set up,
		// so it neither configures the up arrow nor adds a fragment.
		if (getIntent().getExtras()!=null && getIntent().getExtras().getBoolean("ChangeRoot", false)) {
			return;
		}
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The tag lookup stops a recreated activity, whose fragment the framework restores, from
		// adding a second copy.
		if (getSupportFragmentManager().findFragmentByTag("SPOTLIGHT") == null) {
			final SpotlightFragment spotlightFragment = new SpotlightFragment();
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			trans.add(R.id.container, spotlightFragment, "SPOTLIGHT");
			trans.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.spotlight_options, menu);
		return true;
	}


}
