/*
 * Shows a dialog-styled activity with four check boxes that choose which smileys the my-smileys
 * list shows: tradable, untradable, on sale and registered codes. onCreate reads the stored
 * choices from the "SmileyFilters" preferences and copies them into both the boolean fields and
 * the boxes. Done compares the boxes with those fields. Only when at least one differs does it
 * write all four back, add a ChangedSettings extra and send a tracking event; either way it
 * finishes with RESULT_OK. Cancel, or a touch outside the window, finishes with RESULT_CANCELED
 * and saves nothing.
 */
package com.lanvenor.android.activities.shop;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;

/**
 * A Dialog for smiley settings in the my smileys view. User can decide which smileys they see.
 */
public class MySmileySmileyFilterDialog extends Activity {

    /**
     * Values as loaded in onCreate; ApplyClickListener compares the boxes against them to decide
     * whether anything changed.
     */
    boolean tradable;
    boolean untradable;
    boolean onSale;
    private boolean regCodes;

    CheckBox tradableCheckBox;
    CheckBox untradableCheckBox;
    CheckBox onSaleCheckBox;
    private CheckBox regCodesCheckBox;

    /**
     * On Touch outside the Dialog, close it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        Rect rect = new Rect();
        getWindow().getDecorView().getHitRect(rect);

        // Only ACTION_DOWN outside the decor view's hit rectangle closes the dialog; moves and ups
        // outside do not. The event is still passed to super after finish().
        if (rect.contains((int) ev.getX(), (int) ev.getY()) == false && ev.getAction() == MotionEvent.ACTION_DOWN) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_smiley_filter_dialog);

        setTitle(getString(R.string.MySmileys_SmileySettings_Title));

        tradableCheckBox = (CheckBox) findViewById(R.id.checkboxTradable);
        untradableCheckBox = (CheckBox) findViewById(R.id.checkboxUntradable);
        onSaleCheckBox = (CheckBox) findViewById(R.id.checkboxOnSale);
        regCodesCheckBox = (CheckBox) findViewById(R.id.checkboxRegCodes);

        findViewById(R.id.dialogDoneButton).setOnClickListener(new ApplyClickListener());
        findViewById(R.id.dialogCancelButton).setOnClickListener(new CancelClickListener());

        // Same preferences file and keys that ApplyClickListener writes; a key that was never
        // stored counts as true, so every filter starts switched on.
        SharedPreferences prefs = getSharedPreferences("SmileyFilters", Activity.MODE_PRIVATE);

        tradable = prefs.getBoolean("Tradable", true);
        untradable = prefs.getBoolean("Untradable", true);
        onSale = prefs.getBoolean("OnSale", true);
        regCodes = prefs.getBoolean("RegCodes", true);

        tradableCheckBox.setChecked(tradable);
        untradableCheckBox.setChecked(untradable);
        onSaleCheckBox.setChecked(onSale);
        regCodesCheckBox.setChecked(regCodes);
    }

    private class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent data = new Intent();
            setResult(RESULT_CANCELED, data);
            finish();
        }
    }

    private class ApplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent data = new Intent();
            setResult(RESULT_OK, data);

            boolean newTradable = tradableCheckBox.isChecked();
            boolean newUntradable = untradableCheckBox.isChecked();
            boolean newOnSale = onSaleCheckBox.isChecked();
            boolean newRegCodes = regCodesCheckBox.isChecked();

            // Nothing is written when all four boxes match the loaded values, so the caller then
            // gets RESULT_OK without the ChangedSettings extra.
            if (tradable != newTradable || untradable != newUntradable || onSale != newOnSale || regCodes != newRegCodes) {
                SharedPreferences.Editor prefs = getSharedPreferences("SmileyFilters", Activity.MODE_PRIVATE).edit();

                prefs.putBoolean("Tradable", tradableCheckBox.isChecked());
                prefs.putBoolean("Untradable", untradableCheckBox.isChecked());
                prefs.putBoolean("OnSale", onSaleCheckBox.isChecked());
                prefs.putBoolean("RegCodes", newRegCodes);

                prefs.apply();

                data.putExtra("ChangedSettings", true);

                // Builds the tracking label with one slot per filter, left empty when that filter
                // is off. For example, tradable and regCodes on with the other two off gives
                // "tradable,,,regCodes".
                StringBuilder sb = new StringBuilder();

                sb.append(tradableCheckBox.isChecked() ? "tradable," : ",");
                sb.append(untradableCheckBox.isChecked() ? "untradable," : ",");
                sb.append(onSaleCheckBox.isChecked() ? "onsale," : ",");
                sb.append(newRegCodes ? "regCodes" : "");

                KApplication.getEventTracker().trackEvent("User-Function", "SmileymarketSetFilter",
                        sb.toString(), 1L, false);
            }

            finish();
        }
    }
}
