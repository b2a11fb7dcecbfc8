/*
 * Hosts the purchase screen as a single BuyLanvenorFragment in the shared container layout. It
 * also offers a static check on the current server configuration.
 */
package com.lanvenor.android.activities.buyknuddel;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.connection.ServerEnvironment.ServerConfig;
import com.lanvenor.android.connection.ServerEnvironment.ServerId;

public class ActivityBuyKnuddel extends BaseActivity {
	/**
	 * Returns true only when the current server config's id is DE, TESTSERVER or LOCALSERVER; any
	 * other id gives false.
	 */
	public static boolean isSpecialServer() {
		ServerConfig srv = ServerConfig.getCurrent();
		ServerId id = srv.getId();
		return id == ServerId.DE
				|| id == ServerId.TESTSERVER
				|| id == ServerId.LOCALSERVER;
	}

	public ActivityBuyKnuddel() {
		super("BuyLanvenor");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.createWithLayout(savedInstanceState, R.layout.activity_container, null);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The tag lookup stops a recreated activity from adding a second fragment on top of the
		// restored one.
		if (getSupportFragmentManager().findFragmentByTag("BUY_LANVENOR") == null) {
			final BuyLanvenorFragment fragment = new BuyLanvenorFragment();
			final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			trans.add(R.id.container, fragment, "BUY_LANVENOR");
			trans.commit();
		}

	}
}
