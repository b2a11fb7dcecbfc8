package com.lanvenor.android.activities.shop.data;

import java.io.Serializable;

/**
 * Serializable description of one smiley feature: its name, a description, a numeric cooldown with
 * a readable form of it, and whether the feature is available on mobile. Every field is set once
 * in the constructor.
 */
public class SmileyFeature implements Serializable {
	public final String name;
	public final String description;
	public final long cooldown;
	public final String cooldownHumanReadable;
	public final boolean isMobileAvailable;
	
	public SmileyFeature(String name, String description, long cooldown, String cooldownHumanReadable,
			boolean isMobileAvailable) {
		super();
		this.name = name;
		this.description = description;
		this.cooldown = cooldown;
		this.cooldownHumanReadable = cooldownHumanReadable;
		this.isMobileAvailable = isMobileAvailable;
	}
}
