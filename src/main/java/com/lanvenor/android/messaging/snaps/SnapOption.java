package com.lanvenor.android.messaging.snaps;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How a sent photo shows to its recipient: as a snap for a few seconds, or as a plain photo
 * ("Foto"). Passed between screens and services as a Serializable extra ("SnapType").
 */
public class SnapOption implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The options by their type names: "Snap3", "Snap10", "Snap60" and "Foto".
	 */
	public static final Map<String, SnapOption> options;

	static {
		Map<String, SnapOption> all = new LinkedHashMap<String, SnapOption>();
		for (SnapOption option : new SnapOption[] { new SnapOption("Snap3", 3, "Snap", true, "3"),
				new SnapOption("Snap10", 10, "Snap", true, "10"), new SnapOption("Snap60", 60, "Snap", true, "60"),
				new SnapOption("Foto", 0, "Foto", false, "") }) {
			all.put(option.type, option);
		}
		options = Collections.unmodifiableMap(all);
	}

	/**
	 * The type name, also the name on the wire.
	 */
	public final String type;
	/**
	 * How long the snap shows; 0 for a photo.
	 */
	public final int seconds;
	/**
	 * Tracking label; with hasSuffix, suffix is appended to it.
	 */
	public final String label;
	public final boolean hasSuffix;
	public final String suffix;

	private SnapOption(String type, int seconds, String label, boolean hasSuffix, String suffix) {
		this.type = type;
		this.seconds = seconds;
		this.label = label;
		this.hasSuffix = hasSuffix;
		this.suffix = suffix;
	}

	/**
	 * The snap that shows for seconds, or null if there is none of that length.
	 */
	public static SnapOption byDuration(int seconds) {
		for (SnapOption option : options.values()) {
			if (option.seconds == seconds && !option.type.equals("Foto")) {
				return option;
			}
		}
		return null;
	}
}
