/*
 * Runs on the main thread as the posted part of changePage. It updates the links, spinner and page
 * buttons for the target page, restores focus, and then sets currentPage before the old page
 * animates out. The new page appears only through PageSwitchAnimationListener, which reads this
 * object's fields when the exit animation ends.
 */
package com.lanvenor.android.activities.login;

import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.lanvenor.android.R;

class PageSwitchRunnable implements Runnable {
    final ActivityLoginAndRegister activity;
    final ActivityLoginAndRegister.PageState page;
    final TextView forumLink;
    final View loadingView;
    final Button currentButton;
    final Button targetButton;
    final TextView firstPageField;
    final TextView lastPageField;
    final Animation outAnimation;
    final Animation inAnimation;
    final ActivityLoginAndRegister.PageState previousPage;

    PageSwitchRunnable(ActivityLoginAndRegister activity, ActivityLoginAndRegister.PageState page, TextView forumLink,
            View loadingView, Button currentButton, Button targetButton, TextView firstPageField,
            TextView lastPageField, Animation outAnimation,
            Animation inAnimation, ActivityLoginAndRegister.PageState previousPage) {
        this.activity = activity;
        this.page = page;
        this.forumLink = forumLink;
        this.loadingView = loadingView;
        this.currentButton = currentButton;
        this.targetButton = targetButton;
        this.firstPageField = firstPageField;
        this.lastPageField = lastPageField;
        this.outAnimation = outAnimation;
        this.inAnimation = inAnimation;
        this.previousPage = previousPage;
    }

    @Override
    public void run() {

        // On the last and Facebook pages a visible sign-up link gives way to the forum link; every
        // other page shows the sign-up link and removes the forum link.
        if (page == ActivityLoginAndRegister.PageState.REGISTER_LAST_PAGE
                || page == ActivityLoginAndRegister.PageState.REGISTER_WITH_FACEBOOK) {
            if (activity.findViewById(R.id.open_signup_btn).getVisibility() == View.VISIBLE) {
                activity.findViewById(R.id.open_signup_btn).setVisibility(View.INVISIBLE);
                forumLink.setVisibility(View.VISIBLE);
            }
        } else {
            activity.findViewById(R.id.open_signup_btn).setVisibility(View.VISIBLE);
            forumLink.setVisibility(View.GONE);
        }

        // hide any shown loading animations
        loadingView.setVisibility(View.INVISIBLE);

        if (activity.shouldShowAds()) {
            forumLink.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    activity.getResources().getDimension(R.dimen.login_link_ads));
        } else {
            forumLink.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    activity.getResources().getDimension(R.dimen.login_link_without_ads));
        }
        // The buttons come from pageButtonIds for the page left and the target page.
        currentButton.setEnabled(false);
        targetButton.setEnabled(true);

        // restore focus of target page
        switch (page) {
            // Focus moves only into an empty field, so typed input keeps its cursor.
            // firstPageField is the registration nickname and lastPageField the age field.
            case REGISTER_FIRST_PAGE:
                if (firstPageField.getText().toString().length() == 0) {
                    firstPageField.requestFocus();
                }
                break;
            case REGISTER_LAST_PAGE:
                if (lastPageField.getText().toString().length() == 0) {
                    lastPageField.requestFocus();
                }
                break;
            default:
                break;
        }

        // currentPage changes here, before the animations, so updateFacebookButtonVisibility and
        // later callbacks already see the new page while the old one is still sliding out.
        activity.currentPage = page;
        activity.updateFacebookButtonVisibility();

        // Each half takes 250 ms, so a switch takes about 500 ms: the old page out, then the new
        // page in.
        outAnimation.setDuration(250L);
        inAnimation.setDuration(250L);

        // the new page is shown when the old page has been animated out
        inAnimation.setAnimationListener(new PageSwitchAnimationListener(this));
        activity.pageViews[previousPage.ordinal()].startAnimation(inAnimation);
    }
}
