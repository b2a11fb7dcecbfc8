/*
 * Shows a screen with a checkbox, a toggle button and an OK button. The checkbox and the toggle
 * both flip the single "Active" flag kept in the private "GA" preferences, pass the new value to
 * the event tracker and redisplay it. OK closes the screen.
 */
package com.lanvenor.android.activities.legalinfo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;

/**
 * This Activity show legal information and the user-opt-in for the
 * analytics tracker.
 */
public class ActivityLegalInfo extends BaseActivity {

    public ActivityLegalInfo() {
        super("LegalInfo");
    }

    @Override
    protected boolean shouldShowOptionsMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_legal_info);

        SharedPreferences prefGA = getApplicationContext().getSharedPreferences("GA", MODE_PRIVATE);

        CheckBox checkboxActive = (CheckBox) findViewById(R.id.checkboxActive);
        checkboxActive.setOnClickListener(new ActiveToggleListener());
        // An unset flag reads as true, the same default the toggle listener uses, so the box
        // starts checked until the user first turns it off.
        checkboxActive.setChecked(prefGA.getBoolean("Active", true));

        Button buttonToggle = (Button) findViewById(R.id.buttonToggleActive);
        buttonToggle.setOnClickListener(new ActiveToggleListener());
        findViewById(R.id.buttonOK).setOnClickListener(new FinishClickListener());

    }

    private class ActiveToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            SharedPreferences prefGA = getApplicationContext().getSharedPreferences("GA", MODE_PRIVATE);
            // The new state is derived from the stored flag, not from the clicked view, so a
            // checkbox click and a button click behave alike. For example, stored true gives
            // false, which is saved, sent to the tracker and shown.
            boolean newState = !prefGA.getBoolean("Active", true);
            prefGA.edit().putBoolean("Active", newState).apply();
            KApplication.getEventTracker().setEnabled(newState);
            // the checkbox shows the stored value, whichever of the two was clicked
            ((CheckBox) findViewById(R.id.checkboxActive)).setChecked(newState);
        }
    }

    private class FinishClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
