package com.lanvenor.android.activities.shop.data;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;

import java.io.Serializable;

public class SmileyInformation implements Serializable, Comparable<SmileyInformation> {

	public final short id;
	public final String name;
	public final String series;
	public final String tags;
	public final String image;
	public final String featureName;
	public final byte rareness;

	/**
	 * Prices, sort index, trend, average, count and offer price can change after construction; the
	 * identity fields cannot.
	 */
	private int kPrice;
	private int cPrice;

	private short sortIndex;
	private byte trend;
	private int avgPrice;
	private int count;
	private int offerPrice;

	public SmileyInformation(short id, String name, String series, String tags, String image, String featureName,
			byte rareness, int kPrice, int cPrice, short sortIndex, byte trend, int avgPrice, int count, int offerPrice) {
		this.id = id;
		this.name = name;
		this.series = series;
		this.tags = tags;
		this.image = image;
		this.featureName = featureName;
		this.rareness = rareness;
		this.kPrice = kPrice;
		this.cPrice = cPrice;
		this.sortIndex = sortIndex;
		this.trend = trend;
		this.avgPrice = avgPrice;
		this.count = count;
		this.offerPrice = offerPrice;
	}

	/**
	 * Converts a cPrice in cents into a price from the play store (the supported prices of the play store).
	 * 
	 * @param price
	 *            The cPrice in cents
	 * @return The lowest available play store price that is equal to or higher than the given price, in cents. If the
	 *         price is above all available prices, then an invalid price (-1) is returned.
	 */
	private int convertCPriceToPlayStorePrice(int price) {

		int[] prices = KApplication.getFeedbackData().getPlayStorePrices();

		int playStorePrice = -1;

		// Picks the smallest listed price at or above the given one, whatever the array order.
		// Example: prices {99, 199, 299} with 150 give 199, with 199 give 199 and with 350 give
		// -1. An empty array always gives -1.
		for (int priceCent : prices) {
			// Use the price, if it is at least the given cPrice and lower than the other candidates
			if (priceCent >= price && (playStorePrice == -1 || playStorePrice > priceCent)) {
				playStorePrice = priceCent;
			}
		}

		return playStorePrice;
	}

	public int getAvgPrice() {
		return avgPrice;
	}

	public int getCount() {
		return count;
	}

	public String getFeatureName() {
		return featureName;
	}

	public short getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		if (id == SmileyShopInformationManager.TAUSCHSMILEY_ID) {
			return KApplication.getInstance().getResources().getString(R.string.SmileySinglePopup_SpecialID_ID4400);
		} else {
			return name;
		}
	}

	public int getOfferPrice() {
		return offerPrice;
	}

	public byte getRareness() {
		return rareness;
	}

	public String getSeries() {
		return series;
	}

	public short getSortIndex() {
		return sortIndex;
	}

	public String getTags() {
		return tags;
	}

	public byte getTrend() {
		return trend;
	}

	/**
	 * Returns the price which depends on the play store.
	 * 
	 * When the value can be directly supported by the play store, then it returns this value. Otherwise it returns
	 * the next higher available price in the current play store. If there is no such price, it returns the given
	 * cPrice value.
	 * 
	 * @return The play store compatible price, or the cPrice if none fits
	 */
	public int getcPrice() {
		int playStorePrice = convertCPriceToPlayStorePrice(cPrice);

		// Falls back to the stored cPrice when no store price is high enough. A negative marker
		// cPrice (-1 not for sale, -3, -4) is returned as it is.
		return playStorePrice == -1 || cPrice < 0 ? cPrice : playStorePrice;
	}

	public int getkPrice() {
		return kPrice;
	}

	public boolean hasFeature() {
		return !featureName.equals(".");
	}

	/**
	 * kPrice doubles as a marker: values -4 and -7 set these flags, so setKPrice can change them.
	 */
	public boolean isUnreleasedSmiley() {
		return kPrice == -4;
	}

	public boolean isUntradableSmiley() {
		return kPrice == -7;
	}

	public void setAvgPrice(int avgPrice) {
		this.avgPrice = avgPrice;
	}

	public void setCPrice(int cPrice) {
		this.cPrice = cPrice;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setKPrice(int kPrice) {
		this.kPrice = kPrice;
	}

	public void setOfferPrice(int offerPrice) {
		this.offerPrice = offerPrice;
	}

	public void setSortIndex(short sortIndex) {
		this.sortIndex = sortIndex;
	}

	public void setTrend(byte trend) {
		this.trend = trend;
	}

	@Override
	public int compareTo(SmileyInformation another) {
		// Both sortIndex values are shorts widened to int, so the difference cannot overflow.
		// Smaller indexes sort first.
		return this.getSortIndex() - another.getSortIndex();
	}
}
