/*
 * Shows a dialog with the number of pending tour rewards, read once from the tour manager when the
 * dialog is created, and a button that closes it.
 */
package com.lanvenor.android.activities.worldtour;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvenor.android.R;

/**
 * The tour's market: what the rewards waiting for the user are good for, and how many there are.
 */
public class WorldTourDialog extends Dialog {

    public WorldTourDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the lookups below return null.
        setContentView(R.layout.dialog_world_tour);
        ((TextView) findViewById(R.id.worldTourMarketPending)).setText(
                getContext().getString(R.string.tour_pending, WorldTourManager.getInstance().getPendingCount()));
        findViewById(R.id.worldTourMarketClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the dialog; the count is not asked for again.
                dismiss();
            }
        });
    }
}
