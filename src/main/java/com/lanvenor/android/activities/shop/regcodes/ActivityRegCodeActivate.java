/*
 * Shows a yes/no confirmation screen for activating one owned registration code. createIntent
 * packs the code's id and series name into extras, and onCreate reads them back and shows the
 * series name. Only the yes button passes the id to the shop manager's activation call before
 * closing; no and close just finish.
 */
package com.lanvenor.android.activities.shop.regcodes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.shop.data.OwnCodeInformation;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager;

public class ActivityRegCodeActivate extends Activity {

    private int codeId;
    private String seriesName;

    /**
     * Start the activity with this intent, because onCreate reads exactly these two extra keys, so
     * the key strings here and there must stay identical.
     */
    public static Intent createIntent(Activity context, OwnCodeInformation code) {
        Intent intent = new Intent(context, ActivityRegCodeActivate.class);
        intent.putExtra("RegCodeActivateConfirm.CODE_ID", code.codeId);
        intent.putExtra("RegCodeActivateConfirm.SERIES_NAME", code.seriesName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.regcode_activate);
        // Falls back to 0 when the extra is missing, so an activity started without createIntent
        // would pass id 0 to the activation call on yes.
        codeId = getIntent().getIntExtra("RegCodeActivateConfirm.CODE_ID", 0);

        seriesName = getIntent().getStringExtra("RegCodeActivateConfirm.SERIES_NAME");
        final TextView seriesNameText = (TextView) findViewById(R.id.series_name);
        seriesNameText.setText(seriesName);

        findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                SmileyShopInformationManager.getInstance().startRegCodeActivate(codeId);
                finish();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }
}
