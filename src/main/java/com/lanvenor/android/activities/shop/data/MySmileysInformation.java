package com.lanvenor.android.activities.shop.data;

/**
 * Wraps an existing SmileyInformation and adds owned counts: all, on sale and inactive. The super
 * constructor copies the delegate's final fields and sets prices, sort index, trend, count and
 * offer price to zero. Every getter and setter shown is overridden to go to the delegate, so reads
 * and writes reach the wrapped object and those zeros in this instance are never used by them.
 * compareTo likewise compares through the delegate.
 */
public class MySmileysInformation extends SmileyInformation {
	
	public final int countAll;
	public final int countOnSale;
	public final int countInactive;
	
	/**
	 * The wrapped object is shared with whoever passed it in; the setters here change it.
	 */
	private SmileyInformation delegate;

	public MySmileysInformation(int countAll, int countOnSale, int countInactive, SmileyInformation delegate) {
		// The public final fields read directly on this instance are these copies; the private
		// mutable ones stay zero.
		super(delegate.id, delegate.name, delegate.series, delegate.tags, delegate.image, delegate.featureName,
				delegate.rareness, 0, 0, (short) 0, (byte) 0, 0, 0, 0);
		
		this.countAll = countAll;
		this.countOnSale = countOnSale;
		this.countInactive = countInactive;
		
		this.delegate = delegate;
	}

	@Override
	public int getAvgPrice() {
		return delegate.getAvgPrice();
	}

	@Override
	public int getCount() {
		// Returns the delegate's count, not countAll.
		return delegate.getCount();
	}

	@Override
	public String getFeatureName() {
		return delegate.getFeatureName();
	}

	@Override
	public short getId() {
		return delegate.getId();
	}

	@Override
	public String getImage() {
		return delegate.getImage();
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

	@Override
	public int getOfferPrice() {
		return delegate.getOfferPrice();
	}

	@Override
	public byte getRareness() {
		return delegate.getRareness();
	}

	@Override
	public String getSeries() {
		return delegate.getSeries();
	}

	@Override
	public short getSortIndex() {
		return delegate.getSortIndex();
	}

	@Override
	public String getTags() {
		return delegate.getTags();
	}

	@Override
	public byte getTrend() {
		return delegate.getTrend();
	}

	@Override
	public int getcPrice() {
		return delegate.getcPrice();
	}

	@Override
	public int getkPrice() {
		return delegate.getkPrice();
	}

	@Override
	public boolean hasFeature() {
		return delegate.hasFeature();
	}

	@Override
	public boolean isUnreleasedSmiley() {
		return delegate.isUnreleasedSmiley();
	}

	@Override
	public boolean isUntradableSmiley() {
		return delegate.isUntradableSmiley();
	}

	@Override
	public void setAvgPrice(int avgPrice) {
		delegate.setAvgPrice(avgPrice);
	}

	@Override
	public void setCPrice(int cPrice) {
		delegate.setCPrice(cPrice);
	}

	@Override
	public void setCount(int count) {
		delegate.setCount(count);
	}

	@Override
	public void setKPrice(int kPrice) {
		delegate.setKPrice(kPrice);
	}

	@Override
	public void setOfferPrice(int offerPrice) {
		delegate.setOfferPrice(offerPrice);
	}

	@Override
	public void setSortIndex(short sortIndex) {
		delegate.setSortIndex(sortIndex);
	}

	@Override
	public void setTrend(byte trend) {
		delegate.setTrend(trend);
	}

	/**
	 * Compares the delegate's sort index with another's. Because getSortIndex is overridden too,
	 * two wrappers are ordered by their delegates.
	 */
	@Override
	public int compareTo(SmileyInformation another) {
		return delegate.compareTo(another);
	}
}
