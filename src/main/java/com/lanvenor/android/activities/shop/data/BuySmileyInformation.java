package com.lanvenor.android.activities.shop.data;

import java.io.Serializable;

/**
 * Serializable record of a smiley's id, kPrice and active flag, each set once in the constructor.
 */
public class BuySmileyInformation implements Serializable {

	private final short id;
	private final int kPrice;
	private final boolean active;

	public BuySmileyInformation(short id, int kPrice, boolean active) {
		this.id = id;
		this.kPrice = kPrice;
		this.active = active;
	}
}
