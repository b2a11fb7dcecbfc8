/*
 * Ends the signed-in session and sends the user back to the login screen. onCreate hides the
 * action bar, shows its layout, registers itself as the current activity, disconnects the
 * connection manager and logs the shop data out, then calls openStartupActivity right away.
 * onAdClosed runs the same navigation step.
 */
package com.lanvenor.android.interstitial;

import android.content.Intent;
import android.os.Bundle;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.Startup;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.ads.AdCache;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager;

public class ActivityLogoutInterstitial extends BaseActivity implements AdCache.AdListener {

    public ActivityLogoutInterstitial() {
        super("LogoutInterstitial");
    }

    public void openStartupActivity() {
        Intent startupIntent = new Intent(ActivityLogoutInterstitial.this, Startup.getLoginActivityClass());
        // CLEAR_TOP removes any activities that sit above an existing login activity in the task,
        // so the user cannot go back into screens from the old session.
        startupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The login screen has to read exactly the key "WasLogout" to see that it was reached
        // through this path.
        startupIntent.putExtra("WasLogout", true);
        ActivityLogoutInterstitial.this.startActivity(startupIntent);
        // Finishing keeps this interstitial out of the back stack.
        ActivityLogoutInterstitial.this.finish();
    }

    @Override
    public void onAdClosed() {
        openStartupActivity();
    }

    @Override
    public void onCreate(Bundle savedinstancestate) {
        super.onCreate(savedinstancestate);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_interstitial_logout);
        KApplication.getInstance().setCurrentActivity(this);
        // The old session ends here: the next login goes out on a new connection, and the shop
        // drops this user's data.
        KApplication.getInstance().getConnectionManager().disconnect();
        SmileyShopInformationManager.getInstance(false).logout();
        // Navigation does not wait for onAdClosed: it starts as soon as the session has been torn
        // down.
        openStartupActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
