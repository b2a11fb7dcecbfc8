/*
 * Shows one whole smiley category, named by the intent's "CategoryName" extra, in a
 * SmileyCategoryFragment. The same name is also used as the action-bar title.
 */
package com.lanvenor.android.activities.shop;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;

public class ActivitySmileyShopCategory extends BaseActivity {

	private String categoryName;
	
	public ActivitySmileyShopCategory() {
		super("SmileyShopCategory");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.createWithLayout(savedInstanceState, R.layout.activity_smiley_shop_category, null);
		
		Intent intent = getIntent();
		// A missing extra leaves the name null, and that null is passed on to both the title and
		// the fragment.
		categoryName = intent.getStringExtra("CategoryName");

		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(categoryName);
		}
		
		showCategoryFragment(categoryName);
	}
	
	private void showCategoryFragment(String categoryName) {
		// The lookup by the "SmileyshopShop" tag keeps a restored fragment from being added twice;
		// the "isWholeCategory" flag is set for the fragment's own use.
		SmileyCategoryFragment fragment = (SmileyCategoryFragment) getSupportFragmentManager().findFragmentByTag("SmileyshopShop");
		if(fragment == null || fragment.isAdded() == false) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			//Fragment erzeugen
			if(fragment == null) {
				fragment = new SmileyCategoryFragment();
			}
			
			//Parameter setzten
			Bundle args = new Bundle();
			args.putBoolean("isWholeCategory", true);
			args.putString("CategoryName", categoryName);
			fragment.setArguments(args);

			transaction.add(R.id.content, fragment, "SmileyshopShop");
			transaction.commit();
		}
	}
}
