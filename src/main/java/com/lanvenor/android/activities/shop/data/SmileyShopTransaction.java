/*
 * Tracks one buy of a smiley while it is in progress. The transaction id and smiley id are fixed
 * at creation. Both prices, the trade smiley, the buy phase and the buy type can be changed
 * through setters as the buy advances. Phase and type start at Nothing, and tradeSmiley starts at
 * 0 until it is set.
 */
package com.lanvenor.android.activities.shop.data;

import com.lanvenor.android.activities.shop.BuyState;

/**
 * Represents an ongoing buy transaction of a smiley.
 */
public class SmileyShopTransaction {
	
	public final long id; //id to identify the transaction
	
	public final short smileyID;
	
	private short tradeSmiley = 0;
	
	private BuyState.BuyPhase buyPhase = BuyState.BuyPhase.Nothing;
	private BuyState.BuyType buyType = BuyState.BuyType.Nothing;
	
	private int kPrice;
	private int cPrice;

	public SmileyShopTransaction(long id, short smileyID, int kPrice, int cPrice) {
		this.id = id;
		this.smileyID = smileyID;
		this.kPrice = kPrice;
		this.cPrice = cPrice;
	}

	public BuyState.BuyPhase getBuyPhase() {
		return buyPhase;
	}

	public BuyState.BuyType getBuyType() {
		return buyType;
	}

	public int getCPrice() {
		return cPrice;
	}

	public int getKPrice() {
		return kPrice;
	}

	public short getTradeSmiley() {
		return tradeSmiley;
	}

	public void setBuyPhase(BuyState.BuyPhase buyPhase) {
		this.buyPhase = buyPhase;
	}

	public void setBuyType(BuyState.BuyType buyType) {
		this.buyType = buyType;
	}

	public void setCPrice(int cPrice) {
		this.cPrice = cPrice;
	}

	public void setKPrice(int kPrice) {
		this.kPrice = kPrice;
	}

	public void setTradeSmiley(short tradeSmiley) {
		this.tradeSmiley = tradeSmiley;
	}
	
}
