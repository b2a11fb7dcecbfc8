/*
 * Runs when the old page's exit animation ends: shows the new page, sets the old one to GONE,
 * starts the new page's entry animation and resizes the container to it, all from the fields of
 * the PageSwitchRunnable that attached it.
 */
package com.lanvenor.android.activities.login;

import android.view.View;
import android.view.animation.Animation;

class PageSwitchAnimationListener implements Animation.AnimationListener {
    final PageSwitchRunnable runnable;

    PageSwitchAnimationListener(PageSwitchRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        runnable.activity.pageViews[runnable.page.ordinal()].setVisibility(View.VISIBLE);
        runnable.activity.pageViews[runnable.previousPage.ordinal()].setVisibility(View.GONE);
        runnable.activity.pageViews[runnable.page.ordinal()].startAnimation(runnable.outAnimation);
        // Resizing happens after the visibility change, so the height follows the page now shown.
        runnable.activity.adjustLayoutHeight(runnable.page);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
