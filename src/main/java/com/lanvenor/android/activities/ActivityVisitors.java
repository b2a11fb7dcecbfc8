/*
 * Hosts the visitors screen, a VisitorsFragment in the visitors layout. After the connection logs
 * in, it sends a request to the server and shows a progress bar. Each creation that gets past the
 * ChangeRoot check also records a quest action.
 */
package com.lanvenor.android.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.visitors.VisitorsFragment;

public class ActivityVisitors extends BaseActivity {

	public ActivityVisitors() {
		super("Visitors");
	}

	@Override
	public void connectionLoggedIn() {
		super.connectionLoggedIn();
		// This is sent on every login callback, with the value 20 under its only key.
		ProtocolMessage msg = getConnection().createMessage("+HqRE");
		msg.putInt("Pu7WPA", 20);
		getConnection().send(msg);

		// The view change is posted to the main handler, so it runs on the UI thread whichever
		// thread delivers the login callback. The null check tolerates a layout that has no
		// progress container.
		getMainHandler().post(new Runnable() {
			public void run() {
				View progress = findViewById(R.id.progressbar_container);
				if(progress !=null) {
					progress.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.createWithLayout(savedInstanceState, R.layout.activity_visitors, getUserSettings().getScreenConfig());
		// This is the same ChangeRoot early exit as the other container screens: the layout is
		// set, but no fragment is added and no quest action is tracked.
		if (getIntent().getExtras()!=null && getIntent().getExtras().getBoolean("ChangeRoot", false)) {
			return;
		}
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		if (getSupportFragmentManager().findFragmentByTag("VISITORS") == null) {
			final VisitorsFragment visFragment = new VisitorsFragment();
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			trans.add(R.id.container, visFragment, "VISITORS");
			trans.commit();
		}

		KApplication.getInstance().getQuestManager().trackAction("androidVisitorsUsed");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.visitors_options, menu);
		return true;
	}


}
