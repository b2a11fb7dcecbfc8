package com.lanvenor.android.activities.profile;

import androidx.annotation.DrawableRes;

import com.lanvenor.android.R;
import com.lanvenor.android.util.CollectionUtils;

/**
 * How far a user's profile is verified (the trust state the server sends under "oFBwvA"). A
 * visible state shows its icon on the profile's web-view menu item.
 */
public enum StatusState implements CollectionUtils.ProtocolEnum {
	NO_DATA("Rz3mQA", false, 0),
	TRUSTED("gT7vKB", true, R.drawable.status_trusted),
	VERY_TRUSTED("u2Lp!A", true, R.drawable.status_very_trusted);

	private final String protocolName;
	public final boolean visible;
	@DrawableRes
	public final int iconRes;

	StatusState(String protocolName, boolean visible, @DrawableRes int iconRes) {
		this.protocolName = protocolName;
		this.visible = visible;
		this.iconRes = iconRes;
	}

	@Override
	public String getProtocolEnumType() {
		return protocolName;
	}
}
