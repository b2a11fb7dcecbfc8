/*
 * Runs the smiley shop as three pager tabs: shop at 0, my smileys at 1 and sales at 2. The tab
 * names used to restore a page in onCreate are the same ones written in onPageSelected and saved
 * in onSaveInstanceState. onCreate starts SmileyShopInformationManager updates, and onDestroy
 * stops them unless the activity was opened in ChangeRoot mode. The page listener notifies a
 * RefreshableFragment when its page is left and hides the keyboard on each selection.
 */
package com.lanvenor.android.activities.shop;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.common.view.SlidingTabLayout;
import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager;
import com.lanvenor.android.core.BadgeManager;
import com.lanvenor.android.util.FragmentUtils;

public class ActivitySmileyShop extends BaseActivity implements ViewPager.OnPageChangeListener {

	public enum ShopCurrency {Undefined, Euro, Knuddel};

	private ViewPager viewPager;
	private androidx.appcompat.app.ActionBar actionBar;
	
	private String currentTabName;
	/**
	 * Set when onCreate returned early, so onDestroy does not stop updates that were never
	 * started.
	 */
	private boolean changeRootMode = false;
	private boolean swipeEnabled = true;

    /**
     * Starts at -1, meaning no page has been selected yet; onPageSelected uses it to find the page
     * being left.
     */
    private int currentTabIndex = -1;

	public ActivitySmileyShop() {
		super("SmileyShop");
	}
	
	public boolean isSwipeEnabled() {
		return this.swipeEnabled;
	}

	public void showMySmileysTab() {
		viewPager.setCurrentItem(1, true);
	}

	public void showShopTab() {
		viewPager.setCurrentItem(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.createWithLayout(savedInstanceState, R.layout.activity_smiley_shop, null);
		
		if (getIntent().getExtras() != null) {
			// Returns before the pager and the update requests are set up; viewPager stays null
			// here.
			if (getIntent().getExtras().getBoolean("ChangeRoot", false)) {
				changeRootMode = true;
				return;
			}
		}
		
		SmileyShopInformationManager.getInstance().startRequestingUpdates();
		
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getResources().getString(R.string.Smiley_shop));
		}

		viewPager = (ViewPager) findViewById(R.id.pager);

		SmileyShopPagerAdapter adapter = new SmileyShopPagerAdapter(
				getSupportFragmentManager(), getApplicationContext());

		viewPager.setAdapter(adapter);

		SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		tabLayout.setOnPageChangeListener(this);

		tabLayout.setViewPager(viewPager);


		String action = null;
		if (getIntent().getStringExtra("ActivitySmileyShop.TAB") != null) {
			action = getIntent().getStringExtra("ActivitySmileyShop.TAB");
		}

		// The saved tab wins over the intent extra. The saved value can be null if no page was
		// ever selected; then action is null and the shop tab is shown.
		if (savedInstanceState != null && savedInstanceState.containsKey("tab")) {
			action = savedInstanceState.getString("tab");
		}

		// Example: "SmileyshopSales" selects page 2. Any other or missing name falls back to page
		// 0.
		if ("SmileyshopMySmileys".equals(action)) {
			viewPager.setCurrentItem(1);
		} else if ("SmileyshopSales".equals(action)) {
			viewPager.setCurrentItem(2);
		} else {
			viewPager.setCurrentItem(0);
		}

		// Adds the badge only once and saves it right away.
		if (!KApplication.getBadgeManager().getBadges().contains(BadgeManager.BadgeType.QUEST_SMILEY_MARKET)) {
			KApplication.getBadgeManager().addBadge(BadgeManager.BadgeType.QUEST_SMILEY_MARKET);
			KApplication.getBadgeManager().save();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (!changeRootMode) {
			SmileyShopInformationManager.getInstance().stopGettingUpdates();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// 0 = idle, the page has settled
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			swipeEnabled = true;
		} else {
			// While the pager moves, the fragment on the current item is told that its page is
			// being left.
			swipeEnabled = false;
			Fragment fragment = FragmentUtils.findPagerFragment(getSupportFragmentManager(),
					viewPager, viewPager.getCurrentItem());
			if (fragment != null && fragment instanceof RefreshableFragment) {
				((RefreshableFragment) fragment).onPageLeft();
			}
		}

		supportInvalidateOptionsMenu();
	}

	@Override
	public void onPageSelected(int position) {
        // currentTabIndex still holds the previous page here, so the page being left is notified
        // before the new index is stored at the end.
        Fragment fragment = FragmentUtils.findPagerFragment(getSupportFragmentManager(),
                viewPager, currentTabIndex);
        if (fragment != null && fragment instanceof RefreshableFragment) {
            ((RefreshableFragment) fragment).onPageLeft();
        }

		// Lokal merken, welche Page+Action gewählt wurde
		switch (position) {
		// Positions outside 0 to 2 leave currentTabName unchanged.
		case 0:
			currentTabName = "SmileyshopShop";
			break;
		case 1:
			currentTabName = "SmileyshopMySmileys";
			break;
		case 2:
			currentTabName = "SmileyshopSales";
			break;
		}
		// Fokus entfernen
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		View view = getCurrentFocus();
		// With no focused view, a fresh view stands in so that a window token can be requested
		// without a null dereference.
		if (view == null) {
			view = new View(this);
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        currentTabIndex = position;
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("tab", currentTabName);
	}
}
