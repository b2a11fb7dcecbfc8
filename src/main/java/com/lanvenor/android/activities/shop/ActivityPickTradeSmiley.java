/*
 * Shows the user's own smileys in selection mode for one trade. The static builder puts the
 * transaction id into the intent. onCreate reads it back and passes it, together with the
 * selection flag, to a MySmileysFragment as arguments.
 */
package com.lanvenor.android.activities.shop;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;

public class ActivityPickTradeSmiley extends BaseActivity {

	public ActivityPickTradeSmiley() {
		super(null);
	}

	/**
	 * The intent is built against the application instance, so it does not depend on any
	 * activity's context.
	 */
	public static Intent createPickTradeSmileyIntent(long transactionId) {
    	Intent intent = new Intent(KApplication.getInstance(), ActivityPickTradeSmiley.class);
    	intent.putExtra("TransactionID", transactionId);
		
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.createWithLayout(savedInstanceState, R.layout.fragment_container, null);
		
		setTitle(R.string.Smileys_Caption);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		// A missing extra gives transaction id 0.
		showSmileyPicker(getIntent().getLongExtra("TransactionID", 0));
	}
	
	private void showSmileyPicker(long transactionId) {
		// The fragment is looked up by tag, so an instance the fragment manager restored after
		// recreation is not added a second time.
		MySmileysFragment fragment = (MySmileysFragment) getSupportFragmentManager().findFragmentByTag("SmileyshopMySmileys");
		if (fragment == null || !fragment.isAdded()) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			// Fragment erzeugen
			if (fragment == null) {
				fragment = new MySmileysFragment();
			}

			// Parameter setzten
			Bundle args = new Bundle();
			args.putBoolean("selection", true);
			args.putLong("TransactionID", transactionId);
			fragment.setArguments(args);

			transaction.add(R.id.content, fragment, "SmileyshopMySmileys");
			transaction.commit();
		}
	}
}
