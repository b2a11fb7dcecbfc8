/*
 * A RelativeLayout with no behaviour of its own. Both overrides only call the superclass, so it
 * measures and lays out exactly like a RelativeLayout. The three constructors cover creation from
 * code and inflation from XML, with or without a default style.
 */
package com.lanvenor.android.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CameraFrame extends RelativeLayout {

    public CameraFrame(Context context) {
        super(context);
    }

    public CameraFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
