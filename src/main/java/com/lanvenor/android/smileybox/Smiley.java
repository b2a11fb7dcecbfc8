/*
 * Holds one smiley's name, replacement text, image, amount and favorite flag as a serializable
 * value whose equality and hash depend only on the replacement text, so two instances with the
 * same replacement count as the same smiley in sets and maps.
 */
package com.lanvenor.android.smileybox;

import java.io.Serializable;

public class Smiley implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name, replacement, image;
	private boolean favorite;
	private int amount;

	public Smiley(String name, String replacement, String image, int amount, boolean favorite) {
		super();
		this.name = name;
		this.replacement = replacement;
		this.image = image;
		this.amount = amount;
		this.favorite = favorite;
	}

	@Override
	public boolean equals(Object o) {
		// Only the replacement text is compared, and name, image, amount and favorite are ignored,
		// which keeps equals consistent with hashCode below.
		if (o instanceof Smiley)
			return ((Smiley) o).getReplacement().equals(replacement);
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return replacement != null ? replacement.hashCode() : 0;
	}

	public int getAmount() {
		return amount;
	}

	public String getImage() {
		return image;
	}

	public CharSequence getName() {
		return name;
	}

	public CharSequence getReplacement() {
		return replacement;
	}

	public boolean isFavorite() {
		return favorite;
	}

}
