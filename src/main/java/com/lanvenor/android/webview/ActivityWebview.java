/*
 * Hosts a WebviewFragment in the activity's container and serves as both its listener and the
 * page-callback target of a WebViewController. onCreate reads an optional appId extra, which later
 * decides whether the VIP menu is inflated. It then adds the fragment under the tag
 * FragmentWebview unless one is already added. Title updates and close requests are run on the UI
 * thread, while the page-event callbacks do nothing.
 */
package com.lanvenor.android.webview;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.chat.ChatIntents;

import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityWebview extends BaseActivity implements WebviewFragment.WebviewListener, WebViewController.PageCallbacks {

    private String appId = null;

    /**
     * Guards onClose so that finish() is posted at most once, even if a close is reported
     * repeatedly or from several threads.
     */
    private final AtomicBoolean finishRequested = new AtomicBoolean(false);

    public ActivityWebview() {
        super(ActivityWebview.class.getSimpleName());
    }


    @Override
    public void updateTitle(WebViewController viewController, final String title) {
        // runOnUiThread runs setTitle at once when called on the UI thread and otherwise posts it
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            setTitle(title);
        }
        });
    }

    @Override
    public void onClose(WebviewFragment fragment) {
        if (finishRequested.compareAndSet(false, true)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.createWithLayout(savedInstanceState, R.layout.webview_layout, null);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Without the extra, appId stays null, so onCreateOptionsMenu inflates no menu.
        if (getIntent() != null && getIntent().hasExtra("appId")) {
            appId = getIntent().getStringExtra("appId");
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FragmentWebview");

        // A fragment found by tag but not added is re-added as it is. A new one is built from the
        // intent extras and given this activity as listener only when none exists.
        final boolean createFragmentWebview = fragment == null || !fragment.isAdded();
        if (createFragmentWebview) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (fragment == null) {
                fragment = WebviewFragment.newInstance(getIntent().getExtras());
                ((WebviewFragment) fragment).setWebviewListener(this);
            }

            transaction.add(R.id.ActivityFirstContainerLayout, fragment, "FragmentWebview");

            transaction.commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        // Calling equals on the literal handles a null appId, and returning true still shows the
        // menu when nothing was inflated.
        if ("vipMenu".equals(appId)) {
            menuInflater.inflate(R.menu.menu_vip, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == R.id.action_VIP) {
            startActivity(ChatIntents.create("vip"));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String currentTitle(final WebViewController controller) {
        // Hands the activity's current title back to the controller.
        return getTitle().toString();
    }

    @Override
    public void onUrlChanged(final WebViewController controller, final String url) {

    }

    @Override
    public void onPageStarted(final WebViewController controller) {

    }

    @Override
    public void onProgress(final WebViewController controller, final int progress, final double progressPercentage) {

    }

    @Override
    public void onPageError(final WebViewController controller) {

    }

    @Override
    public void onPageFinished(final WebViewController controller) {

    }
}
