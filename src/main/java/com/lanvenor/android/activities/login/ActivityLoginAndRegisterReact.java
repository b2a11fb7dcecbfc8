/*
 * Hosts a React Native root view for the login and registration screens and turns server protocol
 * messages into answers for a pending JavaScript promise. onCreate mounts the "LanvenorReact"
 * component on the application's shared ReactInstanceManager. The lifecycle, back, key and
 * activity-result callbacks are forwarded to that manager, and permission results go to the
 * listener stored by requestPermissions. processReceived applies settings, saves a successful
 * login to LoginSession before moving on to the conversation overview, and resolves login or
 * registration failures into the public loginPromise as error maps. It clears the promise after
 * each resolve, so each assignment is answered at most once.
 */
package com.lanvenor.android.activities.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.devsupport.DoubleTapReloadRecognizer;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.conversationoverview.ActivityConversationOverviewFragments;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.data.Gender;
import com.lanvenor.android.util.CollectionUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

/**
 * This Activity is responsible for starting the login and register react screens.
 */
public class ActivityLoginAndRegisterReact extends BaseActivity
        implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    /**
     * Created and mounted in onCreate and unmounted in onDestroy.
     */
    private ReactRootView reactRootView;
    private ReactInstanceManager reactInstanceManager;
    private DoubleTapReloadRecognizer doubleTapRecognizer;
    /**
     * Held from requestPermissions until a result callback where the listener returns true, then
     * cleared.
     */
    private PermissionListener permissionListener;

    /**
     * The promise for the login action. It will be resolved in {@link #processReceived(ProtocolMessage)}
     * when the login result arrives.
     */
    public Promise loginPromise;

    public ActivityLoginAndRegisterReact() {
        super("RegisterReact");
    }

    /**
     * Clears the "skipFirstTimeView" first-start flag, reports the saved gender and age, clears
     * the session state, then replaces this activity with the root activity.
     */
    private void openConversationOverview(String nickname) {
        SharedPreferences firstStartPrefs = getSharedPreferences("firstStart", MODE_PRIVATE);
        firstStartPrefs.edit().remove("skipFirstTimeView").apply();

        // The intent takes rootActivityClass as it is before the next assignment, so this start
        // goes to the class held so far. Later reads of rootActivityClass see
        // ActivityConversationOverviewFragments.
        final Intent showConfOverview = new Intent(this, rootActivityClass);
        showConfOverview.putExtra("ChangeRoot", true);
        rootActivityClass = ActivityConversationOverviewFragments.class;

        // Gender and age come from LoginSession, which processReceived fills and saves just before
        // calling this method.
        ActivityLoginAndRegister.updateGenderStatistics(LoginSession.getInstance().getGender());
        ActivityLoginAndRegister.reportAge(LoginSession.getInstance().getAge());

        KApplication.getSessionState().clear();

        // Starting the next activity and finishing this one are posted to the main handler rather
        // than run inline.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                startActivity(showConfOverview);
                finish();
            }
        });
    }

    /**
     * Message types this activity asks to receive; processReceived branches on these names.
     */
    @Override
    public Collection<String> getReceiveWishes() {
        return Arrays.asList(new String[] {
                "NvbEFC",
                "CLXSM",
                "P9gIAA",
                "1Wx=t",
                "P2C+eA",
                "fVlqGA"
        });
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React calls this when JavaScript does not handle a back press. It goes to super because
        // this class's own onBackPressed would hand the press back to React again.
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets native modules that started activities through React receive their results;
        // reactInstanceManager is assigned in onCreate.
        reactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back presses go to React first while a manager exists, and React returns them through
        // invokeDefaultOnBackPressed if JavaScript does not consume them.
        if (reactInstanceManager != null) {
            reactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getIntent().getBooleanExtra("WasLogout", false)) {
            // As the classic screen does: after a logout the stored password goes and no login is
            // active, so the next start does not log in again on its own.
            LoginSession session = LoginSession.getInstance();
            session.setPassword("");
            session.setLoginActive(false);
            // Persists the cleared password and inactive login before the React screens start.
            session.save(this);
        }

        getSupportActionBar().hide();

        reactRootView = new ReactRootView(this);
        // The manager belongs to the application and is shared, so this activity reports its own
        // pause, resume and destroy to it as the host.
        reactInstanceManager = KApplication.getInstance().getReactInstanceManager();
        // The module name must match the component that the JavaScript bundle registers; no
        // initial properties are passed.
        reactRootView.startReactApplication(reactInstanceManager, "LanvenorReact", null);
        doubleTapRecognizer = new DoubleTapReloadRecognizer();

        reactRootView.setBackgroundResource(R.drawable.bg_chat);

        setContentView(reactRootView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The root view is unmounted before the manager is told that this host is destroyed.
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
        }
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(this);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens React's developer options while a manager exists.
        if (keyCode == KeyEvent.KEYCODE_MENU && reactInstanceManager != null) {
            reactInstanceManager.showDevOptionsDialog();
            return true;
        }
        // Assertions.assertNotNull throws if the recognizer is null, which would be the case
        // before onCreate ran. A detected double tap of R reloads the JavaScript bundle.
        boolean didDoubleTapR = Assertions.assertNotNull(doubleTapRecognizer)
                .didDoubleTapR(keyCode, getCurrentFocus());

        if (didDoubleTapR) {
            reactInstanceManager.getDevSupportManager().handleReloadJS();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostPause(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        // A listener that returns false stays registered for later results; one that returns true
        // is dropped.
        if (permissionListener != null &&
                permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            permissionListener = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reactInstanceManager != null) {
            // Passing this as the second argument makes this activity the back-button handler that
            // React calls through invokeDefaultOnBackPressed.
            reactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    public void processReceived(ProtocolMessage msg) {
        if (msg.isType("1Wx=t")) {
            // A registration's success carries the new account's login data as child CLXSM.
            msg = msg.getMessage("CLXSM");
        }
        // Settings messages are applied to the user settings, after which the event tracker
        // dispatches.
        if (msg.isType("NvbEFC")) {
            getUserSettings().apply(msg);
            KApplication.getEventTracker().dispatch();
        } else if (msg.isType("CLXSM")) {
            String nickname = msg.getString("S9+PpB");
            int age = msg.getInt("FI1zjA");

            Gender gender = Gender.fromMessage(msg);
            ProtocolMessage nicknameList = msg.getMessage("ANLuJC");
            // The nickname list is copied into a String array for LoginSession; an empty list
            // gives an empty array.
            Vector nicknames = nicknameList.getList("S9+PpB");
            String[] nicknameArray = new String[nicknames.size()];
            nicknames.toArray(nicknameArray);

            String greeting = msg.getString("WmDJg");

            LoginSession session = LoginSession.getInstance();
            session.setNickname(nickname);
            session.setAge(age);
            session.setGender(gender);
            session.setNicknames(nicknameArray);
            session.setGreeting(greeting);
            // The session is marked logged in and saved before the screen changes, so the overview
            // step reads the new gender and age.
            session.setLoggedIn(true);
            session.save(this);

            // The overview switch is started before the promise resolves; the success map carries
            // an empty error map.
            openConversationOverview(nickname);
            WritableMap promiseResponse = Arguments.createMap();
            promiseResponse.putBoolean("success", true);
            promiseResponse.putMap("error", Arguments.createMap());
            // Resolves only if JavaScript has a pending login, then clears it so a repeated
            // message cannot resolve it twice.
            if (loginPromise != null) {
                loginPromise.resolve(promiseResponse);
                loginPromise = null;
            }
        } else if (msg.isType("P9gIAA")) {

            LoginSession session = LoginSession.getInstance();
            // A failed login marks the session logged out and saves that state before the error is
            // reported.
            session.setLoggedIn(false);
            session.save(this);

            String fullErrorString = msg.getString("a5LAIC");
            LoginErrorType loginErrorType = msg.getEnum("wr2I=", LoginErrorType.class);

            String message = fullErrorString;
            // Splitting with limit 2 drops only the first line. For example, "A\nB\nC" gives ["A",
            // "B\nC"], so the message becomes "B\nC". A string without a newline stays whole.
            String[] error = message.split("\n", 2);
            if (error.length == 2) {
                message = error[1];
            }

            WritableMap response = Arguments.createMap();
            response.putBoolean("success", false);

            WritableMap errorResponse = Arguments.createMap();
            errorResponse.putString("error", message);

            // Only the two locked error types add an errorDetails map, built from the child
            // message under "xDW8wA".
            if (loginErrorType.equals(LoginErrorType.LOCKED_PERMANENT)
                    || loginErrorType.equals(LoginErrorType.LOCKED_TEMPORARY)) {

                ProtocolMessage errorData = msg.getMessage("xDW8wA");

                String target = errorData.getString("?quwbB");
                ProtocolMessage reasons = errorData.getMessage("O2!7JC");
                Vector loginLockedReasons = reasons.getList("a5LAIC");

                WritableArray reasonArray = Arguments.createArray();
                // Reasons that are not strings are logged and skipped, so the array sent to
                // JavaScript can be shorter than the received list.
                for (Object reasonElement: loginLockedReasons) {
                    if (reasonElement instanceof String) {
                        reasonArray.pushString(reasonElement.toString());
                    } else {
                        Log.w(ActivityLoginAndRegisterReact.class.getSimpleName(),
                            "Tried to send login locked reason not of type String"
                        );
                    }
                }

                long lockedUntil = errorData.getLong("GP1HDC");
                String admin = errorData.getString("lQYiVA");

                LockType lockType = errorData.getEnum("wKhbHB", LockType.class);
                // Any lock type other than PERMANENT is reported as "temporary".
                String lockTypeString = lockType.equals(LockType.PERMANENT) ? "permanent" : "temporary";

                WritableMap errorDetailsMap = Arguments.createMap();
                errorDetailsMap.putString("target", target);
                errorDetailsMap.putArray("reason", reasonArray);
                // WritableMap has no long setter, so the timestamp is sent as a double, which is
                // exact for values up to 2^53.
                errorDetailsMap.putDouble("locked_until", lockedUntil);
                errorDetailsMap.putString("admin", admin);
                errorDetailsMap.putString("lock_type", lockTypeString);
                errorResponse.putMap("errorDetails", errorDetailsMap);
            }

            // wrongCredentials and wrongPassword are both true only for WRONG_PASSWORD;
            // unknownUser is true only for USER_UNKNOWN.
            errorResponse.putBoolean("wrongCredentials", loginErrorType == LoginErrorType.WRONG_PASSWORD);
            errorResponse.putBoolean("unknownUser", loginErrorType == LoginErrorType.USER_UNKNOWN);
            errorResponse.putBoolean("wrongPassword", loginErrorType == LoginErrorType.WRONG_PASSWORD);

            response.putMap("error", errorResponse);

            if (loginPromise != null) {
                loginPromise.resolve(response);
                loginPromise = null;
            }
        } else if (msg.isType("P2C+eA") && loginPromise != null) {
            // A refused registration: each field's result by its constant's name (STATUS_OK if fine).
            WritableMap errorResponse = Arguments.createMap();
            // Each field uses the matching error enum of ActivityLoginAndRegister and its own
            // child message and key; name() turns the resulting constant into the string sent to
            // JavaScript. Without a pending promise this branch is skipped and the message is
            // ignored.
            errorResponse.putString("nickname", CollectionUtils.fromProtocol(ActivityLoginAndRegister.NicknameError.values(), msg.getMessage("09VkrB"), "!UOXaB").name());
            errorResponse.putString("password", CollectionUtils.fromProtocol(ActivityLoginAndRegister.PasswordError.values(), msg.getMessage("hB=F6B"), "oLw3wA").name());
            errorResponse.putString("email", CollectionUtils.fromProtocol(ActivityLoginAndRegister.EmailError.values(), msg.getMessage("D7noI"), "LYPE").name());
            errorResponse.putString("age", CollectionUtils.fromProtocol(ActivityLoginAndRegister.AgeError.values(), msg.getMessage("l8yDT"), "6eW9UB").name());
            errorResponse.putString("gender", CollectionUtils.fromProtocol(ActivityLoginAndRegister.GenderError.values(), msg.getMessage("1hnQ="), "8!bNWA").name());
            WritableMap response = Arguments.createMap();
            response.putBoolean("success", false);
            response.putMap("error", errorResponse);
            loginPromise.resolve(response);
            loginPromise = null;
        }
    }

    @Override
    public void requestPermissions(final String[] permissions, final int requestCode, final PermissionListener listener) {
        // The listener is stored before the platform request starts, so onRequestPermissionsResult
        // can hand the answer to it.
        permissionListener = listener;
        requestPermissions(permissions, requestCode);
    }
}
