/*
 * Launch activity that chooses where a start goes. In onCreate it applies the saved server choice
 * and passes notification launches on. On a first start it either opens the login screen on the
 * register page or shows a first-start layout whose buttons pick the page. On later starts it
 * waits for the connection service when stored credentials allow auto-login, then opens the
 * conversation overview; otherwise it opens the login screen at once. Choosing login or register
 * records that the first start is over.
 */
package com.lanvenor.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.conversationoverview.ActivityConversationOverviewFragments;
import com.lanvenor.android.activities.login.ActivityLoginAndRegister;
import com.lanvenor.android.activities.login.ActivityLoginAndRegisterReact;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.connection.ServerEnvironment.ServerConfig;
import com.lanvenor.android.connection.ServerEnvironment.ServerId;
import com.lanvenor.android.contacts.ContactFilterSettings;
import com.lanvenor.android.util.ScreenUtils;

public class Startup extends BaseActivity {

    private boolean autoLoginPending = false;
    private boolean firstStartPending = false;

    /**
     * Returns true, so getLoginActivityClass yields the React login class.
     */
    public static boolean useReactLogin() {
        return true;
    }

    @Override
    protected boolean shouldShowOptionsMenu() {
        return false;
    }

    public Startup() {
        super("Startup");
    }

    private void showBlankView() {
        TextView view = new TextView(this);
        setContentView(view);
    }

    public static Class<? extends BaseActivity> getLoginActivityClass() {
        return useReactLogin() ? ActivityLoginAndRegisterReact.class : ActivityLoginAndRegister.class;
    }

    /**
     * Counts as a first start until the "NotFirstStart" key exists. A null pointer, such as before
     * the application instance exists, is recorded and treated as a first start.
     */
    public static boolean isFirstStart() {
        try {
            return !KApplication.getInstance().getSharedPreferences("firstStart", MODE_PRIVATE).contains("NotFirstStart");
        } catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return true;
        }
    }

    /**
     * Large screens may rotate freely; in landscape the logo is capped at half the screen height,
     * so a 500 px drawable on an 800 px screen is set to 400. Other screens are locked to
     * portrait.
     */
    private void setupFirstStartView() {
        View v = findViewById(R.id.loginButtons);
        v.setVisibility(View.GONE);

        v = findViewById(R.id.newApp);
        v.setVisibility(View.VISIBLE);

        v = findViewById(R.id.loginButton);
        v.setOnClickListener(new LoginClickListener());

        v = findViewById(R.id.registerButton);
        v.setOnClickListener(new RegisterClickListener());

        if (ScreenUtils.isLargeScreen(getResources().getConfiguration())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            int orientation = ScreenUtils.getCurrentScreenOrientation(this);
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                ImageView iv = findViewById(R.id.sslogo);
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                if (iv.getDrawable().getIntrinsicHeight() > metrics.heightPixels / 2) {
                    iv.getLayoutParams().height = metrics.heightPixels / 2;
                }
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Page 0 of the login activity is the login view; RegisterClickListener sends page 1 instead.
     * Both write the flag that ends first-start mode.
     */
    public class LoginClickListener implements View.OnClickListener {
        public void onClick(View v) {
            KApplication.getEventTracker().trackEvent("NewUser", "FirstStartDecission", "LoginButton", 1, false);

            SharedPreferences prefs = getSharedPreferences("firstStart", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("NotFirstStart", true);
            editor.apply();

            showLoginButtons();

            Intent intent = new Intent(Startup.this, getLoginActivityClass());
            intent.putExtra("Page", 0);
            startActivity(intent);
            finish();
        }
    }

    public class RegisterClickListener implements View.OnClickListener {
        public void onClick(View v) {
            KApplication.getEventTracker().trackEvent("NewUser", "FirstStartDecission", "RegisterButton", 1, false);

            SharedPreferences prefs = getSharedPreferences("firstStart", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("NotFirstStart", true);
            editor.apply();

            showLoginButtons();

            Intent intent = new Intent(Startup.this, getLoginActivityClass());
            intent.putExtra("Page", 1);
            startActivity(intent);
            finish();
        }
    }

    private void showLoginButtons() {
        View v = findViewById(R.id.loginButtons);
        v.setVisibility(View.VISIBLE);

        v = findViewById(R.id.newApp);
        v.setVisibility(View.GONE);
    }

    /**
     * Blanks the view first so this screen shows nothing while it finishes.
     */
    private void launchActivity(Class<? extends Activity> activity) {
        showBlankView();
        Intent intent = new Intent(this, activity);
        startActivity(intent);
        finish();
    }

    /**
     * Acts only when onCreate found stored auto-login credentials; otherwise the login screen was
     * already launched.
     */
    @Override
    public void connectionServiceAvailable() {
        super.connectionServiceAvailable();
        if (autoLoginPending) {
            ActivityLoginAndRegister.updateGenderStatistics(LoginSession.getInstance().getGender());
            ActivityLoginAndRegister.reportAge(LoginSession.getInstance().getAge());

            launchActivity(ActivityConversationOverviewFragments.class);
            FirebaseCrashlytics.getInstance().setCustomKey("login", "autologin");
        }
    }

    @Override
    public void onBackPressed() {
        if (firstStartPending) {
            KApplication.getEventTracker().trackEvent("NewUser", "FirstStartStopped", "BackButton", 1, false);
        }
        super.navigateBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        // set selected server
        int serverID = getApplicationContext().getSharedPreferences("ServerChoice", MODE_PRIVATE).getInt("Server", ServerConfig.DEFAULT_SERVER);
        // The stored value indexes ServerId.values(), so it must be a valid position in that enum.
        ServerConfig.setServer(ServerId.values()[serverID]);

        if (KApplication.getFeedbackData() != null) {
            KApplication.getFeedbackData().onAppStart();
        }

        Bundle extras;
        if (getIntent() != null && (extras = getIntent().getExtras()) != null) {
            // Check if notification was opened
            boolean openedByNotification = extras.getBoolean("openByNotification", false);
            if (openedByNotification) {
                ContactFilterSettings.openFromNotification(this, "");
            }
        }

        firstStartPending = isFirstStart();

        if (firstStartPending) {
            SharedPreferences prefs = getSharedPreferences("firstStart", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            String skipFirstTimeView = "skipFirstTimeView";
            boolean skipFirstTimeViewIsPresent = prefs.contains(skipFirstTimeView);
            boolean skipFirstTimeSwitch = prefs.getBoolean(skipFirstTimeView, false);

            // Equivalent to "absent or true": a first launch, with no key, stores true and opens
            // registration. The first-start layout appears only when the key is stored as false.
            if ((skipFirstTimeViewIsPresent && skipFirstTimeSwitch) || !skipFirstTimeViewIsPresent) {
                editor.putBoolean(skipFirstTimeView, true);
                editor.apply();
                KApplication.getEventTracker().trackEvent("NewUser", "FirstStartSkipFirstTimeView", "", 1, false);

                Intent intent = new Intent(this, getLoginActivityClass());
                intent.putExtra("Page", 1);
                startActivity(intent);
                finish();
            } else {
                editor.putBoolean(skipFirstTimeView, false);
                editor.apply();
                setContentView(R.layout.first_start);
                setupFirstStartView();
                KApplication.getEventTracker().trackEvent("NewUser", "FirstStart", "", 1, false);
            }

            // Returns before the orientation lock below; setupFirstStartView sets orientation
            // itself.
            return;
        }

        showBlankView();

        LoginSession session = LoginSession.getInstance();
        // Auto-login needs a non-empty nick and password and both the auto-login and
        // password-saved flags; it then waits for connectionServiceAvailable.
        if (session != null && !"".equals(session.getNick()) &&
                !"".equals(session.getPassword()) &&
                session.isAutoLogin() && session.isPasswordSaved()) {
            autoLoginPending = true;
        } else {
            launchActivity(getLoginActivityClass());
        }

        if (!ScreenUtils.isLargeScreen(getResources().getConfiguration())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        // Blanks the content before the base class tears down.
        showBlankView();
        super.onDestroy();
    }
}
