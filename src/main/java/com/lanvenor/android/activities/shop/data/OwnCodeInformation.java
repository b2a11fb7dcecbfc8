/*
 * Represents a registered code as a my-smileys entry with id -1 and a tag string made of TAGS plus
 * the series name. count becomes countAll, and on sale and inactive are 0. getCodeTags returns the
 * parts of TAGS followed by seriesName.
 */
package com.lanvenor.android.activities.shop.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OwnCodeInformation extends MySmileysInformation {

	public static final String TAGS = "code, registrierter";
	public final int codeId;
	public final String seriesName;
	public final long releaseDate;

	public OwnCodeInformation(int codeId, int count, String seriesName, long releaseDate) {
		super(count, 0, 0,
				new SmileyInformation((short) -1, null, null, TAGS + "," + seriesName, null, null, (byte) 0, 0, 0,
						(short) 0, (byte) 0, 0, 0, 0));

		this.codeId = codeId;
		this.seriesName = seriesName;
		this.releaseDate = releaseDate;
	}

	public List<String> getCodeTags() {
		// Splitting at "," keeps the space before the second part, so the list is "code", "
		// registrierter", then seriesName.
		String[] split = TAGS.split(",");
		List<String> list = new ArrayList<String>();
		Collections.addAll(list, split);
		
		list.add(seriesName);
		
		return list;
	}
}
