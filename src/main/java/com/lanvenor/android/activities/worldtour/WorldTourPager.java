/*
 * A ViewPager whose finger swiping can be switched off. When off, both touch hooks return false
 * before ViewPager sees the event. Drags then neither get intercepted from child views nor move
 * pages, but setCurrentItem still changes pages from code.
 */
package com.lanvenor.android.activities.worldtour;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class WorldTourPager extends ViewPager {

    /**
     * Swiping is on until setSwipingEnabled(false) is called.
     */
    private boolean swipingEnabled = true;

    public WorldTourPager(Context context) {
        super(context);
    }

    public WorldTourPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipingEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipingEnabled) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void setSwipingEnabled(boolean swipingEnabled) {
        this.swipingEnabled = swipingEnabled;
    }
}
