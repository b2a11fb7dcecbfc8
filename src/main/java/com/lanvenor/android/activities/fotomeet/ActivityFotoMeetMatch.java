/*
 * Presents a FotoMeet match: the user's own picture next to the matched user's, with nick, age,
 * relationship, city and distance, and buttons for profile, chat, album and close. onCreate reads
 * the match id, picture URL and picture count from the intent extras, loads both pictures and
 * wires the buttons. After login, connectionLoggedIn requests the match details, and
 * processReceived unwraps the reply for showMatch. showMatch stores the user, sets the nick that
 * the click listeners use, builds the texts and updates the views on the UI thread. A global
 * layout listener sizes both pictures to half the width of their holder.
 */
package com.lanvenor.android.activities.fotomeet;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.image.DrawableHolder;
import com.lanvenor.android.image.ImageLoader.ImageRequestOptions;
import com.lanvenor.android.activities.ActivityUser;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.activities.profile.albums.AlbumsListener;
import com.lanvenor.android.activities.profile.details.RelationType;
import com.lanvenor.android.activities.photoalbum.ActivityPhotoAlbumDetail;
import com.lanvenor.android.activities.photoalbum.AlbumInfo;
import com.lanvenor.android.activities.photoalbum.PhotoRepository;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.data.AppInitializer;
import com.lanvenor.android.data.Gender;
import com.lanvenor.android.data.UserEntry;
import com.lanvenor.android.util.CollectionUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class ActivityFotoMeetMatch extends BaseActivity {

    /**
     * Read from the "NickID" extra; 0 means no match details are requested.
     */
    private int nickId;
    /**
     * Null until showMatch runs, so the profile, chat and album buttons work with a null nick
     * before the reply arrives.
     */
    private String nick;
    /**
     * The matched user's picture; it is not loaded when null or empty.
     */
    private String imageUrl;
    /**
     * From the "TotalPics" extra; 0 keeps the album button disabled and skips the album request.
     */
    private int totalPics;

    private ImageButton albumButton;

    public ActivityFotoMeetMatch() {
        super("FotoMeetMatch");
    }

    /**
     * Both dimensions come from the same integer resource and the image is center-cropped, so the
     * picture fills a square request.
     */
    private void loadImage(ImageView view, String url) {
        ImageRequestOptions options = new ImageRequestOptions(true, getResources().getInteger(R.integer.fotomeet_image_size), getResources().getInteger(R.integer.fotomeet_image_size), true);
        options.centerCrop = true;
        KApplication.imageHelper.load(url, new ImageViewCallback(view), options);
    }

    /**
     * Receives the drawable from the image loader and puts it into the target view, if there is
     * one.
     */
    private class ImageViewCallback implements DrawableHolder {

        private ImageView imageView;

        public ImageViewCallback(ImageView view) {
            this.imageView = view;
        }

        @Override
        public void setImage(Drawable drawable) {
            if (this.imageView != null) {
                this.imageView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Parses the match reply, stores the user and computes two texts: info, which holds age and
     * relationship, and location, which holds city and distance. All view changes go through
     * runOnUiThread.
     */
    private void showMatch(ProtocolMessage msg) {
        final String info;
        final String name;

        ProtocolMessage userData = msg.getObject("rjmk?A");
        final UserEntry user = UserEntry.fromMessage(userData, false);

        // A failed save is ignored; the match is still shown.
        try {
            AppInitializer initializer = AppInitializer.getInstance(getConnection());
            initializer.saveUsers(Collections.singletonList(user), true);
        } catch (SQLException e) {
        }

        name = this.nick = user.getNick();

        // The button is enabled only once PhotoRepository holds the albums, which
        // AlbumClickListener requires. Both paths run on the connection thread, so the button is
        // changed on the UI thread.
        final Runnable enableAlbumButton = new Runnable() {
            @Override
            public void run() {
                albumButton.setClickable(true);
                albumButton.setEnabled(true);
            }
        };
        // Albums are only requested when the intent reported pictures and a nick is known.
        if (this.totalPics > 0 && this.nick != null) {

            if (!PhotoRepository.getInstance().hasAlbum(this.nick)) {
                PhotoRepository.getInstance().requestAlbums(this.nick, new AlbumsListener() {

                    @Override
                    public void onAlbumsLoaded(String nick, List<AlbumInfo> albums) {
                        runOnUiThread(enableAlbumButton);
                    }
                });
            } else {
                runOnUiThread(enableAlbumButton);
            }
        }

        ProtocolMessage flags = msg.getObject("!RsKtB");
        final boolean showIcon = flags.getBoolean("Qb_dJA");

        // A negative distance is treated as no distance in the location text below.
        int distance = msg.getInt("HAc6CA");
        int age = user.getAge();
        String city = msg.getString("QlffTB");

        String relationship = null;

        // Only RELATIONSHIP entries are used; if several appear, the last value wins.
        for (ProtocolMessage rel : msg.<ProtocolMessage>getList("O1s8X")) {
            RelationType type = CollectionUtils.fromProtocol(RelationType.values(), rel, "f3b!9A");
            String value = rel.getString("8yXNvB");
            switch (type) {
                case RELATIONSHIP:
                    relationship = value;
                    break;
            }
        }

        // Example: age 27 and relationship "single" give "27 " plus the years string, then ",
        // single".
        StringBuilder builder = new StringBuilder();
        builder.append(age).append(" ").append(getResources().getString(R.string.fotomeet_match_years));

        if (relationship != null && relationship.length() > 0) {
            builder.append(", ").append(relationship);
        }

        // Example: city "Berlin" and distance 12 give "Berlin (12 km)" using the km string; no
        // city with distance 5 gives "5 km"; no city and a negative distance give null.
        if (city != null && city.length() > 0) {
            if (distance >= 0) {
                city += " (" + distance + " " + getResources().getString(R.string.fotomeet_km) + ")";
            }

        } else {
            if (distance >= 0) {
                city = distance + " " + getResources().getString(R.string.fotomeet_km);
            } else {
                city = null;
            }
        }
        info = builder.toString();
        final String location = city;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView nickText = (TextView) findViewById(R.id.match_user_nick);
                TextView cityText = (TextView) findViewById(R.id.match_user_city);
                TextView statusText = (TextView) findViewById(R.id.match_user_status);

                // A layout without a separate city view gets info and location joined in the
                // status text with " , ".
                if (cityText != null) {
                    statusText.setText(info);
                    if (location != null) {
                        cityText.setText(location);
                    } else {
                        cityText.setVisibility(View.GONE);
                    }
                } else {
                    if (location != null) {
                        statusText.setText(info + " , " + location);
                    } else {
                        statusText.setText(info);
                    }
                }

                nickText.setText(name);

                if (showIcon) {
                    findViewById(R.id.match_user_icon).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.match_user_icon).setVisibility(View.GONE);
                }

                if (showIcon) {
                    findViewById(R.id.match_user_icon).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.match_user_icon).setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void connectionLoggedIn() {
        super.connectionLoggedIn();

        // Without a match id from the intent, no request is sent and the texts stay empty.
        if (this.nickId != 0) {
            ProtocolMessage request = getConnection().createMessage("8PYPH");
            request.putInt("MdMDJC", this.nickId);
            getConnection().send(request);
        }
    }

    @Override
    public Collection<String> getReceiveWishes() {
        return Collections.singletonList("BdbQzB");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.createWithLayout(savedInstanceState, R.layout.activity_fotomeet_match, null);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        this.nickId = intent.getIntExtra("NickID", 0);
        this.imageUrl = intent.getStringExtra("ImageURL");
        this.totalPics = intent.getIntExtra("TotalPics", 0);

        String currentNick = LoginSession.getInstance().getNick();
        UserEntry me;

        AppInitializer initializer = AppInitializer.getInstance(null);
        me = initializer.getUser(currentNick);

        // When the logged-in user is not in the store, a placeholder entry with the session nick
        // is used, so a picture URL can still be built.
        if (me == null) {
            me = new UserEntry(currentNick, 0, Gender.unknown, (short) 10000);
        }

        // The picture URL depends on the session key as well as on the user entry.
        String url = me.getPictureUrl(KApplication.getFeedbackData().getSessionKey());

        ImageView holder = (ImageView) findViewById(R.id.image_holder_match_me);
        if (holder != null) {
            loadImage(holder, url);
        }

        holder = (ImageView) findViewById(R.id.image_holder_match_target);
        if (holder != null && this.imageUrl != null && !"".equals(this.imageUrl)) {
            loadImage(holder, this.imageUrl);
        }

        this.albumButton = (ImageButton) findViewById(R.id.match_btn_album);

        findViewById(R.id.match_btn_profile).setOnClickListener(new ProfileClickListener());
        findViewById(R.id.match_btn_chat).setOnClickListener(new ChatClickListener());
        findViewById(R.id.match_btn_close).setOnClickListener(new CloseClickListener());
        this.albumButton.setOnClickListener(new AlbumClickListener());

        // showMatch enables the button again once the albums are available.
        if (this.totalPics == 0) {
            this.albumButton.setEnabled(false);
        }

        // The listener runs on every layout pass, not once, so it must stop changing sizes once
        // they are right.
        findViewById(R.id.match_user_photo_wrapper).getViewTreeObserver().addOnGlobalLayoutListener(new PhotoSizeLayoutListener());
    }

    /**
     * Sets the height of both pictures to half of the holder's measured width minus 8 dp, for both
     * orientations.
     */
    private class PhotoSizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            Resources resources = getApplicationContext().getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();

            ImageView meView = (ImageView) findViewById(R.id.image_holder_match_me);
            ImageView targetView = (ImageView) findViewById(R.id.image_holder_match_target);
            LinearLayout photoHolder = (LinearLayout) findViewById(R.id.match_user_photo_holder);

            ViewGroup.LayoutParams meParams = meView.getLayoutParams();

            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                // Example: a 416 px holder at density 2 gives 416 - 16 = 400, so each picture gets
                // a height of 200 px.
                int holderWidth = (int) (photoHolder.getMeasuredWidth() - 8 * metrics.density);
                if (holderWidth > 0) {
                    int newSize = holderWidth / 2;
                    // Within one pixel nothing is changed, so the layout pass that setLayoutParams
                    // triggers does not reset the size again.
                    if (Math.abs(meParams.height - newSize) > 1) {
                        meParams.height = newSize;
                        meView.setLayoutParams(meParams);

                        ViewGroup.LayoutParams targetParams = targetView.getLayoutParams();
                        targetParams.height = newSize;
                        targetView.setLayoutParams(targetParams);
                    }
                }
            } else {
                // Landscape uses the same width formula as portrait.
                int holderWidth = (int) (photoHolder.getMeasuredWidth() - 8 * metrics.density);

                if (holderWidth > 0) {
                    int newSize = holderWidth / 2;
                    if (Math.abs(meParams.height - newSize) > 1) {
                        meParams.height = newSize;
                        meView.setLayoutParams(meParams);
                        targetView.getLayoutParams().height = newSize;
                        meView.setLayoutParams(meParams);
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.fotomeet_match, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void processReceived(ProtocolMessage m) {

        // The reply type matches getReceiveWishes. The match data is nested one object deeper.
        if (m.isType("BdbQzB")) {
            ProtocolMessage matchInfo = m.getObject("M3el1A");
            showMatch(matchInfo);
        }
    }

    private class AlbumClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens only the first album of the matched user, and only when the repository already
            // holds a non-empty album list for that nick.
            PhotoRepository albums = PhotoRepository.getInstance();
            if (ActivityFotoMeetMatch.this.nick != null && albums.hasAlbum(ActivityFotoMeetMatch.this.nick)) {
                List<AlbumInfo> list = albums.getAlbums(ActivityFotoMeetMatch.this.nick);
                if (list.size() > 0) {

                    String id = list.get(0).getAlbumId();

                    Intent intent = new Intent(ActivityFotoMeetMatch.this, ActivityPhotoAlbumDetail.class);
                    intent.putExtra("nick", ActivityFotoMeetMatch.this.nick);
                    intent.putExtra("AlbumID", id);
                    startActivity(intent);
                }
            }
        }
    }

    private class ProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the matched user's profile with the nick that showMatch set.
            Intent intent = ActivityUser.createCallerStackIntent(ActivityFotoMeetMatch.this.nick, ActivityFotoMeetMatch.this, null);
            startActivity(intent);
        }
    }

    private class ChatClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the chat through the archive intent for the matched nick.
            Intent intent = ActivityUser.createArchiveIntent(ActivityFotoMeetMatch.this.nick, ActivityFotoMeetMatch.this);
            startActivity(intent);
        }
    }

    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Logs the close as a happy moment before finishing the screen.
            KApplication.logHappyMoment("FotomeetMatch");
            finish();
        }
    }
}
