/*
 * Options screen that keeps local settings in the private "Options" preferences and edits a
 * server-side contact filter over the connection. onCreate loads the local settings into the
 * views, and onStop writes them back together with the contact filter radio choice. The server
 * filter is queried with "IdEdl" once connectionLoggedIn is called and is shown from a "bfECS"
 * message. The save button sends it as a "UJs5bA" message, and an "x56KFA" answer shows a toast
 * and re-enables the button. A touch outside the window's bounds closes the screen, and
 * lastDailyRewardState lets onStop report only real changes of the daily reward setting.
 */
package com.lanvenor.android.activities.options;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.ads.test.ActivityAdTest;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.activities.testing.TestUsers;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.contacts.ContactFilterSettings;
import com.lanvenor.android.util.ToastHelper;

import java.util.Arrays;
import java.util.Collection;

public class ActivityOptions extends BaseActivity {

    /**
     * Stores the state of the "enable daily reward" setting which is loaded in {@link #onCreate(Bundle)}.
     */
    private boolean lastDailyRewardState;
    /**
     * Stores the state of the "enable quest notifications" setting which is loaded in {@link #onCreate(Bundle)}.
     */
    private boolean questNotificationsEnabled;

    public ActivityOptions() {
        super("Options");
    }

    @Override
    public void connectionLoggedIn() {
        // Requests the current filter once logged in; the progress bar shown in onCreate stays up
        // until a "bfECS" or "x56KFA" message hides it.
        ProtocolMessage queryCF = getConnection().createMessage("IdEdl");
        getConnection().send(queryCF);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);

        // An ACTION_DOWN outside the decor view's hit rectangle finishes the activity; the event
        // is still passed on to super in every case.
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY()) && ev.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public Collection<String> getReceiveWishes() {
        return Arrays.asList(
                "bfECS",
                "x56KFA"
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.createWithLayout(savedInstanceState, R.layout.activity_options, null);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.options_) );

        findViewById(R.id.progressbarOptions).setVisibility(View.VISIBLE);

        // Stored values 0 to 3 each check one radio button; any other value leaves the group
        // unchecked until the user picks one.
        int filterSetting = ContactFilterSettings.getFilterSetting(this);
        switch(filterSetting)
        {
            case 0:
                ((RadioButton) findViewById(R.id.buttonNobody)).setChecked(true);
                break;
            case 1:
                ((RadioButton) findViewById(R.id.buttonVIPsVIGBF)).setChecked(true);
                break;
            case 2:
                ((RadioButton) findViewById(R.id.buttonVIPs_)).setChecked(true);
                break;
            case 3:
                ((RadioButton) findViewById(R.id.buttonAll)).setChecked(true);
                break;
        }

        findViewById(R.id.buttonSave).setOnClickListener(new SaveOptionsListener());

        final SharedPreferences prefs = getSharedPreferences("Options", MODE_PRIVATE);
        questNotificationsEnabled = prefs.getBoolean( "allowQuestNotifications", true );
        ((CheckBox)findViewById(R.id.questNotifyCB)).setChecked(questNotificationsEnabled);

        lastDailyRewardState = prefs.getBoolean("DailySpotlightReward", true);
        ((CheckBox)findViewById(R.id.dailyRewardCB)).setChecked(lastDailyRewardState);

        CheckBox soundsInChatCB = (CheckBox) findViewById(R.id.soundsInChatCB);
        // The sound setting is only shown here; onStop saves whatever the checkbox holds then.
        final boolean soundsInChat = prefs.getBoolean("SoundsInChat", true);
        soundsInChatCB.setChecked(soundsInChat);

        findViewById(R.id.buttonChangePassword).setOnClickListener(new ChangePasswordClickListener());

        // The ad settings button stays hidden unless the session's nickname is in
        // TestUsers.ALLOWED.
        boolean canUseAdsSettingsPage = TestUsers.ALLOWED.contains(LoginSession.getInstance().getNick());
        if (canUseAdsSettingsPage) {
            View button = findViewById(R.id.buttonAdSettings);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityOptions.this, ActivityAdTest.class);
                    startActivity(intent);

                    applyForwardTransition(ActivityOptions.this);
                }
            });
        }

        String aboutVersion;
        try {
            // The package's versionName replaces "$VERSION" in the about_version text; if the
            // package cannot be found, the text starts empty.
            aboutVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            aboutVersion = getResources().getString(R.string.about_version).replace("$VERSION", aboutVersion);
        } catch (PackageManager.NameNotFoundException e) {
            aboutVersion = "";
        }

        // The suffix "S" is appended in both cases, so a failed lookup shows just "S".
        aboutVersion += "S";
        ((TextView) findViewById(R.id.aboutVersion)).setText(aboutVersion);
    }

    @Override
    protected void onStop()
    {
        // Every stop saves the filter choice and the local options from the current view state,
        // whether or not anything changed.
        RadioGroup radioFilter = (RadioGroup)findViewById(R.id.radioGroupFilter);

        // Find the selected radio button in the radio group.
        View selectedButton = radioFilter.findViewById(radioFilter.getCheckedRadioButtonId());
        // When the user made no checks and presses the back button, this selectedButton == null.
        int buttonIndex = radioFilter.indexOfChild(selectedButton);

        int filterSetting;
        // The saved value follows the button's position in the group. Index 0 saves 0, index 1
        // saves 1 and index 2 saves 3. Any other index saves 2, including -1, which indexOfChild
        // returns for a null button.
        switch(buttonIndex) {
            case 0:
                filterSetting = 0;
                break;
            case 1:
                filterSetting = 1;
                break;
            case 2:
                filterSetting = 3;
                break;
            default:
                filterSetting = 2;
                break;
        }

        ContactFilterSettings.setFilterSetting(this, filterSetting);

        final boolean dailySpotlightActive = ((CheckBox)findViewById(R.id.dailyRewardCB)).isChecked();
        final boolean questNotificationsActive = ((CheckBox)findViewById(R.id.questNotifyCB)).isChecked();
        final boolean soundsInChatActive = ((CheckBox)findViewById(R.id.soundsInChatCB)).isChecked();
        final SharedPreferences prefs = getSharedPreferences("Options", MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("DailySpotlightReward", dailySpotlightActive);
        editor.putBoolean( "allowQuestNotifications", questNotificationsActive );
        // Message notifications have no checkbox of their own and always take the quest
        // notification value.
        editor.putBoolean( "allowMessageNotifications", questNotificationsActive );
        editor.putBoolean("SoundsInChat", soundsInChatActive);
        editor.apply();
        // The data store gets the same two flags, so its state matches the preferences just
        // written.
        KApplication.getDataStore().setQuestNotificationsEnabled(questNotificationsActive);
        KApplication.getDataStore().setMessageNotificationsEnabled(questNotificationsActive);

        // report a changed daily reward setting to the event tracker
        if (dailySpotlightActive != this.lastDailyRewardState) {
            String action = "OptionDailyRewardChanged";
            String label = null;
            if (dailySpotlightActive) {
                label = "On";
            } else {
                label = "Off";
            }
            // The label is "On" or "Off" after the new state.
            KApplication.getEventTracker().trackEvent("User-Function", action, label, 1L, true);
        }

        // Updating the baseline keeps a later onStop without a change from reporting the same
        // change again.
        this.lastDailyRewardState = dailySpotlightActive;
        KApplication.getBadgeManager().setDailyRewardEnabled(dailySpotlightActive);

        // super.onStop runs last, after all the views have been read.
        super.onStop();
    }

    @Override
    public void processReceived(ProtocolMessage msg) {
        if (msg.isType("x56KFA")) {
            // A save result shows a success toast or the server's error text and tracks the
            // outcome in both cases.
            boolean saveSuccessful = msg.getBoolean("0SdyFC");

            if (saveSuccessful)
            {
                ToastHelper.show(this, R.string.filter_saved_successfully, Toast.LENGTH_SHORT);
                KApplication.getEventTracker().trackEvent("User-Function", "ContactFilterChange", "Success", 1L, true);
            }
            else
            {
                String errorMessage = msg.getString("PVWGa");
                ToastHelper.showToast(this, errorMessage, Toast.LENGTH_LONG);
                KApplication.getEventTracker().trackEvent("User-Function", "ContactFilterChange", "Failed", 1L, true);
            }
            // Re-enabling the save button and hiding the progress bar are posted to the main
            // handler rather than done in place.
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.buttonSave).setEnabled(true);
                    findViewById(R.id.progressbarOptions).setVisibility(View.GONE);
                }
            });
        }

        if (msg.isType("bfECS"))
        {
            final boolean contactFilterActivated = msg.getBoolean("dMRSOA");
            // A missing key counts as off; a present one is on only when it parses to the TRUE
            // constant.
            boolean ricFilterActivated = msg.has("PFJryA")
                    && msg.getEnum("PFJryA", ContactFilterFlag.class)
                    == ContactFilterFlag.TRUE;
            boolean changeServerNoticeActivated = msg.has("3fQc8B")
                    && msg.getEnum("3fQc8B", NotificationFlag.class)
                    == NotificationFlag.TRUE;
            // Without the gender key the filter stays UNKNOWN, which the switch below shows as
            // both genders.
            GenderFilter genderFilter = GenderFilter.UNKNOWN;
            if (msg.has("tS6vIA"))
            {
                genderFilter = msg.getEnum("tS6vIA", GenderFilter.class);
            }

            final int minimumAge = msg.getInt("b668SA");
            final int maximumAge = msg.getInt("BIFBV");
            // A final copy lets the Runnable capture the value.
            final GenderFilter genderFilterFinal = genderFilter;

            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.buttonSave).setEnabled(true);
                    findViewById(R.id.progressbarOptions).setVisibility(View.GONE);
                    ((CheckBox)findViewById(R.id.checkboxAllowVIP)).setChecked(contactFilterActivated);
                    ((CheckBox)findViewById(R.id.checkboxAllowRIC)).setChecked(ricFilterActivated);
                    ((CheckBox)findViewById(R.id.checkboxAllowChangeServerNotice)).setChecked(changeServerNoticeActivated);

                    ((EditText)findViewById(R.id.inputMinimumAge)).setText(Integer.toString(minimumAge));
                    ((EditText)findViewById(R.id.inputMaximumAge)).setText(Integer.toString(maximumAge));

                    // Any value other than FEMALE or MALE checks the "both" button.
                    switch (genderFilterFinal) {
                        case FEMALE:
                            ((RadioButton) findViewById(R.id.genderFemale)).setChecked(true);
                            break;
                        case MALE:
                            ((RadioButton) findViewById(R.id.genderMale)).setChecked(true);
                            break;
                        default:
                            ((RadioButton) findViewById(R.id.genderBoth)).setChecked(true);
                            break;
                    }
                }
            });
        }
    }

    private class SaveOptionsListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CheckBox checkboxVIP = (CheckBox) findViewById(R.id.checkboxAllowVIP);
            CheckBox checkboxRIC = (CheckBox) findViewById(R.id.checkboxAllowRIC);
            CheckBox checkboxChangeServerNotice = (CheckBox) findViewById(R.id.checkboxAllowChangeServerNotice);
            EditText minimumAge = (EditText) findViewById(R.id.inputMinimumAge);
            EditText maximumAge = (EditText) findViewById(R.id.inputMaximumAge);

            int minAge;
            int maxAge;
            // Empty or non-numeric age text throws NumberFormatException, which ends the click
            // silently: nothing is sent and the button stays enabled.
            try {
                minAge = Integer.valueOf(minimumAge.getText().toString());
                maxAge = Integer.valueOf(maximumAge.getText().toString());
            } catch(NumberFormatException e) {
                return;
            }

            // UNKNOWN is sent only if none of the three gender buttons is checked.
            GenderFilter gender = GenderFilter.UNKNOWN;
            if (((RadioButton) findViewById(R.id.genderBoth)).isChecked()) {
                gender = GenderFilter.ALL;
            } else if (((RadioButton) findViewById(R.id.genderFemale)).isChecked()) {
                gender = GenderFilter.FEMALE;
            } else if (((RadioButton) findViewById(R.id.genderMale)).isChecked()) {
                gender = GenderFilter.MALE;
            }

            ProtocolMessage msg = getConnection().createMessage("UJs5bA");
            msg.putInt("b668SA", minAge);
            msg.putInt("BIFBV", maxAge);
            msg.putBoolean("dMRSOA", checkboxVIP.isChecked());
            // Each checkbox is sent as one of two fixed protocol strings, and the
            // change-server-notice flag uses the same pair.
            msg.putString("PFJryA",
                    checkboxRIC.isChecked()
                            ? "7Q9o_A"
                            : "XaLFUB"
            );
            msg.putString("tS6vIA",
                    gender.getProtocolEnumType()
            );
            msg.putString("3fQc8B",
                    checkboxChangeServerNotice.isChecked()
                            ? "7Q9o_A"
                            : "XaLFUB"
            );

            getConnection().send(msg);

            // The button stays disabled and the progress bar visible until an "x56KFA" or "bfECS"
            // message arrives.
            findViewById(R.id.buttonSave).setEnabled(false);
            findViewById(R.id.progressbarOptions).setVisibility(View.VISIBLE);
            KApplication.getEventTracker().trackEvent("User-Function", "OptionContactFilterChanged", "", 1L, true);
        }
    }

    private class ChangePasswordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the password dialog as a support fragment tagged "ChangePassDialog" and tracks
            // the request.
            new ChangePasswordDialog()
                    .show(getSupportFragmentManager(), "ChangePassDialog");
            KApplication.getEventTracker().trackEvent("User-Function", "ChangePassword", "RequestChangeDialog", 1L, true);
        }
    }
}
