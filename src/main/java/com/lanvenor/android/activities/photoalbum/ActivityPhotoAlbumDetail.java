/*
 * Hosts an album fragment in the shared content frame and passes it the nick and album ID taken
 * from the launching intent's extras. An optional caller stack from the intent drives back
 * navigation. On back, the last stack entry names the activity to start, the remaining entries go
 * along as that activity's own stack, and this activity finishes. finish() always plays the
 * reverse slide animation, and the getters expose the nick, stack and fragment to other code.
 */
package com.lanvenor.android.activities.photoalbum;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.ActivityUser;
import com.lanvenor.android.activities.BaseActivity;

import java.util.Arrays;

public class ActivityPhotoAlbumDetail extends BaseActivity {

    private String nick;
    /**
     * Ordered trail of callers, where the last element is the immediate caller; it stays null when
     * the intent carries no CALLERSTACK extra.
     */
    private String[] callerStack;
    private AlbumFragment albumFragment;
    
    public ActivityPhotoAlbumDetail() {
        super("PhotoAlbumDetail");
    }

    public String getNick() {
        return nick;
    }
    
    public String[] getCallerStack() {
        return callerStack;
    }
    
    public AlbumFragment getAlbumFragment() {
        return albumFragment;
    }

    @Override
    public void finish() {
        super.finish();
        // This must run after super.finish() so the back animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.createWithLayout(savedInstanceState, R.layout.home_content, getUserSettings().getScreenConfig());
        
        addBackPressListener(new BackPressListener() {

            @Override
            public boolean handleBackPressed(boolean fromActionButton) {
                // Without a caller stack this returns false, leaving back handling to the default
                // path.
                if (callerStack != null) {
                    final String caller = callerStack[callerStack.length - 1];
                    // For example, stack {A, B} starts B with {A}, while stack {B} starts B with a
                    // null stack, which ends the chain.
                    final String[] callerCallerStack = (callerStack.length > 1 ? Arrays.copyOf(callerStack, callerStack.length - 1) : null);
                    final Intent backIntent = ActivityUser.createCallerStackIntent(caller, KApplication.getInstance(), callerCallerStack);
                    startActivity(backIntent);
                    applyForwardTransition(ActivityPhotoAlbumDetail.this);
                    ActivityPhotoAlbumDetail.this.finish();
                    return true;
                }
                return false;
            }

        });
        
        // neuen Fragment erzeugen, falls noch nicht vorhanden
        final Bundle extras = getIntent().getExtras();
        // The intent must carry extras, because getExtras() is dereferenced without a check.
        this.nick = extras.getString("nick");

        final String albumID = extras.getString("AlbumID");
        if (extras.containsKey("CALLERSTACK")) {
            callerStack = extras.getStringArray("CALLERSTACK");
        }

        // After recreation the fragment manager may already hold the fragment under its tag;
        // reusing it prevents a second copy. A found but unattached instance gets fresh arguments
        // and is added again.
        albumFragment = (AlbumFragment)getSupportFragmentManager().findFragmentByTag(AlbumFragment.TAG);
        if (albumFragment == null || !albumFragment.isAdded()) {
            FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();

            if (albumFragment == null) {
                albumFragment = new AlbumFragment();
            }

            final Bundle args = new Bundle();
            args.putString("nick", nick);
            args.putString("AlbumID", albumID);
            albumFragment.setArguments(args);

            ftr.add(R.id.content_frame, albumFragment, AlbumFragment.TAG);

            
            ftr.commit();
        }

        KApplication.getEventTracker().trackEvent("User-Function", "PhotoAlbum", "OpenAlbum", 1L, false);
        
        KApplication.getInstance().getQuestManager().trackAction("androidPhotoAlbumUsed");

        setTitle(getResources().getString(R.string.title_gallery));
    }
}
