/*
 * Runs a photo-voting screen. It asks the server for an entry, shows its photo, name line and
 * text, and sends a No, Maybe or Yes vote that also asks for the next entry. Replies of the one
 * registered message type arrive in processReceived. It reads the status, shows an overlay for
 * each non-normal status, fills currentEntry and hands it to showEntry, then queues further photo
 * URLs that PhotoCallback loads one after another. A vote in normal mode first copies the entry
 * into matchEntry, so the continue toggle can replay it in match mode. The entries, the vote and
 * mode flags and the preload queue are static, so they outlive one activity instance and are reset
 * in onCreate only while isFirstLaunch is true.
 */
package com.lanvenor.android.activities.fotomeet;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.image.DrawableHolder;
import com.lanvenor.android.image.ImageLoader.ImageRequestOptions;
import com.lanvenor.android.activities.ActivityUser;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.admincall.ActivityAdminCall;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.activities.photoalbum.ActivityPhotoAlbumDetail;
import com.lanvenor.android.activities.photoalbum.AlbumInfo;
import com.lanvenor.android.activities.photoalbum.PhotoRepository;
import com.lanvenor.android.activities.profile.StatusState;
import com.lanvenor.android.activities.profile.albums.AlbumsListener;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.connection.ServerEnvironment.ServerConfig;
import com.lanvenor.android.connection.ServerEnvironment.ServerId;
import com.lanvenor.android.data.AppInitializer;
import com.lanvenor.android.data.Gender;
import com.lanvenor.android.data.UserEntry;
import com.lanvenor.android.core.BadgeManager.BadgeType;
import com.lanvenor.android.util.CollectionUtils;
import com.lanvenor.android.util.CollectionUtils.ProtocolEnum;
import com.lanvenor.android.util.ScreenUtils;
import com.lanvenor.android.util.ToastHelper;
import com.lanvenor.android.parsing.ParsingUtils;
import com.lanvenor.clientprotocol.ProtocolData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Photo meeting activity where users can vote Yes/Maybe/No on photos.
 */
public class ActivityFotoMeet extends BaseActivity implements AlbumsListener {
    /**
     * Public and static. While it is true, the next onCreate that gets past the ChangeRoot check
     * replaces both entries and the preload queue, clears the vote and mode flags, and then sets
     * it to false.
     */
    public static boolean isFirstLaunch = true;
    /**
     * True while matchEntry is shown again. During that time the report, profile and album actions
     * use matchEntry instead of currentEntry. sendVote sets it back to false.
     */
    private static boolean isMatchMode = false;
    /**
     * Set by every sent vote, which lets the continue toggle appear and ContinueClickListener
     * start a replay. startMatchMode clears it, so each new vote allows at most one replay.
     */
    private static boolean hasVoted = false;
    /**
     * Numeric id of the entry whose matched vote queued the match screen, or -1 for none.
     * PhotoCallback hides the continue toggle when this equals matchEntry.numericId. For example,
     * after Yes on matched id 42 both values are 42, so no replay is offered.
     */
    private static int matchNickId = -1;
    /**
     * Refreshed from every parsed reply. It gates the shop item, the ad, opening profiles and
     * albums, and local saving of entries. Being static, a new instance sees the previous reply's
     * value until its own first reply arrives.
     */
    private static boolean isPlusUser;
    /**
     * currentEntry holds the entry parsed from the latest reply, and matchEntry holds a copy of
     * the entry last voted on in normal mode. Both are changed in place and replaced only in
     * onCreate.
     */
    private static MeetEntry currentEntry;
    private static MeetEntry matchEntry;
    /**
     * Photo URLs waiting to be preloaded. PhotoCallback consumes them from the front, and
     * processReceived refills the queue only when it is empty.
     */
    private static Vector<String> pendingImages;
    /**
     * showEntry hides the counter line for counts at or above this value, and for negative counts.
     */
    private static int displayLimit = 200;
    private Menu optionsMenu;
    /**
     * Set by sendVote when a matched entry gets Maybe or Yes. The next reply then opens the match
     * screen with the three pending values below instead of being read as a new entry.
     */
    private boolean pendingMatchOpen = false;
    private int pendingNickId;
    private String pendingImageUrl;
    private int pendingTotalPics;
    /**
     * totalPics and showBadge copy the shown entry, so PhotoCallback can set the album and more
     * buttons once the photo has arrived.
     */
    private int totalPics;
    private boolean showBadge;
    /**
     * Written by setButtonsEnabled on the UI thread and read by PhotoCallback when it decides
     * whether to show the continue toggle.
     */
    private boolean matchToggleAllowed;
    /**
     * Null until the first parsed reply, so GlobalLayoutListener uses its fixed 300 dp photo
     * height until then.
     */
    private MeetStatus status;
    private AlertState alertState;
    /**
     * Keeps the last report intent built in onOptionsItemSelected.
     */
    private Intent pendingIntent = null;

    /**
     * Only an instance that finds currentEntry null creates the shared entries and queue. Later
     * instances reuse them, and onCreate may still replace them while isFirstLaunch is true.
     */
    public ActivityFotoMeet() {
        super("FotoMeet");
        if (currentEntry == null) {
            currentEntry = new MeetEntry();
            matchEntry = new MeetEntry();
            pendingImages = new Vector<>();
        }
    }

    /**
     * Starts the preload chain on the main thread by requesting the queue's head, if there is one,
     * with a non-primary PhotoCallback at the square photo size, cached to disk. The head stays in
     * the queue here. Each callback removes an element and requests it, so loads run one at a time
     * until the queue is empty.
     */
    private void preloadPendingImages() {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (pendingImages.size() > 0) {
                    String url = pendingImages.elementAt(0);
                    ImageRequestOptions options = new ImageRequestOptions(
                            true,
                            getResources().getInteger(R.integer.MODEL_PHOTO_SIZE),
                            getResources().getInteger(R.integer.MODEL_PHOTO_SIZE),
                            true);
                    options.cacheToDisk = true;
                    KApplication.imageHelper.load(url, new PhotoCallback(false), options);
                }
            }
        });
    }

    /**
     * Called by both buttons of the hidden-question overlay. It re-enables voting, showing the
     * continue toggle only if a vote was already sent; enabling also sets the overlay container to
     * GONE. It then shows the name and counter lines and sets questionRevealed, which
     * processReceived checks so the overlay does not come back.
     */
    private void revealQuestion() {
        setButtonsEnabled(true, hasVoted);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.buttonShowQuestion).setVisibility(View.VISIBLE);
                findViewById(R.id.counter).setVisibility(View.VISIBLE);
            }
        });
        KApplication.getBadgeManager().questionRevealed = true;
    }

    /**
     * Generate trust indicator markup for displaying in name
     */
    public static String trustIndicatorHtml(StatusState trustLevel) {
        // Returns inline image markup with a trailing space for the two trusted levels, and an
        // empty string for every other level. showEntry can therefore always insert it between the
        // age and the suffix text.
        String imgHtml = "";
        switch (trustLevel) {
            case TRUSTED:
                imgHtml = String.format("°>authenticity/%s<° ", "indicator_trusted_16...w_17.mw_17.my_3.png");
                break;
            case VERY_TRUSTED:
                imgHtml = String.format("°>authenticity/%s<° ", "indicator_verytrusted_16...w_17.mw_17.my_3.png");
                break;
            default:
                imgHtml = "";
        }
        return imgHtml;
    }

    /**
     * Evaluated again on each call, so rotating the device changes the result. When it is true,
     * showEntry leaves the ad's visibility as it is, so the GONE set in onCreate stays.
     */
    private boolean shouldHideAd() {
        // Hide ad on landscape or on servers other than DE and the local server
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ||
               !(ServerConfig.getCurrent().getId() == ServerId.DE || ServerConfig.getCurrent().getId() == ServerId.LOCALSERVER);
    }

    /**
     * Hides the photo, loading hint, name, counter, toggle, more and album buttons, the vote
     * buttons and the ad before a status overlay is inflated. INVISIBLE keeps their space in the
     * layout. The vote buttons come back only through setButtonsEnabled with true.
     */
    private void hideAllViews() {
        findViewById(R.id.imageViewMain).setVisibility(View.INVISIBLE);
        findViewById(R.id.loadingHint).setVisibility(View.INVISIBLE);
        findViewById(R.id.buttonShowQuestion).setVisibility(View.INVISIBLE);
        findViewById(R.id.counter).setVisibility(View.INVISIBLE);
        findViewById(R.id.toggleMatch).setVisibility(View.INVISIBLE);
        findViewById(R.id.moreButton).setVisibility(View.INVISIBLE);
        findViewById(R.id.albumButton).setVisibility(View.INVISIBLE);
        findViewById(R.id.buttonNo).setVisibility(View.INVISIBLE);
        findViewById(R.id.buttonMaybe).setVisibility(View.INVISIBLE);
        findViewById(R.id.buttonYes).setVisibility(View.INVISIBLE);
        findViewById(R.id.knAd).setVisibility(View.INVISIBLE);
    }

    /**
     * Open the FotoKing ad activity on supported servers
     */
    private void openAd(String adType) {
        // Ads open on DE, LOCALSERVER and TESTSERVER. TESTSERVER has the banner hidden by
        // shouldHideAd but can still reach the ad screen, for example from the album button.
        // adType is passed on as an extra; this class uses "default", "limit" and "fotos".
        // isPurchasing is set to false before every start.
        boolean allowAd = ServerConfig.getCurrent().getId() == ServerId.DE ||
                ServerConfig.getCurrent().getId() == ServerId.LOCALSERVER ||
                ServerConfig.getCurrent().getId() == ServerId.TESTSERVER;

        if (allowAd) {
            Intent intent = new Intent(this, ActivityFotoKingAd.class);
            intent.putExtra("adType", adType);
            ActivityFotoKingAd.isPurchasing = false;
            this.startActivity(intent);
            BaseActivity.applyForwardTransition(this);
        }
    }

    private void requestNextEntry() {
        // Asks the server for an entry with a nested options message holding 1 and 2 plus the
        // network quality value; a normal-mode vote sends the same options. The answer is handled
        // in processReceived. The loading hint stays until a primary photo load or a status
        // overlay hides it.
        ProtocolMessage request = this.getConnection().createMessage("DMhgmB");
        ProtocolMessage fetchOptions = this.getConnection().createMessage("7zKIEB");
        fetchOptions.putInt("lNX0KA", 1);
        fetchOptions.putInt("cfCEXA", 2);
        this.setNetworkQuality(fetchOptions);
        request.putMessage("7zKIEB", fetchOptions);
        this.getConnection().send(request);
        this.showLoading();
    }

    /**
     * Enter match mode - show the previously voted entry again
     */
    private void startMatchMode() {
        // Replays matchEntry. Clearing hasVoted hides the continue toggle during the replay and
        // blocks ContinueClickListener until the next vote. Voting stays enabled, and showEntry
        // reloads the stored photo and name line.
        isMatchMode = true;
        hasVoted = false;
        showLoading();
        this.setButtonsEnabled(true, false);
        this.showEntry(matchEntry);
    }

    /**
     * Show loading state
     */
    private void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingHint).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Open the match screen
     */
    private void openMatch(int nickId, String imageUrl, int totalPics) {
        // Called from processReceived when the reply to a Maybe or Yes on a matched entry arrives.
        // The extras carry the values that sendVote stored.
        Intent intent = new Intent(this, ActivityFotoMeetMatch.class);
        intent.putExtra("NickID", nickId);
        intent.putExtra("ImageURL", imageUrl);
        intent.putExtra("TotalPics", totalPics);
        this.startActivity(intent);
        BaseActivity.applyForwardTransition(this);
    }

    /**
     * All work is posted to the UI thread, so the new state and matchToggleAllowed take effect
     * only when the runnable runs. Disabling leaves the buttons visible. Enabling also sets the
     * status overlay to GONE and shows again the three buttons that hideAllViews may have hidden.
     */
    private void setButtonsEnabled(final boolean enabled, final boolean showMatchToggle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.buttonNo).setEnabled(enabled);
                findViewById(R.id.buttonMaybe).setEnabled(enabled);
                findViewById(R.id.buttonYes).setEnabled(enabled);
                matchToggleAllowed = showMatchToggle;
                findViewById(R.id.toggleMatch).setVisibility(showMatchToggle ? View.VISIBLE : View.INVISIBLE);
                if (enabled) {
                    findViewById(R.id.displayMessage).setVisibility(View.GONE);
                    findViewById(R.id.buttonNo).setVisibility(View.VISIBLE);
                    findViewById(R.id.buttonMaybe).setVisibility(View.VISIBLE);
                    findViewById(R.id.buttonYes).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Send vote to server
     */
    private void sendVote(Vote vote) {
        // Without a connection it only shows a toast and changes no state, so the same entry can
        // be voted on again. Otherwise the message names the entry by numericId, carries the
        // vote's protocol value and a nested fetch-options message, and first clears any queued
        // match screen.
        if (this.getConnection().isConnected()) {
            ProtocolMessage voteMessage = this.getConnection().createMessage("m56xLA");
            ProtocolMessage fetchOptions = this.getConnection().createMessage("7zKIEB");
            this.pendingMatchOpen = false;
            matchNickId = -1;

            if (isMatchMode) {
                // A replay vote sends options 0 and 0, while a normal vote sends 1 and 2 as
                // requestNextEntry does. After a replay vote the screen returns to currentEntry at
                // once instead of waiting for a new entry.
                fetchOptions.putInt("lNX0KA", 0);
                fetchOptions.putInt("cfCEXA", 0);
                this.setNetworkQuality(fetchOptions);
                voteMessage.putMessage("7zKIEB", fetchOptions);
                voteMessage.putInt("MdMDJC", matchEntry.numericId);
                // Only Maybe or Yes on a matched entry queues the match screen; No on a matched
                // entry just moves on.
                if (matchEntry.matched && vote != Vote.NO) {
                    this.pendingMatchOpen = true;
                    this.pendingNickId = matchEntry.numericId;
                    // openMatch passes it on as the ImageURL extra.
                    this.pendingImageUrl = matchEntry.imageUrl;
                    this.pendingTotalPics = matchEntry.totalPics;
                    matchNickId = this.pendingNickId;
                }
            } else {
                // Copied before sending, so ContinueClickListener can replay exactly this entry
                // after the reply has overwritten currentEntry.
                matchEntry.copyFrom(currentEntry);
                fetchOptions.putInt("lNX0KA", 1);
                fetchOptions.putInt("cfCEXA", 2);
                this.setNetworkQuality(fetchOptions);
                voteMessage.putMessage("7zKIEB", fetchOptions);
                voteMessage.putInt("MdMDJC", currentEntry.numericId);
                if (currentEntry.matched && vote != Vote.NO) {
                    this.pendingMatchOpen = true;
                    this.pendingNickId = currentEntry.numericId;
                    this.pendingImageUrl = currentEntry.imageUrl;
                    this.pendingTotalPics = currentEntry.totalPics;
                    matchNickId = this.pendingNickId;
                }
            }

            voteMessage.putString("S!7r=A", vote.getProtocolEnumType());
            this.getConnection().send(voteMessage);
            // After a replay vote, currentEntry, which waited behind the replay, is shown again
            // and stays votable. After a normal vote the buttons stay disabled and the loading
            // hint is shown until the reply brings the next entry.
            if (isMatchMode) {
                this.showEntry(currentEntry);
                this.setButtonsEnabled(true, false);
            } else {
                this.setButtonsEnabled(false, false);
                this.showLoading();
            }
            // Both flags are set for every sent vote: the continue toggle may now appear, and any
            // replay has ended.
            hasVoted = true;
            isMatchMode = false;  // Reset match mode after vote
        } else {
            ToastHelper.show(KApplication.getInstance(), R.string.error_server_no_connection, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void connectionLoggedIn() {
        // Runs after each login. An interrupted replay resumes with matchEntry; otherwise a fresh
        // entry is requested.
        super.connectionLoggedIn();
        if (isMatchMode) {
            this.startMatchMode();
        } else {
            this.requestNextEntry();
        }
    }

    /**
     * Set network quality based on connection type and density
     */
    void setNetworkQuality(ProtocolMessage protocolMessage) {
        // Puts one of two quality values under the same key. The first is used when no network is
        // connected, the network is not Wi-Fi, or the density is at most 1. The second is used
        // only for connected Wi-Fi on a denser screen. For example, Wi-Fi at density 2.0 gets the
        // second value, and mobile data at 3.0 gets the first.
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        boolean isWifi = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        DisplayMetrics displayMetrics = this.getApplicationContext().getResources().getDisplayMetrics();
        if (!isConnected || !isWifi || displayMetrics.density <= 1) {
            protocolMessage.putString("g?VCOA", "nqe2cB");
        } else {
            protocolMessage.putString("g?VCOA", "R0OI");
        }
    }

    @Override
    public Collection<String> getReceiveWishes() {
        // The only message type this activity asks to receive; processReceived ignores every other
        // type.
        return Arrays.asList("hO0shA");
    }

    @Override
    public void onAlbumsLoaded(String nick, List<AlbumInfo> albumInfoList) {
        // Stores the albums, and AlbumClickListener later opens the first album of the shown nick.
        PhotoRepository.getInstance().putAlbums(nick, albumInfoList);
    }

    /**
     * Show a photo meet entry in the UI
     */
    public void showEntry(MeetEntry entry) {
        // The values are copied to final locals first. The UI runnable below then shows this
        // call's entry even if the same MeetEntry object is reassigned by a later reply before the
        // runnable runs.
        final String nick = entry.nick;
        final Gender gender = entry.gender;
        final int age = entry.age;
        final String imageUrl = entry.imageUrl;
        final int count = entry.count;
        final int totalPics = entry.totalPics;
        final boolean hasBadge = entry.hasBadge;
        final boolean matched = entry.matched;

        TextView topicLabel = (TextView) this.findViewById(R.id.knAd);
        // The entry text is parsed on the calling thread with white as the default color, and the
        // parser flags are kept on the label's tag.
        ParsingUtils topicParsingUtils = ParsingUtils.forTextView(this, topicLabel);
        topicParsingUtils.setDefaultColor("255,255,255");
        topicLabel.setTag(R.id.tag_parsingFlags, topicParsingUtils.flags);
        String topicText = entry.text;
        final Spannable topicSpannable = topicParsingUtils.parse(topicText);
        // Kept for PhotoCallback, which reads both values only after the photo has been delivered.
        this.showBadge = hasBadge;
        this.totalPics = totalPics;

        // The name line takes one of eight forms: matched or not, male or other gender, empty or
        // non-empty nick. For example, nick "anna", aged 25, unmatched and not male, gives "anna
        // (25) " plus any trust markup plus the female text, with characters 0 to 4 underlined. An
        // empty nick uses a generic prefix text and gets no underline.
        final ParsingUtils nameParsingUtils = ParsingUtils.forTextView(this, (TextView) this.findViewById(R.id.buttonShowQuestion));
        final String trustHtml = ActivityFotoMeet.trustIndicatorHtml(entry.trustLevel);

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView nameLabel = (TextView) ActivityFotoMeet.this.findViewById(R.id.buttonShowQuestion);
                nameLabel.setTag(R.id.tag_parsingFlags, nameParsingUtils.flags);

                // A matched entry requests the nick's albums and shows both target images. An
                // unmatched entry removes the target images with GONE.
                if (matched) {
                    // Matched entry - request the photo albums and show match indicator
                    PhotoRepository.getInstance().requestAlbums(nick, ActivityFotoMeet.this);
                    ActivityFotoMeet.this.findViewById(R.id.imageViewTarget1).setVisibility(View.VISIBLE);
                    ActivityFotoMeet.this.findViewById(R.id.imageViewTarget2).setVisibility(View.VISIBLE);

                    // Every gender other than male takes the texts whose names end in f.
                    if (gender == Gender.male) {
                        if ("".equals(nick)) {
                            nameLabel.setText(nameParsingUtils.parse(
                                ActivityFotoMeet.this.getResources().getText(R.string.eyesonsomeone) + " (" +
                                String.valueOf(age) + ") " + trustHtml +
                                ActivityFotoMeet.this.getResources().getText(R.string.interested)));
                        } else {
                            SpannableString nameText = nameParsingUtils.parse(nick + " (" + String.valueOf(age) + ") " + trustHtml +
                                ActivityFotoMeet.this.getResources().getText(R.string.interested));
                            nameText.setSpan(new UnderlineSpan(), 0, nick.length(), 0);
                            nameLabel.setText(nameText);
                        }
                    } else {
                        if ("".equals(nick)) {
                            nameLabel.setText(nameParsingUtils.parse(
                                ActivityFotoMeet.this.getResources().getText(R.string.eyesonsomeonef) + " (" +
                                String.valueOf(age) + ") " + trustHtml +
                                ActivityFotoMeet.this.getResources().getText(R.string.interestedf)));
                        } else {
                            SpannableString nameText = nameParsingUtils.parse(nick + " (" + String.valueOf(age) + ") " + trustHtml +
                                ActivityFotoMeet.this.getResources().getText(R.string.interestedf));
                            nameText.setSpan(new UnderlineSpan(), 0, nick.length(), 0);
                            nameLabel.setText(nameText);
                        }
                    }
                } else {
                    // Non-matched entry
                    ActivityFotoMeet.this.findViewById(R.id.imageViewTarget1).setVisibility(View.GONE);
                    ActivityFotoMeet.this.findViewById(R.id.imageViewTarget2).setVisibility(View.GONE);

                    if (gender == Gender.male) {
                        if ("".equals(nick)) {
                            nameLabel.setText(nameParsingUtils.parse(
                                ActivityFotoMeet.this.getResources().getText(R.string.lookingfor) + " (" +
                                String.valueOf(age) + ") " + trustHtml +
                                ActivityFotoMeet.this.getResources().getText(R.string.male)));
                        } else {
                            SpannableString nameText = nameParsingUtils.parse(nick + " (" + String.valueOf(age) + ") " + trustHtml +
                                ActivityFotoMeet.this.getResources().getText(R.string.male));
                            nameText.setSpan(new UnderlineSpan(), 0, nick.length(), 0);
                            nameLabel.setText(nameText);
                        }
                    } else {
                        if ("".equals(nick)) {
                            nameLabel.setText(nameParsingUtils.parse(
                                ActivityFotoMeet.this.getResources().getText(R.string.lookingforf) + " (" +
                                String.valueOf(age) + ") " + trustHtml +
                                ActivityFotoMeet.this.getResources().getText(R.string.female)));
                        } else {
                            SpannableString nameText = nameParsingUtils.parse(nick + " (" + String.valueOf(age) + ") " + trustHtml +
                                ActivityFotoMeet.this.getResources().getText(R.string.female));
                            nameText.setSpan(new UnderlineSpan(), 0, nick.length(), 0);
                            nameLabel.setText(nameText);
                        }
                    }
                }

                // Set counter display
                if (count < 0 || count >= displayLimit) {
                    ((TextView) ActivityFotoMeet.this.findViewById(R.id.counter)).setText("");
                    // For example, count 150 shows "150" followed by the people text, while 200
                    // (equal to displayLimit) or -1 is cleared and hidden. The visible branch does
                    // not set visibility itself; processReceived and revealQuestion make the
                    // counter visible.
                    ActivityFotoMeet.this.findViewById(R.id.counter).setVisibility(View.GONE);
                } else {
                    ((TextView) ActivityFotoMeet.this.findViewById(R.id.counter)).setText(
                        String.valueOf(count) + ActivityFotoMeet.this.getResources().getText(R.string.people));
                }

                // Set the entry's text
                topicLabel.setTypeface(null);
                topicLabel.setText(topicSpannable);

                // Handle ad visibility based on content size
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // The ad is shown only when more than 200 dp remain below the photo, name and
                // counter, and the user is not plus. For example, a screen 1920 px high at density
                // 3, with a 960 px photo and 100 px of text, leaves (1920 − 100 − 960) / 3 ≈ 287
                // dp, so the ad shows. Text is measured at full screen width, and the photo uses
                // its current laid-out height.
                ActivityFotoMeet.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int screenHeight = displayMetrics.heightPixels;
                int screenWidth = displayMetrics.widthPixels;
                ImageView photoImage = ActivityFotoMeet.this.findViewById(R.id.imageViewMain);
                float photoHeight = photoImage.getHeight();
                float nameHeight = ScreenUtils.measureTextHeight(nameLabel.getText().toString(), screenWidth,
                        nameLabel.getTextSize(), nameLabel.getTypeface());
                TextView counterView = ActivityFotoMeet.this.findViewById(R.id.counter);
                float counterHeight = ScreenUtils.measureTextHeight(counterView.getText().toString(), screenWidth,
                        counterView.getTextSize(), counterView.getTypeface());
                float totalContentHeight = nameHeight + counterHeight;
                if (!ActivityFotoMeet.this.shouldHideAd()) {
                    float availableHeightDp = (screenHeight - totalContentHeight - photoHeight) / displayMetrics.density;
                    boolean showAd = availableHeightDp > 200.0f && !isPlusUser;
                    ActivityFotoMeet.this.findViewById(R.id.knAd).setVisibility(showAd ? View.VISIBLE : View.GONE);
                }

                // Show match overlay animation if matched
                if (matched) {
                    // The overlay fades to half opacity and stretches to full width over 500 ms,
                    // fades back to 0 from 500 ms on, and is set to GONE at 1000 ms. The animation
                    // is skipped when the layout has no overlay view or the API level is below Ice
                    // Cream Sandwich.
                    final View overlayView = ActivityFotoMeet.this.findViewById(R.id.matchOverlay);
                    if (overlayView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        overlayView.setVisibility(View.VISIBLE);
                        overlayView.setAlpha(0.0f);
                        overlayView.setScaleX(0.0f);
                        ObjectAnimator.ofFloat(overlayView, "alpha", 0.5f).setDuration(500L).start();
                        ObjectAnimator.ofFloat(overlayView, "scaleX", 1.0f).setDuration(500L).start();
                        ActivityFotoMeet.this.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ObjectAnimator.ofFloat(overlayView, "alpha", 0.0f).setDuration(500L).start();
                            }
                        }, 500L);
                        ActivityFotoMeet.this.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                overlayView.setVisibility(View.GONE);
                            }
                        }, 1000L);
                    }
                }
            }
        });

        // Load the entry's photo
        ImageView photoImage = (ImageView) this.findViewById(R.id.imageViewMain);
        // Only a primary PhotoCallback puts the image on screen. Its display is delayed by 200 ms,
        // the same length as the fade-out posted below.
        ImageRequestOptions options = new ImageRequestOptions(
                true,
                this.getResources().getInteger(R.integer.MODEL_PHOTO_SIZE),
                this.getResources().getInteger(R.integer.MODEL_PHOTO_SIZE),
                true);
        options.cacheToDisk = true;
        KApplication.imageHelper.load(imageUrl, new PhotoCallback(true), options);

        // Fade out photo image
        this.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Fades out the old photo and hides the more and album buttons; PhotoCallback
                // brings the buttons back from showBadge and totalPics.
                ObjectAnimator photoFadeOut = ObjectAnimator.ofFloat(photoImage, "alpha", 0.0f);
                photoFadeOut.setDuration(200L);
                photoFadeOut.start();
                ActivityFotoMeet.this.findViewById(R.id.moreButton).setVisibility(View.INVISIBLE);
                ActivityFotoMeet.this.findViewById(R.id.albumButton).setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the intent carries ChangeRoot set to true, onCreate stops after the layout: no
        // listeners, no state reset and no loading state.
        super.createWithLayout(savedInstanceState, R.layout.activity_fotomeet, null);
        if (this.getIntent().getExtras() != null) {
            boolean shouldChangeRoot = this.getIntent().getExtras().getBoolean("ChangeRoot", false);
            if (shouldChangeRoot) {
                return;
            }
        }
        // Resets the shared state only while isFirstLaunch is true. Later instances keep the
        // entries, flags and queue of earlier ones, which lets connectionLoggedIn resume a replay
        // on a recreated screen.
        if (isFirstLaunch) {
            isMatchMode = false;
            hasVoted = false;
            matchNickId = -1;
            currentEntry = new MeetEntry();
            matchEntry = new MeetEntry();
            pendingImages = new Vector<>();
            isFirstLaunch = false;
        }
        this.getUserSettings().initialize();
        this.getUserSettings().refresh();
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.findViewById(R.id.buttonNo).setOnClickListener(new NoClickListener());
        this.findViewById(R.id.buttonMaybe).setOnClickListener(new MaybeClickListener());
        this.findViewById(R.id.buttonYes).setOnClickListener(new YesClickListener());
        this.findViewById(R.id.knAd).setOnClickListener(new AdClickListener());
        this.findViewById(R.id.toggleMatch).setOnClickListener(new ContinueClickListener());
        this.findViewById(R.id.albumButton).setOnClickListener(new AlbumClickListener());
        this.findViewById(R.id.buttonShowQuestion).setOnClickListener(new ProfileClickListener());
        this.findViewById(R.id.imageViewMain).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.albumButton).setVisibility(View.INVISIBLE);
        // Sizes the photo on every layout pass of the content; see GlobalLayoutListener.
        this.findViewById(R.id.contentLayout).getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener());
        // The ad starts hidden for landscape, for servers without ads, or when an earlier reply
        // marked the user as plus. showEntry may change this for each entry.
        if (this.shouldHideAd() || isPlusUser) {
            this.findViewById(R.id.knAd).setVisibility(View.GONE);
        }
        // Opening the screen clears its quest badge and saves that change.
        ArrayList<BadgeType> badges = KApplication.getBadgeManager().getBadges();
        if (badges.contains(BadgeType.QUEST_FOTOMEET)) {
            KApplication.getBadgeManager().clearBadge(BadgeType.QUEST_FOTOMEET);
            KApplication.getBadgeManager().save();
        }
        // Until the first reply the screen shows loading with voting disabled. The continue toggle
        // appears only when a vote was sent and no replay is running; for example, hasVoted true
        // with isMatchMode false shows it.
        this.showLoading();
        boolean hideMatchToggle = !hasVoted || isMatchMode;
        this.setButtonsEnabled(false, !hideMatchToggle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.activity_fotomeet, menu);
        // The menu is kept so processReceived can refresh the shop item. The item is visible only
        // for a non-plus user on DE.
        this.optionsMenu = menu;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (optionsMenu != null) {
                    MenuItem menuItem = optionsMenu.findItem(R.id.shop);
                    menuItem.setVisible(!isPlusUser && ServerConfig.getCurrent().getId() == ServerId.DE);
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.reportMenu) {
            // Reports the photo on screen: matchEntry while it is being replayed.
            this.pendingIntent = ActivityAdminCall.createFotomeetIntent((isMatchMode ? matchEntry : currentEntry).numericId, this);
            // The flags reuse an existing report screen instead of stacking a new one.
            this.pendingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.pendingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.startActivity(this.pendingIntent);
            BaseActivity.applyForwardTransition(this);
            return true;
        }
        if (menuItem.getItemId() == R.id.contacts) {
            Intent intent = new Intent(this, ActivityFotoMeetContacts.class);
            this.startActivity(intent);
            BaseActivity.applyForwardTransition(this);
            return true;
        }
        // Shop goes through openAd, so it opens the ad only on the servers openAd allows.
        if (menuItem.getItemId() == R.id.shop) {
            this.openAd("default");
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume blanks and hides the photo; it reappears only when a primary PhotoCallback
        // delivers an image.
        ImageView photoImage = (ImageView) this.findViewById(R.id.imageViewMain);
        photoImage.setImageBitmap(null);
        photoImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void processReceived(ProtocolMessage protocolMessage) {
        if (protocolMessage.isType("hO0shA")) {
            // While a match screen is queued, this reply only opens it and is not read for status,
            // entry or images.
            if (this.pendingMatchOpen) {
                this.pendingMatchOpen = false;
                this.openMatch(this.pendingNickId, this.pendingImageUrl, this.pendingTotalPics);
            } else {
                // The reply is handled in a fixed order: status and alert, the plus flag, the
                // overlay for each status, a photo fade for non-normal statuses, the first entry,
                // then the preload list.
                ProtocolData userInfo = (ProtocolMessage) protocolMessage.get("U7i9w");
                ProtocolData entryList = (ProtocolMessage) protocolMessage.get("i6TTL");
                ProtocolData imageList = (ProtocolMessage) protocolMessage.get("NVlriB");

                // Both values are indexes into the declaration order of the enum constants.
                // Reordering MeetStatus or AlertState therefore changes their meaning, and an
                // index out of range throws.
                this.status = MeetStatus.values()[protocolMessage.getInt("r+xkRB")];
                this.alertState = AlertState.values()[protocolMessage.getInt("IWlqAC")];
                // Updated before the overlays and the entry parsing below, which both depend on
                // it.
                isPlusUser = userInfo.getBoolean("GXECmA");

                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (optionsMenu != null) {
                            MenuItem menuItem = optionsMenu.findItem(R.id.shop);
                            menuItem.setVisible(!isPlusUser && ServerConfig.getCurrent().getId() == ServerId.DE);
                        }
                    }
                });
                // Normal status. While the alert is NOT_SHOWN and the question was never revealed,
                // an overlay asks whether to show the question and voting stays disabled.
                // Otherwise voting is enabled and the name and counter lines are shown.
                if (this.status == MeetStatus.DONT_STOP) {
                    boolean showAlert = this.alertState == AlertState.NOT_SHOWN && !KApplication.getBadgeManager().questionRevealed;
                    if (showAlert) {
                        this.setButtonsEnabled(false, false);
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityFotoMeet.this.hideAllViews();
                                ViewGroup displayMessage = (ViewGroup) ActivityFotoMeet.this.findViewById(R.id.displayMessage);
                                displayMessage.removeAllViews();
                                displayMessage.setVisibility(View.VISIBLE);
                                ActivityFotoMeet.this.getLayoutInflater().inflate(R.layout.overlay_displaymessage_questionhidden,
                                        (ViewGroup) ActivityFotoMeet.this.findViewById(R.id.displayMessage));
                                displayMessage.requestLayout();
                                ActivityFotoMeet.this.findViewById(R.id.messageShowMe).setOnClickListener(new ShowMeClickListener());
                                ActivityFotoMeet.this.findViewById(R.id.messageStayHidden).setOnClickListener(new HideQuestionClickListener());
                            }
                        });
                    } else {
                        this.setButtonsEnabled(true, hasVoted);
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityFotoMeet.this.findViewById(R.id.buttonShowQuestion).setVisibility(View.VISIBLE);
                                ActivityFotoMeet.this.findViewById(R.id.counter).setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
                // Limit reached. A plus user, or a non-plus user off DE, sees the no-entries text.
                // A non-plus user on DE gets a button that opens the limit ad.
                if (this.status == MeetStatus.LIMIT_REACHED) {
                    this.setButtonsEnabled(false, false);
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityFotoMeet.this.hideAllViews();
                            ViewGroup displayMessage = (ViewGroup) ActivityFotoMeet.this.findViewById(R.id.displayMessage);
                            // Like every overlay, this one replaces whatever the container held.
                            displayMessage.removeAllViews();
                            // The layout may have no banner, so it is hidden only when present.
                            View adBanner = ActivityFotoMeet.this.findViewById(R.id.adBanner);
                            if (adBanner != null) {
                                adBanner.setVisibility(View.GONE);
                            }
                            displayMessage.setVisibility(View.VISIBLE);
                            if (isPlusUser) {
                                ActivityFotoMeet.this.getLayoutInflater().inflate(R.layout.overlay_displaymessage_noentries,
                                    (ViewGroup) ActivityFotoMeet.this.findViewById(R.id.displayMessage));
                            } else {
                                if (ServerConfig.getCurrent().getId() == ServerId.DE) {
                                    ActivityFotoMeet.this.getLayoutInflater().inflate(R.layout.overlay_displaymessage_limitreached,
                                        (ViewGroup) ActivityFotoMeet.this.findViewById(R.id.displayMessage));
                                    ActivityFotoMeet.this.findViewById(R.id.message_button).setOnClickListener(new LimitClickListener());
                                } else {
                                    ActivityFotoMeet.this.getLayoutInflater().inflate(R.layout.overlay_displaymessage_noentries,
                                        (ViewGroup) ActivityFotoMeet.this.findViewById(R.id.displayMessage));
                                }
                            }
                            displayMessage.requestLayout();
                        }
                    });
                }
                // No matches. The overlay has no buttons, and voting stays disabled until
                // setButtonsEnabled is called with true.
                if (this.status == MeetStatus.NO_MATCHES) {
                    this.setButtonsEnabled(false, false);
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityFotoMeet.this.hideAllViews();
                            final ViewGroup displayMessage = (ViewGroup) ActivityFotoMeet.this.findViewById(R.id.displayMessage);
                            displayMessage.removeAllViews();
                            displayMessage.setVisibility(View.VISIBLE);
                            ActivityFotoMeet.this.getLayoutInflater().inflate(R.layout.overlay_displaymessage_nomatches,
                                (ViewGroup) ActivityFotoMeet.this.findViewById(R.id.displayMessage));
                            displayMessage.requestLayout();
                        }
                    });
                }
                // No photo of one's own. The overlay button, through LimitClickListener, opens the
                // logged-in user's own profile.
                if (this.status == MeetStatus.NO_PHOTO) {
                    this.setButtonsEnabled(false, false);
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityFotoMeet.this.hideAllViews();
                            final ViewGroup displayMessage = (ViewGroup) ActivityFotoMeet.this.findViewById(R.id.displayMessage);
                            displayMessage.removeAllViews();
                            displayMessage.setVisibility(View.VISIBLE);
                            ActivityFotoMeet.this.getLayoutInflater().inflate(R.layout.overlay_displaymessage_nophoto,
                                (ViewGroup) ActivityFotoMeet.this.findViewById(R.id.displayMessage));
                            ActivityFotoMeet.this.findViewById(R.id.message_button).setOnClickListener(new LimitClickListener());
                            displayMessage.requestLayout();
                        }
                    });
                }

                if (this.status != MeetStatus.DONT_STOP) {
                    // Fade out photo image when not in normal mode
                    final ImageView photoImage = ActivityFotoMeet.this.findViewById(R.id.imageViewMain);
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(photoImage, "alpha", 0.0f);
                            fadeOut.setDuration(200L);
                            fadeOut.start();
                        }
                    });
                }
                // The first listed entry becomes currentEntry only under normal status; other
                // statuses leave the previous values in place.
                Vector<?> entries = entryList.getList("_y65MB");
                Vector<?> imageUrls = imageList.getList("piuDZ");
                if (entries.size() > 0 && this.status == MeetStatus.DONT_STOP) {
                    String text = "";
                    // The entry text sits in an optional sub-message; without it the text is
                    // empty.
                    ProtocolMessage textMessage = (ProtocolMessage) protocolMessage.get("FasPyA");
                    if (textMessage != null) {
                        text = textMessage.getString("QUEWnB");
                    }
                    // Only the first entry is read, even when the list holds more.
                    ProtocolMessage entryMessage = (ProtocolMessage) entries.get(0);
                    ProtocolMessage entryUser = (ProtocolMessage) entryMessage.get("kEgKA");
                    currentEntry.nick = entryUser.getString("S9+PpB");
                    currentEntry.numericId = entryMessage.getInt("MdMDJC");
                    currentEntry.imageUrl = entryMessage.getString("piuDZ");
                    currentEntry.age = entryMessage.getInt("FI1zjA");
                    currentEntry.count = entryMessage.getInt("HAc6CA");
                    currentEntry.totalPics = entryMessage.getInt("bU5lnA");
                    currentEntry.hasBadge = entryMessage.getBoolean("Qb_dJA");
                    currentEntry.matched = entryMessage.getBoolean("48TC!B");
                    currentEntry.gender = Gender.fromMessage(entryMessage);

                    // Without a trust field the level is NO_DATA, which produces no indicator
                    // markup.
                    if (entryMessage.has("oFBwvA")) {
                        currentEntry.trustLevel = CollectionUtils.fromProtocol(StatusState.values(), entryMessage, "oFBwvA");
                    } else {
                        currentEntry.trustLevel = StatusState.NO_DATA;
                    }
                    currentEntry.text = text;

                    // For plus users the entry is saved locally as a user record and its albums
                    // are requested, so the album button can open them. A database failure is
                    // ignored and the screen continues.
                    if (isPlusUser) {
                        UserEntry userEntry = new UserEntry(
                            currentEntry.nick,
                            currentEntry.age,
                            currentEntry.gender,
                            (short) 0);
                        AppInitializer appInitializer = AppInitializer.getInstance(this.getConnection());
                        ArrayList<UserEntry> userEntryList = new ArrayList<>();
                        userEntryList.add(userEntry);
                        try {
                            appInitializer.saveUsers(userEntryList, false);
                        } catch (SQLException e) {
                            // Silently ignore
                        }
                        PhotoRepository.getInstance().requestAlbums(currentEntry.nick, this);
                    }
                    ActivityFotoMeet.this.showEntry(currentEntry);
                }

                // New URLs are queued only after the previous batch has drained. Index 0 is
                // skipped and cached URLs are left out; for example, four URLs with the third
                // cached queue the second and fourth. preloadPendingImages is called even when
                // nothing was added, and then does nothing.
                if (pendingImages.size() == 0) {
                    if (imageUrls.size() > 1 && this.status == MeetStatus.DONT_STOP) {
                        int i = 1;
                        while (i < imageUrls.size()) {
                            String url = (String) imageUrls.get(i);
                            if (!KApplication.getImageCache().contains(url)) {
                                pendingImages.add(url);
                            }
                            ++i;
                        }
                    }
                    this.preloadPendingImages();
                }
            }
        }
    }

    /**
     * processReceived picks a status by integer index, so the declaration order decides which
     * integer means which status. Each string is that constant's protocol value.
     */
    public enum MeetStatus implements ProtocolEnum {
        DONT_STOP("trEpQA"),
        LIMIT_REACHED("Hh0FCA"),
        NO_MATCHES("LUyKYB"),
        NO_PHOTO("dG=NN");
        private final String protocolType;

        MeetStatus(String protocolType) {
            this.protocolType = protocolType;
        }

        @Override
        public String getProtocolEnumType() {
            return this.protocolType;
        }
    }

    /**
     * Decoded by index like MeetStatus. Only NOT_SHOWN can bring up the hidden-question overlay.
     */
    public enum AlertState implements ProtocolEnum {
        NO_ALERT("z1BjfA"),
        NOT_SHOWN("b3um3A");
        private final String protocolType;

        AlertState(String protocolType) {
            this.protocolType = protocolType;
        }

        @Override
        public String getProtocolEnumType() {
            return this.protocolType;
        }
    }

    /**
     * sendVote puts the chosen vote's protocol value into the vote message.
     */
    public enum Vote implements ProtocolEnum {
        NO("eavCYA"),
        MAYBE("y?cAcA"),
        YES("PVXxo");
        private final String protocolType;

        Vote(String protocolType) {
            this.protocolType = protocolType;
        }

        @Override
        public String getProtocolEnumType() {
            return this.protocolType;
        }
    }

    /**
     * In portrait, sets the photo height on every layout pass. Under normal status the height is
     * the screen height in dp − 470 + 240, kept at least 240 dp and at most the screen width. Any
     * other status, including none yet, uses 300 dp. Landscape leaves the height unchanged.
     */
    private class GlobalLayoutListener implements OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            if (ActivityFotoMeet.this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                DisplayMetrics displayMetrics = ActivityFotoMeet.this.getApplicationContext().getResources().getDisplayMetrics();
                LayoutParams layoutParams = ((ImageView) ActivityFotoMeet.this.findViewById(R.id.imageViewMain)).getLayoutParams();
                float density = displayMetrics.density;
                if (ActivityFotoMeet.this.status == MeetStatus.DONT_STOP) {
                    // For example, 2400 × 1080 px at density 3 gives 800 − 470 + 240 = 570 dp,
                    // which is capped at the 360 dp width, so 1080 px.
                    float screenHeightDp = displayMetrics.heightPixels / density;
                    float profileHeight = 240.0f;
                    float screenWidthDp = displayMetrics.widthPixels / density;
                    float imageViewDp = screenHeightDp - 470.0f + profileHeight;
                    if (imageViewDp < profileHeight) {
                        imageViewDp = profileHeight;
                    }
                    if (imageViewDp > screenWidthDp) {
                        imageViewDp = screenWidthDp;
                    }
                    layoutParams.height = (int)(imageViewDp * density);
                } else {
                    layoutParams.height = (int)(300.0f * density);
                }
            }
        }
    }

    /**
     * Plain holder for one entry. The activity keeps two shared instances and changes them in
     * place.
     */
    public static class MeetEntry {
        public Gender gender;
        public int age;
        public String imageUrl;
        public int count;
        public int totalPics;
        public boolean hasBadge;
        public boolean matched;
        public String text;
        public String nick;
        public int numericId;
        public StatusState trustLevel;

        /**
         * Copies every field, so matchEntry keeps its own values when currentEntry's fields are
         * reassigned later. String and enum objects are shared between the two entries.
         */
        public void copyFrom(MeetEntry other) {
            this.gender = other.gender;
            this.age = other.age;
            this.imageUrl = other.imageUrl;
            this.count = other.count;
            this.totalPics = other.totalPics;
            this.hasBadge = other.hasBadge;
            this.matched = other.matched;
            this.text = other.text;
            this.nick = other.nick;
            this.numericId = other.numericId;
            this.trustLevel = other.trustLevel;
        }
    }

    /**
     * Receives loaded images. A primary callback shows the entry photo. Every callback, primary or
     * not, then takes the queue's head, removes it and requests it with a non-primary callback, so
     * preloads chain until the queue is empty.
     */
    private class PhotoCallback implements DrawableHolder {
        private boolean primary;

        public PhotoCallback(boolean primary) {
            this.primary = primary;
        }

        @Override
        public void setImage(final Drawable drawable) {
            // Display is skipped when the photo view is not found, and otherwise delayed by 200
            // ms.
            if (this.primary) {
                final ImageView imageView = (ImageView) ActivityFotoMeet.this.findViewById(R.id.imageViewMain);
                if (imageView != null) {
                    ActivityFotoMeet.this.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageDrawable(drawable);
                            imageView.setVisibility(View.VISIBLE);
                            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(imageView, "alpha", 1.0f);
                            fadeIn.setDuration(200L);
                            fadeIn.start();
                            ActivityFotoMeet.this.findViewById(R.id.loadingHint).setVisibility(View.INVISIBLE);
                            // The continue toggle returns only if setButtonsEnabled allowed it and
                            // the replay candidate is not the entry whose match screen was queued.
                            ActivityFotoMeet.this.findViewById(R.id.toggleMatch).setVisibility(
                                ActivityFotoMeet.this.matchToggleAllowed && ActivityFotoMeet.matchNickId != ActivityFotoMeet.matchEntry.numericId ?
                                View.VISIBLE : View.INVISIBLE);
                            ActivityFotoMeet.this.findViewById(R.id.moreButton).setVisibility(
                                ActivityFotoMeet.this.showBadge ? View.VISIBLE : View.INVISIBLE);
                            // The album button shows the entry's totalPics and is hidden at zero or
                            // below.
                            if (ActivityFotoMeet.this.totalPics > 0) {
                                ActivityFotoMeet.this.findViewById(R.id.albumButton).setVisibility(View.VISIBLE);
                                ((Button) ActivityFotoMeet.this.findViewById(R.id.albumButton)).setText(
                                    "" + ActivityFotoMeet.this.totalPics);
                            } else {
                                ActivityFotoMeet.this.findViewById(R.id.albumButton).setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 200L);
                }
            }
            if (pendingImages.size() > 0) {
                String imageUrl = pendingImages.elementAt(0);
                ImageRequestOptions options = new ImageRequestOptions(
                        true,
                        ActivityFotoMeet.this.getResources().getInteger(R.integer.MODEL_PHOTO_SIZE),
                        ActivityFotoMeet.this.getResources().getInteger(R.integer.MODEL_PHOTO_SIZE),
                        true);
                options.cacheToDisk = true;
                pendingImages.removeElementAt(0);
                KApplication.imageHelper.load(imageUrl, new PhotoCallback(false), options);
            }
        }
    }

    /**
     * Tells the server the question should be shown, then reveals it on screen and logs the
     * choice.
     */
    private class ShowMeClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            ProtocolMessage protocolMessage = ActivityFotoMeet.this.getConnection().createMessage("u+XqZ");
            protocolMessage.putBoolean("RUyE+A", true);
            ActivityFotoMeet.this.getConnection().send(protocolMessage);
            ActivityFotoMeet.this.revealQuestion();
            KApplication.getEventTracker().trackEvent("User-Function", "FotoMeetShowQuestion", "ShowMe", 1L, true);
        }
    }

    /**
     * Shared by the limit and no-photo overlays, and acts on the status at click time: limit
     * reached opens the limit ad, no photo opens the logged-in user's own profile.
     */
    private class LimitClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            if (ActivityFotoMeet.this.status == MeetStatus.LIMIT_REACHED) {
                ActivityFotoMeet.this.openAd("limit");
            }
            if (ActivityFotoMeet.this.status == MeetStatus.NO_PHOTO) {
                Intent intent = ActivityUser.createCallerStackIntent(LoginSession.getInstance().getNick(), ActivityFotoMeet.this, null);
                ActivityFotoMeet.this.startActivity(intent);
            }
        }
    }

    /**
     * Sends nothing to the server but reveals the question on screen like Show me, so the overlay
     * does not return; only the tracked label differs.
     */
    private class HideQuestionClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            ActivityFotoMeet.this.revealQuestion();
            KApplication.getEventTracker().trackEvent("User-Function", "FotoMeetShowQuestion", "StayHidden", 1L, true);
        }
    }

    /**
     * Only plus users open a profile, that of the entry on screen (matchEntry during a replay). An
     * empty nick opens nothing.
     */
    private class ProfileClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            if (isPlusUser) {
                String nick;
                if (isMatchMode) {
                    nick = matchEntry.nick;
                } else {
                    nick = currentEntry.nick;
                }
                if (!"".equals(nick)) {
                    Intent intent = ActivityUser.createCallerStackIntent(nick, ActivityFotoMeet.this, null);
                    ActivityFotoMeet.this.startActivity(intent);
                }
            }
        }
    }

    /**
     * Plus users open the first stored album of the shown nick, but only once the repository holds
     * albums for it; otherwise nothing happens. Non-plus users get the photo ad instead.
     */
    private class AlbumClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            if (isPlusUser) {
                String nick;
                if (isMatchMode) {
                    nick = matchEntry.nick;
                } else {
                    nick = currentEntry.nick;
                }
                if (!"".equals(nick)) {
                    PhotoRepository repo = PhotoRepository.getInstance();
                    if (nick != null && repo.hasAlbum(nick)) {
                        List<AlbumInfo> albums = repo.getAlbums(nick);
                        if (albums.size() > 0) {
                            String albumId = albums.get(0).getAlbumId();
                            Intent intent = new Intent(ActivityFotoMeet.this, ActivityPhotoAlbumDetail.class);
                            intent.putExtra("nick", nick);
                            intent.putExtra("AlbumID", albumId);
                            ActivityFotoMeet.this.startActivity(intent);
                        }
                    }
                }
            } else {
                ActivityFotoMeet.this.openAd("fotos");
            }
        }
    }

    /**
     * The ad banner always opens the default ad.
     */
    private class AdClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            ActivityFotoMeet.this.openAd("default");
        }
    }

    /**
     * A replay can start only after a vote and outside a replay; the toggle's visibility follows
     * the same condition.
     */
    private class ContinueClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            if (!isMatchMode && hasVoted) {
                ActivityFotoMeet.this.startMatchMode();
            }
        }
    }

    /**
     * The tracked label records whether the entry on screen is matched. sendVote then decides
     * whether the match screen is queued.
     */
    private class YesClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            if (isMatchMode && matchEntry.matched || !isMatchMode && currentEntry.matched) {
                KApplication.getEventTracker().trackEvent("User-Function", "FotoMeetVotes", "MatchYes", 1L, true);
            } else {
                KApplication.getEventTracker().trackEvent("User-Function", "FotoMeetVotes", "Yes", 1L, true);
            }
            ActivityFotoMeet.this.sendVote(Vote.YES);
        }
    }

    /**
     * Tracked like Yes. Maybe on a matched entry also queues the match screen in sendVote.
     */
    private class MaybeClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            if (isMatchMode && matchEntry.matched || !isMatchMode && currentEntry.matched) {
                KApplication.getEventTracker().trackEvent("User-Function", "FotoMeetVotes", "MatchMaybe", 1L, true);
            } else {
                KApplication.getEventTracker().trackEvent("User-Function", "FotoMeetVotes", "Maybe", 1L, true);
            }
            ActivityFotoMeet.this.sendVote(Vote.MAYBE);
        }
    }

    /**
     * Tracked like the others, but in sendVote a No never queues the match screen, even for a
     * matched entry.
     */
    private class NoClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            if (isMatchMode && matchEntry.matched || !isMatchMode && currentEntry.matched) {
                KApplication.getEventTracker().trackEvent("User-Function", "FotoMeetVotes", "MatchNo", 1L, true);
            } else {
                KApplication.getEventTracker().trackEvent("User-Function", "FotoMeetVotes", "No", 1L, true);
            }
            ActivityFotoMeet.this.sendVote(Vote.NO);
        }
    }
}
