package com.lanvenor.android.activities.shop.data;

import java.util.List;

/**
 * Groups a named list of smileys for the shop. The preview row count starts at 2 and can be
 * changed after construction. The list is stored as given, not copied.
 */
public class ShopCategory {
	public final String categoryName;
	public final List<SmileyInformation> smileys;
	
	private int displayRowsInPreview;
	
	public ShopCategory(String categoryName, List<SmileyInformation> smileys) {
		this.categoryName = categoryName;
		this.smileys = smileys;
		displayRowsInPreview = 2;
	}

	public int getDisplyRowsInPreviewCount() {
		return displayRowsInPreview;
	}
	
	public void setDisplayRowsInPreview(int rows) {
		displayRowsInPreview = rows;
	}
}
