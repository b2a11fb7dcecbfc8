/*
 * An activity whose protected constructor passes null to the BaseActivity constructor and adds
 * nothing more.
 */
package com.lanvenor.android.activities.hotspot;

import com.lanvenor.android.activities.BaseActivity;

public class HotSpotMainActivity extends BaseActivity {

    protected HotSpotMainActivity() {
        super(null);
    }
}
