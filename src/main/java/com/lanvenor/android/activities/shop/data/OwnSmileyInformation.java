package com.lanvenor.android.activities.shop.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * Serializable value for an owned smiley: id, kPrice, active flag and count. equals matches on all
 * four fields and hashCode hashes the same four, so equal objects give equal hashes. Any other
 * type, including null, is never equal.
 */
public class OwnSmileyInformation implements Serializable {

	public final short id;
	public final int kPrice;
	public final boolean active;
	public final int count;

	public OwnSmileyInformation(short id, int kPrice, boolean active, int count) {
		this.id = id;
		this.kPrice = kPrice;
		this.active = active;
		this.count = count;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof OwnSmileyInformation) {
			OwnSmileyInformation data = (OwnSmileyInformation) object;

			if (data.id == id && data.kPrice == kPrice && data.active == active && data.count == count) {
				return true;
			}
		}

		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, kPrice, active, count);
	}
}
