/*
 * Hosts one hotspot, passed as the "hotSpot" extra, and switches the main_content container
 * between a detail fragment tagged "HotSpotView" and a nicklist fragment tagged
 * "SingleHotSpotNicklist". currentFragmentTag records which one is showing and is saved and
 * restored, so recreation reuses or rebuilds that same fragment. Back and Up from the nicklist
 * return to the detail view. Category colours are computed once in onCreate and passed to each new
 * fragment as arguments. After login the hotspot is reloaded and the title, subtitle and detail
 * fragment are refreshed on the main thread, while onStart and onStop start and stop updates for
 * the hotspot's id.
 */
package com.lanvenor.android.geohotspots;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.BaseFragment;
import com.lanvenor.android.geohotspots.model.GeoLocation;
import com.lanvenor.android.geohotspots.model.HotSpot;
import com.lanvenor.android.smileybox.SmileyBox;
import com.lanvenor.android.util.ColorUtil;
import com.lanvenor.android.util.ScreenUtils;

import java.io.Serializable;

public class ActivitySingleHotSpot extends BaseActivity {

	private HotSpot hotSpot;
	private String currentFragmentTag;
	
	private int bgColor;
	private int bgColorLight;
	private int txtColor;
	
	
	static {
		// Runs once when the class loads, before any instance, so vector drawables from resources
		// work in every instance.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	public ActivitySingleHotSpot() {
		super("SingleHotSpot");
	}
	
	/**
	 * Luma is r*0.299 + g*0.587 + b*0.114 scaled to 0..1, and a colour counts as dark when 1 -
	 * luma is at least 0.5. Pure red gives luma 0.299, so 0.701 means dark. Grey 128 gives luma
	 * 0.502, so 0.498 means light.
	 */
	public static boolean isDarkColor(int color) {
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		
        double bright = ( r * 0.299 + g *  0.587 + b * 0.114)/255;
        bright = 1 - bright;
        
        if(bright < 0.5) {
        	return false;
        }else {
        	return true;
        }
	}
	
	/**
	 * Fills $COUNT and then $DISTANCE in the usercount string; 12 users at distance 3 give "12"
	 * and "3km". Because && binds tighter than ||, the distance is unknown when lastLocation is
	 * null or both coordinates are below -500, as with the -1000 placeholder.
	 */
	public static void updateActionBarTitle(HotSpot hotSpot, BaseActivity activity ) {

		// Distance will be set to "unknown" if no last location is given.
		
		String userCountText = KApplication.getStringById(R.string.hotspot_view_text_usercount).replace("$COUNT", hotSpot.userCount +"");
		
		GeoLocation lastLocation = HotSpotManager.lastLocation;
		String distance;
		if( lastLocation == null || lastLocation.getLatitude() < -500 && lastLocation.getLongitude() < -500 ) {
				
			distance = KApplication.getStringById(R.string.hotspot_view_text_distance_unknown);
		} else {
			
			distance = hotSpot.distanceTo(HotSpotManager.lastLocation) + "km";
		}
		
		String txt = userCountText.replace("$DISTANCE", distance);

		ActionBar bar = activity.getSupportActionBar();
		if( bar == null )
			return;

		// From Lollipop on, the subtitle is plain text. Older versions wrap it in HTML whose font
		// size comes from a dimension, with white text on a dark category colour and black
		// otherwise.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			bar.setSubtitle(txt);
			return;
		}
		// Pre-Lollipop: size and colour the subtitle via HTML
		int subTitleSize = activity.getResources().getDimensionPixelSize(R.dimen.actionbarsize_subtitle);
		if (isDarkColor(HotSpotManager.getCategoryColor(hotSpot.category))) {
			bar.setSubtitle(Html.fromHtml("<font size='" + subTitleSize + "'color='#FFFFFF'>" + txt + "</font>"));
		}
		else {
			bar.setSubtitle(Html.fromHtml("<font size='" + subTitleSize + "'color='black'>" + txt + "</font>"));
		}
		
		
	}

	@Override
	public void connectionLoggedIn() {
		super.connectionLoggedIn();
		
		// The callback's result is posted to the main handler because it replaces hotSpot and
		// touches views. Only a detail fragment that is currently showing gets the new data; the
		// nicklist is not updated.
		HotSpotManager.loadHotSpot(hotSpot.id, 100, new HotSpotManager.HotSpotCallback() {

			@Override
			public void onHotSpotLoaded(final HotSpot loaded) {
				KApplication.getInstance().getMainHandler().post(new Runnable() {

					@Override
					public void run() {
						
						hotSpot = loaded;
						setTitle(loaded.name);
						updateActionBarTitle(loaded, ActivitySingleHotSpot.this );

						if( "HotSpotView".equals(currentFragmentTag) ) {
							HotSpotViewFragment frag = (HotSpotViewFragment) getSupportFragmentManager().findFragmentByTag("HotSpotView");
							if( frag != null)
								frag.updateHotSpot(loaded);
						}
					}
				});
			}
		}, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.createWithLayout(savedInstanceState, R.layout.activity_hotspot, getUserSettings().getScreenConfig());
		
		Serializable serial = getIntent().getSerializableExtra("hotSpot");
		// Without the extra the activity closes before any field is set.
		if (serial == null) {
			finish();
			return;
		}
		hotSpot = (HotSpot) serial;

		bgColor = HotSpotManager.getCategoryColor(hotSpot.category);
		bgColorLight = ColorUtil.lighten(bgColor, 1.25f);
		txtColor = HotSpotManager.getCategoryTextColor(hotSpot.category);

		int titleColor = 0;
		// Title text is white on a dark category colour and black on a light one.
		if ( isDarkColor(bgColor) == true ){
			titleColor = getResources().getColor(R.color.white);
		}else{
			titleColor = getResources().getColor(R.color.black);
		}
		

		Toolbar toolbar = (Toolbar) findViewById(R.id.halloToolbarCase);		
		toolbar.setBackgroundColor(bgColor);
		toolbar.setTitleTextColor(titleColor);
		setSupportActionBar(toolbar);
		
		ActionBar bar = getSupportActionBar();
		// Restores the fragment shown before recreation; a fresh start opens the detail view.
		if( savedInstanceState != null && savedInstanceState.getString("LastFragment", null) != null ) {
			
			currentFragmentTag = savedInstanceState.getString("LastFragment");
		} else {
			
			currentFragmentTag = "HotSpotView";
		}

		setTitle("");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			bar.hide();
		}
		
		FragmentManager fm = getSupportFragmentManager();
		// Running pending transactions first lets findFragmentByTag see fragments the manager
		// restored, so a fragment is added only when none exists and is never added twice.
		fm.executePendingTransactions();
		BaseFragment base = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
		if(base == null) {
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			if( currentFragmentTag.equals("HotSpotView")) {

				base = new HotSpotViewFragment();
			} else
				base = new NicklistFragment();
			Bundle args = new Bundle();
			args.putInt("bgColor", bgColor);
			args.putInt("bgColorLight", bgColorLight);
			args.putInt("txtColor", txtColor);
			args.putSerializable("hotspot", hotSpot);
			base.setArguments(args);
			// Later lookups by "HotSpotView" or "SingleHotSpotNicklist" only succeed if
			// getFragmentTag returns that same tag.
			t.add(R.id.main_content, base, base.getFragmentTag());
			t.commit();
		}
		
		if( currentFragmentTag.equals("SingleHotSpotNicklist") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP ) {
			
			getSupportActionBar().hide();
		}
	}
	
	/**
	 * Compact mode applies when the content view is shorter than 66% of the root height; with a
	 * 1920 px root the threshold is 1267.2, so content 1000 px high, for example with a keyboard
	 * open, is compact. Before layout both heights are 0, and 0 > 0 is false.
	 */
	public void adjustSmileyBox(SmileyBox smileyBox) {
		
		View mainContainer = findViewById(R.id.main_layout);
		if(mainContainer == null)
			return;
		
		float soft = mainContainer.getRootView().getMeasuredHeight() * 0.66f;
		
		float main = ScreenUtils.findContentView(mainContainer).getMeasuredHeight();
		
		boolean compact = soft > main;
		
		
		if(smileyBox != null) {
			smileyBox.setCompact(compact);
			
			// Height is recalculated only in portrait or on large screens.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || ScreenUtils.isLargeScreen(getResources().getConfiguration()))
				smileyBox.updateHeight();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			
			// Up is handled here only on the nicklist; otherwise break hands it to the superclass.
			if( !"SingleHotSpotNicklist".equals(currentFragmentTag ))
				break;
			showHotSpotView();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {

		// From the nicklist, back returns to the detail view. On the detail view, the fragment can
		// consume back first, for example by returning true from consumeBackPress.
		if( "SingleHotSpotNicklist".equals(currentFragmentTag) ) {

			showHotSpotView();
		} else if ("HotSpotView".equals(currentFragmentTag)) {
			
			HotSpotViewFragment frag = (HotSpotViewFragment)getSupportFragmentManager().findFragmentByTag("HotSpotView");
			if(frag != null) {
				if(frag.consumeBackPress()) return;
			}
			
			super.onBackPressed();
		} else
			super.onBackPressed();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		// Read back in onCreate to choose which fragment to restore.
		outState.putString("LastFragment", currentFragmentTag);
		
		super.onSaveInstanceState(outState);
	}

	public void showNicklistView() {
		
		hideKeyboard();
		// The tag is set before the transaction so that back, Up and the login refresh see the
		// nicklist as current.
		currentFragmentTag = "SingleHotSpotNicklist";
		
		FragmentManager fm = getSupportFragmentManager();
		fm.executePendingTransactions();
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();

		NicklistFragment fragment = (NicklistFragment) getSupportFragmentManager().findFragmentByTag("SingleHotSpotNicklist");
		// Reuses a fragment still held under the tag; a new one gets the same colour and hotspot
		// arguments as in onCreate.
		if (fragment == null) {

			fragment  = new NicklistFragment();
			Bundle args = new Bundle();
			args.putSerializable("hotspot", hotSpot);
			args.putInt("bgColor", bgColor);
			args.putInt("bgColorLight", bgColorLight);
			args.putInt("txtColor", txtColor);
			fragment.setArguments(args);
		}

		
		t.setCustomAnimations(R.anim.in_up, R.anim.fade_out);
		t.replace(R.id.main_content, fragment, "SingleHotSpotNicklist");
		
		t.commit();
		if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP ) {
			
			getSupportActionBar().hide();
		}
	}

	public void showHotSpotView() {
		
		currentFragmentTag = "HotSpotView";
		FragmentManager fm = getSupportFragmentManager();
		fm.executePendingTransactions();
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();

		HotSpotViewFragment fragment = (HotSpotViewFragment) getSupportFragmentManager().findFragmentByTag("HotSpotView");
		if (fragment == null) {

			fragment  = new HotSpotViewFragment();
			Bundle args = new Bundle();
			args.putInt("hCategory", hotSpot.category);
			args.putInt("bgColor", bgColor);
			args.putInt("bgColorLight", bgColorLight);
			args.putInt("txtColor", txtColor);
			args.putSerializable("hotspot", hotSpot);
			fragment.setArguments(args);
		}
		
		t.setCustomAnimations(R.anim.in_down, R.anim.out_down);
		t.replace(R.id.main_content, fragment, "HotSpotView");
		
		t.commit();
		
		// On versions up to Lollipop, the toolbar is reapplied and the bar shown again after
		// showNicklistView hid it; here the title colour is txtColor, not the white or black
		// picked in onCreate.
		if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP ) {
			Toolbar toolbar = (Toolbar) findViewById(R.id.halloToolbarCase);
			toolbar.setBackgroundColor(bgColor);
			toolbar.setTitleTextColor(txtColor);
			setSupportActionBar(toolbar);
			
			getSupportActionBar().show();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Updates run only while the activity is visible; onStop stops them for the same id.
		HotSpotManager.startUpdates(hotSpot.id);
	}

	@Override
	protected void onStop() {
		super.onStop();
		HotSpotManager.stopUpdates(hotSpot.id);
	}
}
