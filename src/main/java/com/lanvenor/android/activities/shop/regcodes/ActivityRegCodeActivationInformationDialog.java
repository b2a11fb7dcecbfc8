/*
 * Reports the outcome of a registration code activation. createResultIntent stores a success flag
 * and a series name as extras. onCreate picks the success or error layout from that flag and fills
 * in the series name when the chosen layout has such a view. The no and close buttons simply
 * finish.
 */
package com.lanvenor.android.activities.shop.regcodes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanvenor.android.R;

public class ActivityRegCodeActivationInformationDialog extends Activity {

    private boolean success;
    private String seriesName;

    public static Intent createResultIntent(Context context, boolean success, String seriesName) {
        Intent intent = new Intent(context, ActivityRegCodeActivationInformationDialog.class);
        intent.putExtra("RegCodeActivationInformationDialog.SUCCESS", success);
        intent.putExtra("RegCodeAcitvationInformationDialog.SERIES_NAME", seriesName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A missing flag counts as failure, so the error layout is the default.
        success = getIntent().getBooleanExtra("RegCodeActivationInformationDialog.SUCCESS", false);
        seriesName = getIntent().getStringExtra("RegCodeAcitvationInformationDialog.SERIES_NAME");

        setContentView(success ? R.layout.regcode_activate_success : R.layout.regcode_activate_error);

        // One of the two layouts may lack a series name view, so the lookup can return null and is
        // checked before the cast.
        View seriesNameTextView = findViewById(R.id.series_name);
        if (seriesNameTextView != null) {
            ((TextView) seriesNameTextView).setText(seriesName);
        }

        // Both layouts must provide no and close buttons, since these lookups are not
        // null-checked.
        findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
