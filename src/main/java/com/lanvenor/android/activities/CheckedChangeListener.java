/*
 * While the admin call option is checked, shows its info view and keeps the dialog's OK button
 * disabled for 3000 ms; unchecking hides the info and enables OK at once.
 */
package com.lanvenor.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.lanvenor.android.R;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final View view;
    final Button button;
    /**
     * One runnable per listener, so removeCallbacks can cancel exactly the enable posted earlier.
     */
    private final Runnable enableButton = new EnableButtonRunnable(this);

    CheckedChangeListener(ActivityUser user, View view, Button button) {
        this.view = view;
        this.button = button;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            this.view.findViewById(R.id.admincall_info).setVisibility(View.VISIBLE);
            this.button.setEnabled(false);
            this.button.removeCallbacks(enableButton); // an earlier check's delay starts over
            this.button.postDelayed(enableButton, 3000);
        } else {
            // Unchecking enables at once; a delayed enable that is still pending just enables it
            // again.
            this.view.findViewById(R.id.admincall_info).setVisibility(View.GONE);
            this.button.setEnabled(true);
        }
    }
}
