/*
 * Lets the user choose how an already prepared snap is sent. It shows the preview bitmap from the
 * application's shared send manager, sizes the option buttons to fit, and on a tap passes the
 * chosen SnapOption to the manager, finishes, and tracks an event. A hint bubble is driven by the
 * "SnapHint" SharedPreferences. setupViews shows it only in portrait, only while SnapSent is
 * false, and only if more than a day has passed since LastShownSnap. onPause counts those days and
 * turns the hint off for good on the third. onCreate must fetch the send manager before
 * setupViews, which reads it.
 */
package com.lanvenor.android.messaging.snaps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvenor.android.R;
import com.lanvenor.android.KApplication;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.util.ViewAnimations;

import java.util.Map;

public class ActivitySendSnap extends BaseActivity {

    public ActivitySendSnap() {
        super("SendSnap");
    }

    public static Intent createIntent(Activity context) {
        return new Intent(context, ActivitySendSnap.class);
    }

    /**
     * Set once by the first send tap and never reset, so any later tap on this instance is
     * ignored.
     */
    private volatile boolean sending = false;
    /**
     * Comes from the application's snap manager, so clear and cancel act on state that lives
     * beyond this activity.
     */
    private SnapSendManager sendManager = null;

    private void setupViews() {
        ImageView image = (ImageView) findViewById(R.id.imageView);

        image.setImageBitmap(sendManager.getPreviewBitmap());
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close clears the pending snap. Back and home call cancel instead.
                sendManager.clear();
                ActivitySendSnap.this.finish();
            }
        });

        final boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        final boolean sent = getSharedPreferences("SnapHint", MODE_PRIVATE).getBoolean("SnapSent", false);
        // 1000*60*60*24 is 86,400,000 ms, one day. Because LastShownSnap defaults to 0, the very
        // first visit always counts as time up.
        final boolean timesUp = System.currentTimeMillis() - getSharedPreferences("SnapHint", MODE_PRIVATE).getLong("LastShownSnap", 0) > 1000 * 60 * 60 * 24;

        if (!sent && timesUp && !landscape) {
            final View hintBubble = findViewById(R.id.snapHintBubble);
            final View hintArrow = findViewById(R.id.snapHintArrow);
            // The 300 ms delay lets the layout settle before the grow-in animation. The visibility
            // check keeps a bubble that is already visible from being animated again.
            findViewById(R.id.snapsendlayout).postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (hintBubble.getVisibility() != View.VISIBLE) {
                        if (getApplicationContext() != null) {
                            hintArrow.setVisibility(View.VISIBLE);
                            hintBubble.setVisibility(View.VISIBLE);
                            hintBubble.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_grow_in_animation));
                            hintArrow.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_grow_in_animation));
                        }
                    }
                }
            }, 300);

            ViewGroup.LayoutParams p = hintBubble.getLayoutParams();
            // The bubble takes half the screen width, capped at 300 dp. For example, 1080 px at
            // density 3 gives 540 against a cap of 900, so 540. 2560 px at density 2 gives 1280
            // against 600, so 600.
            int panelWidth = getResources().getDisplayMetrics().widthPixels / 2;
            int maxWidth = (int) Math.ceil(300 * getResources().getDisplayMetrics().density);

            if (panelWidth > maxWidth) {
                panelWidth = maxWidth;
            }
            p.width = panelWidth;
            hintBubble.setLayoutParams(p);
            hintBubble.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewAnimations.hide(hintBubble, View.GONE, getApplicationContext(), R.anim.dialog_shrink_out_animation);
                    ViewAnimations.hide(hintArrow, View.GONE, getApplicationContext(), R.anim.dialog_shrink_out_animation);
                    // Tapping the bubble marks the hint as done, so neither setupViews nor onPause
                    // will act on it again.
                    getSharedPreferences("SnapHint", MODE_PRIVATE).edit().putBoolean("SnapSent", true).apply();
                }
            });

            final View leftColumn = findViewById(R.id.leftColumn);
            // Keeps the arrow centred under the left column. Layout params are reset only when the
            // width moves by more than 1 px, which stops each setLayoutParams from starting an
            // endless relayout loop. This listener is never removed.
            leftColumn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                private float lastWidth = 0;

                @Override
                public void onGlobalLayout() {
                    float width = leftColumn.getWidth();

                    if (Math.abs(lastWidth - width) > 1) {
                        lastWidth = width;
                        int arrowPos = (int) width / 2;
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hintArrow.getLayoutParams();

                        lp.leftMargin = arrowPos;
                        hintArrow.setLayoutParams(lp);
                    }
                }
            });
        }

        final View container = findViewById(R.id.snapsendlayout);
        // Works in two phases across layout passes. Phase one: if both columns plus a 30 dp margin
        // are wider than the screen, each column is set to (screen - margin) / 2, which also
        // becomes the button cap, and the method returns with layoutBusy still true. For example,
        // at 720 px and density 2 the margin is 60, so 400 + 380 + 60 = 840 > 720 and each column
        // becomes 330. Phase two sizes the buttons once and then clears layoutBusy, so the columns
        // are checked again.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // These four buttons all end up with the same width.
            private int[] buttonIds = {R.id.snapsend_3_seconds, R.id.snapsend_10_seconds, R.id.snapsend_photo, R.id.snapsend_60_seconds};

            // These labels only take part in measuring: their padded width can widen the buttons.
            private int[] labelIds = {R.id.sendphoto_photo_label, R.id.sendphoto_photo_content_label};

            private boolean buttonsSized = false;

            private boolean layoutBusy = false;

            // Integer.MAX_VALUE means no cap until phase one has narrowed the columns.
            private int maxButtonWidth = Integer.MAX_VALUE;

            @Override
            public void onGlobalLayout() {
                if (!layoutBusy) {
                    layoutBusy = true;
                    View leftColumn = findViewById(R.id.leftColumn);
                    View rightColumn = findViewById(R.id.rightColumn);

                    float margin = 30 * getResources().getDisplayMetrics().density;
                    float totalWidth = leftColumn.getWidth() + rightColumn.getWidth() + margin;
                    float screenWidth = getResources().getDisplayMetrics().widthPixels;

                    if (totalWidth > screenWidth) {
                        int leftRightSize = (int) (screenWidth - margin) / 2;

                        maxButtonWidth = leftRightSize;
                        ViewGroup.LayoutParams lp = leftColumn.getLayoutParams();

                        lp.width = leftRightSize;
                        leftColumn.setLayoutParams(lp);

                        lp = rightColumn.getLayoutParams();
                        lp.width = leftRightSize;
                        rightColumn.setLayoutParams(lp);

                        return;
                    }
                }

                if (!buttonsSized) {
                    buttonsSized = true;
                    int labelWidth = 0;
                    // This is 10 dp on each side, so 40 px is added to each label at density 2.
                    float padding = 10 * getResources().getDisplayMetrics().density * 2;

                    for (int i = 0; i < buttonIds.length; ++i) {
                        View child = findViewById(buttonIds[i]);
                        int buttonWidth = child.getWidth();

                        if (buttonWidth > labelWidth) {
                            labelWidth = buttonWidth;
                        }
                    }

                    for (int i = 0; i < labelIds.length; ++i) {
                        View child = findViewById(labelIds[i]);
                        int paddedLabelWidth = child.getWidth() + (int) Math.ceil(padding);

                        if (paddedLabelWidth > labelWidth) {
                            labelWidth = paddedLabelWidth;
                        }
                    }

                    // Buttons never grow wider than the column width set in phase one.
                    if (labelWidth > maxButtonWidth) {
                        labelWidth = maxButtonWidth;
                    }

                    for (int i = 0; i < buttonIds.length; ++i) {
                        View child = findViewById(buttonIds[i]);
                        ViewGroup.LayoutParams params = child.getLayoutParams();

                        params.width = labelWidth;
                        child.setLayoutParams(params);
                    }

                    // Setting the params may have changed the layout size,
                    // so reset the busy flag.
                    layoutBusy = false;
                }

                // The listener reaches here with both flags true only on a pass after sizing where
                // phase one either found the columns fitting or had just resized them on the
                // previous pass.
                if (layoutBusy && buttonsSized) {
                    // Columns and buttons are sized, stop listening
                    container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // The 60-second option is looked up by duration, while the others use map keys. Sending a
        // timed snap also marks the hint as done if it was still pending. The photo option never
        // does.
        Map<String, SnapOption> options = SnapOption.options;

        findViewById(R.id.snapsend_3_seconds).setOnClickListener(new SnapClickListener(options.get("Snap3"), !sent));
        findViewById(R.id.snapsend_10_seconds).setOnClickListener(new SnapClickListener(options.get("Snap10"), !sent));
        findViewById(R.id.snapsend_60_seconds).setOnClickListener(new SnapClickListener(SnapOption.byDuration(60), !sent));
        findViewById(R.id.snapsend_photo).setOnClickListener(new SnapClickListener(options.get("Foto"), false));
    }

    @Override
    public void onBackPressed() {
        // The send manager is cancelled before the default back handling finishes the activity.
        this.sendManager.cancel();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.createWithLayout(savedInstanceState, R.layout.activity_send_snap, null);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Must run before setupViews, which reads the preview bitmap and registers listeners that
        // use this manager.
        sendManager = ((KApplication) getApplication()).getSnapManager().getSendManager();
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_send_snap, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home cancels but does not consume the event, so the base class still handles up
                // navigation.
                this.sendManager.cancel();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        final SharedPreferences pref = getSharedPreferences("SnapHint", MODE_PRIVATE);
        // With the default of 1, pauses on three different days go 1→2, then 2→3, and the third
        // sets SnapSent. The count does not check whether the bubble was actually shown, for
        // example in landscape.
        final int timesShown = pref.getInt("TimesShownSnap", 1);
        final long now = System.currentTimeMillis();
        final boolean timesUp = now - pref.getLong("LastShownSnap", 0) > 1000 * 60 * 60 * 24;

        if (!pref.getBoolean("SnapSent", false) && timesUp) {
            SharedPreferences.Editor edit = pref.edit();

            if (timesShown < 3) {
                edit.putInt("TimesShownSnap", timesShown + 1);
                edit.putLong("LastShownSnap", System.currentTimeMillis());
            } else {
                edit.putBoolean("SnapSent", true);
            }
            edit.apply();
        }
    }

    /**
     * Carries one send option and a flag for whether choosing it also marks the hint as done.
     */
    private class SnapClickListener implements View.OnClickListener {

        private SnapOption snapOption;
        boolean markSentOnClick = false;

        public SnapClickListener(SnapOption snapOption, boolean markSentOnClick) {
            this.snapOption = snapOption;
            this.markSentOnClick = markSentOnClick;
        }

        @Override
        public void onClick(View v) {
            // Locking on the activity together with the sending flag lets exactly one tap go
            // through, even if taps arrive in quick succession.
            synchronized (ActivitySendSnap.this) {
                if (sending) {
                    return;
                }
                sending = true;

                // The option has to be set before onSent so the manager sends with the user's
                // choice.
                sendManager.setSelectedOption(snapOption);
                if (markSentOnClick) {
                    getSharedPreferences("SnapHint", MODE_PRIVATE).edit().putBoolean("SnapSent", true).apply();
                }
                // Every send, whatever the option, also writes ShowSnapHint as false.
                getSharedPreferences("SnapHint", MODE_PRIVATE).edit().putBoolean("ShowSnapHint", false).apply();
                ActivitySendSnap.this.finish();
                sendManager.onSent();
                // The tracked label is the option label, with its suffix appended when hasSuffix
                // is set.
                String label = snapOption.label;

                if (snapOption.hasSuffix) {
                    label += snapOption.suffix;
                }
                KApplication.getEventTracker().trackEvent("User-Function", "SendPhoto", label, 1L, false);
            }
        }
    }
}
