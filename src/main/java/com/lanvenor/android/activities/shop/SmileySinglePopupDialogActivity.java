/*
 * Hosts a SmileyDetailFragment for one smiley in a window sized like a popup. createIntent builds
 * the starting intent with the smiley id and records a tracking event for the category it was
 * opened from. onCreate sizes the window, reads the id back and adds the fragment with popup
 * arguments, unless a fragment with the same tag is already attached.
 */
package com.lanvenor.android.activities.shop;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;

public class SmileySinglePopupDialogActivity extends FragmentActivity {

	/**
	 * The tracking event is sent here, when the intent is built, not when the activity starts.
	 */
	public static Intent createIntent(short smileyID, String category){
		Intent intent = new Intent(KApplication.getInstance(), SmileySinglePopupDialogActivity.class);
        intent.putExtra("SmileyID", smileyID);
		
		KApplication.getEventTracker().trackEvent("User-Function", "SmileymarketWatchDetailsCategory",
		        category, 1L, false);
		
		return intent;
	}

	private void showSmileyFragment(short smileyID, short smileyForPurchase) {
		SmileyDetailFragment fragmentSmileyDetail = (SmileyDetailFragment) getSupportFragmentManager()
				.findFragmentByTag(SmileyDetailFragment.TAG);

		// A fragment already attached under the tag is left as it is, so a repeated onCreate does
		// not add a second copy.
		if (fragmentSmileyDetail == null || fragmentSmileyDetail.isAdded() == false) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			if (fragmentSmileyDetail == null) {
				fragmentSmileyDetail = new SmileyDetailFragment();
			}

			Bundle fragArgs = new Bundle();
			fragArgs.putShort("SmileyID", smileyID);
			// onCreate always passes -1 as callingSmiley.
			fragArgs.putShort("callingSmiley", smileyForPurchase);
			fragArgs.putBoolean("popupDialog", true);
			fragmentSmileyDetail.setArguments(fragArgs);

			fragmentTransaction.add(R.id.top_smiley_fragment_container, fragmentSmileyDetail,
					SmileyDetailFragment.TAG);
			fragmentTransaction.commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smiley_detail_layout);

		// Set dialog size dynamically
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

		// Width is 90% of the shorter screen side; height is 80% of the screen height, capped at
		// 450 dp. For example, a 1080x1920 px screen at density 3 gives a width of 972 px and a
		// height of min(1536, 1350) = 1350 px.
		layoutParams.width = (int) (Math.min(screenWidth, screenHeight) * 0.9f);
		layoutParams.height = (int) Math.min(screenHeight * 0.8f, 450 * metrics.density); // max 450 dp
		getWindow().setAttributes(layoutParams);

		Intent intent = getIntent();
		if (intent != null) {

			// A missing SmileyID extra gives 0.
			showSmileyFragment(intent.getShortExtra("SmileyID", (short) 0), (short) -1);

		} else {
			finish();
		}
	}
}
