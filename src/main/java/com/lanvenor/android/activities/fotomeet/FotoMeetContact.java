package com.lanvenor.android.activities.fotomeet;

import com.lanvenor.android.data.UserEntry;

/**
 * A user in the FotoMeet contact grid, and whether it is marked in the selection mode.
 */
public class FotoMeetContact {

	public final UserEntry user;
	public boolean selected;

	public FotoMeetContact(UserEntry user) {
		this.user = user;
	}
}
