/*
 * Shows the detail view of one smiley. An intent carries the smiley id, the calling category and
 * optionally the id of the smiley it was opened from. onCreate adds the first
 * SmileyDetailFragment. showSmileyInStack then swaps in further smileys on the back stack.
 * Fragments are cached per smiley id in smileyFragments so that a smiley shown again reuses its
 * fragment.
 */
package com.lanvenor.android.activities.shop;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class ActivitySingleSmiley extends BaseActivity {

	/**
	 * One fragment per smiley id, held only for this activity instance; entries are never removed
	 * here.
	 */
	private Map<Short, SmileyDetailFragment> smileyFragments = new HashMap<Short, SmileyDetailFragment>();
	
	/**
	 * The tracking event fires when the intent is built, whether or not it is ever started.
	 */
	public static Intent createSingleSmileyIntent(short smileyId, String callingCategory) {
    	Intent intent = new Intent(KApplication.getInstance(), ActivitySingleSmiley.class);
    	intent.putExtra("SmileyID", smileyId);
    	intent.putExtra("CallingCategory", callingCategory);
    	KApplication.getEventTracker().trackEvent("User-Function", "SmileymarketWatchDetailsCategory", callingCategory, 1, false);
		return intent;
	}
	
	/**
	 * Adds the id of the smiley the user came from; when this extra is absent, onCreate reads -1.
	 */
	public static Intent createSingleSmileyIntentWithCaller(short smileyId, short callingSmileyId, String callingCategory) {
		Intent result = createSingleSmileyIntent(smileyId, callingCategory);
		result.putExtra("callingSmiley", callingSmileyId);
		return result;
	}
	
	public ActivitySingleSmiley() {
		super("SingleSmiley");
	}
	
	public enum SmileyScreenMode{ BUY_SMILEY, SHOW_SMILEY, SHOW_SMILEY_SLOT, SHOW_UNTRADABLE_SMILEY, UNRELEASED_SMILEY, SELL_SMILEY}

	/**
	 * Up finishes the whole activity instead of popping the smiley back stack.
	 */
	@Override
	protected boolean handlesUpNavigation() {
		finish();
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.createWithLayout(savedInstanceState, R.layout.fragment_container, null);
		
		Intent intent = getIntent();
		if (intent != null) {
			// Defaults: smiley id 0, no calling smiley (-1), and an empty category when the extra
			// is missing.
			short smileyId = intent.getShortExtra("SmileyID", (short) 0);
			short callingSmiley = intent.getShortExtra("callingSmiley", (short) -1);
			
			String callingCategory = ""; 
			if (intent.hasExtra("CallingCategory")) {
				callingCategory = intent.getStringExtra("CallingCategory");
			}
			
			showSmileyFragment(smileyId, callingSmiley, callingCategory);
		} else {
			finish();
		}
	}
	
	private void showSmileyFragment(short smileyId, short callingSmiley, String callingCategory) {
		SmileyDetailFragment fragment = (SmileyDetailFragment) getSupportFragmentManager().findFragmentByTag(SmileyDetailFragment.TAG);
		// Skips everything when a fragment with this tag is already added, for example one
		// restored after recreation.
		if (fragment == null || !fragment.isAdded()) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			// Fragment erzeugen
			if (fragment == null) {
				fragment = smileyFragments.get(smileyId);
				if (fragment == null) {
					fragment = new SmileyDetailFragment();
					smileyFragments.put(smileyId, fragment);
				}
			}

			fragment.setHostActivity(this);
			
			// Parameter setzten
			Bundle args = new Bundle();
			args.putShort("SmileyID", smileyId);
			args.putShort("callingSmiley", callingSmiley);
			args.putString("CallingCategory", callingCategory);
			fragment.setArguments(args);

			transaction.add(R.id.content,
					fragment, SmileyDetailFragment.TAG);
			transaction.commit();
		}
	}
	  
	public void showSmileyInStack(short smileyId, short callingSmiley, String callingCategory) {
		// Reuse a cached fragment for this smiley if there is one
		SmileyDetailFragment fragment = smileyFragments.get(smileyId);
		Bundle arguments = new Bundle();
		if (fragment == null) {
			// New fragment, create and store it
			fragment = new SmileyDetailFragment();
			smileyFragments.put(smileyId, fragment);
			fragment.setArguments(arguments);
		} else {
			// Clear current state
			arguments = fragment.getArguments();
			fragment.reset();
		}
		
		fragment.setHostActivity(this);
		// Set new arguments and commit
		arguments.putShort("SmileyID", smileyId);
		arguments.putShort("callingSmiley", callingSmiley);
		arguments.putString("CallingCategory", callingCategory);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.content,
				fragment, SmileyDetailFragment.TAG);
		// Adding to the back stack lets Back return to the previously shown smiley, while Up still
		// finishes the activity.
		transaction.addToBackStack(null);
		transaction.commit();
		KApplication.getEventTracker().trackEvent("User-Function", "SmileymarketWatchDetailsCategory", callingCategory, 1, false);
	}
}
