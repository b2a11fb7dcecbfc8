/*
 * Runs the login and registration screen with four page views stacked in one container: login, two
 * registration steps and Facebook registration. Only the current page is visible, and the
 * container height is resized to fit it. Local checks fill a RegistrationValidation; failures go
 * to showValidationErrors, and passing input is stored in the shared LoginSession before the
 * loading state starts. Server replies reach processReceived for the types listed in
 * getReceiveWishes, which either show field errors, pass a Facebook status to
 * handleFacebookLoginResult, or store session data and start the next root activity. changePage
 * only posts a PageSwitchRunnable, so currentPage changes later on the main thread, and spinner
 * timeouts are ordered through requestCounter.
 */
package com.lanvenor.android.activities.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.chat.ActivityChannelListImproved;
import com.lanvenor.android.activities.conversationoverview.ActivityConversationOverviewFragments;
import com.lanvenor.android.activities.legalinfo.ActivityLegalInfo;
import com.lanvenor.android.chat.helper.ChatHelper;
import com.lanvenor.android.connection.ConnectionService;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.connection.ServerEnvironment.ServerConfig;
import com.lanvenor.android.connection.ServerEnvironment.ServerId;
import com.lanvenor.android.connection.ServerEnvironment.ServerList;
import com.lanvenor.android.connection.ServerEnvironment.ServerListenerHub;
import com.lanvenor.android.connection.ServerEnvironment.ServerSettings;
import com.lanvenor.android.data.AppInitializer;
import com.lanvenor.android.data.Gender;
import com.lanvenor.android.data.UserEntry;
import com.lanvenor.android.parsing.ParsingUtils;
import com.lanvenor.android.share.ActivityShare_Albums;
import com.lanvenor.android.share.ActivityShare_SelectType;
import com.lanvenor.android.analytics.Analytics;
import com.lanvenor.android.util.CollectionUtils;
import com.lanvenor.android.util.DialogUtils;
import com.lanvenor.android.util.ScreenUtils;
import com.lanvenor.android.util.ToastHelper;
import com.lanvenor.clientprotocol.ProtocolData;

import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;
import java.util.logging.Level;

public class ActivityLoginAndRegister extends BaseActivity {
    /**
     * 900000 ms is 15 minutes. Page durations are tracked only when they lie strictly between 0
     * and this limit, so a page left open longer, or a clock that moved backwards, is not
     * reported.
     */
    private static long regTimeLimit = 900000L;
    /**
     * Maximum width in dp of the page container on large screens; onCreate converts it to pixels.
     */
    private static int maxLayoutWidthDp = 600;
    /**
     * Indexed by PageState.ordinal() and filled in onCreate in enum order. This array,
     * pageButtonIds and pageErrorIds must stay aligned with the PageState order.
     */
    View[] pageViews;
    /**
     * Set in onCreate and then only in PageSwitchRunnable.run. Right after changePage returns it
     * still holds the old page until the posted runnable has run.
     */
    PageState currentPage;
    /**
     * Raised by every LoadingTimeoutRunnable constructor. A runnable hides the spinner only if no
     * newer one was created after it, so this counter decides which pending timeout still counts.
     */
    public long requestCounter;
    /**
     * Set by showFacebookAgeInput. On the Facebook page it decides whether an empty or non-numeric
     * age is an error and whether age errors are shown at all.
     */
    private boolean ageRequired;
    /**
     * True while the keyboard layout listener has hidden the links around the form; onBackPressed
     * then skips page navigation and uses the default back behaviour.
     */
    private boolean viewsHiddenForKeyboard;
    /**
     * Start time of the current registration timing, reset whenever a registration flow starts. It
     * is the base for every page-duration event and for the stored registration duration.
     */
    private long pageStartTime;
    /**
     * Written by the connection callbacks and read by the delayed runnable of connectionOffline on
     * the main thread, hence volatile. It starts as true until a connection is reported.
     */
    private volatile boolean offline = true;
    /**
     * Computed on every global layout of the pseudo frame; while it is true the Facebook button is
     * hidden as well.
     */
    private boolean keyboardShown;
    /**
     * Registers itself with ServerConfig in its constructor. onStop removes it and onResume adds
     * it again.
     */
    private ServerListenerImpl serverListener;
    /**
     * Lowest page the back button may return to. It starts as the page the screen opened on and
     * changePage only ever lowers it.
     */
    private PageState earliestPage;

    // id of a pending share upload, -1 if there is none
    private long shareUploadTaskId = -1L;
    // whether the current device has a large screen
    private boolean tabletLayout = false;
    /**
     * The shared LoginSession. Some main-thread callbacks fetch it again if it is null before they
     * write to it.
     */
    private LoginSession loginData;
    /**
     * Indexed by PageState ordinal. changePage disables the button of the page being left and
     * enables the one of the target page.
     */
    private final int[] pageButtonIds = new int[]{R.id.btn_login, R.id.signup_btn_1, R.id.signup_btn_2, R.id.btn_facebook};
    /**
     * Created only in initFacebookLogin; onActivityResult forwards activity results to it so the
     * registered Facebook callback gets the login result.
     */
    private CallbackManager callbackManager;
    /**
     * True from a successful Facebook login until the server reply is handled or the user logs
     * out; while true the Facebook button stays hidden.
     */
    private boolean facebookLoginInProgress;
    /**
     * Taken from the feedback data in onCreate; while true, setFacebookButtonVisible does nothing
     * and Facebook login is never initialised.
     */
    private boolean facebookLoginDisabled;
    /**
     * Error label of each page, indexed by PageState ordinal. Every error display looks up the
     * label of currentPage at the moment it runs.
     */
    private final int[] pageErrorIds = new int[]{R.id.login_error, R.id.signup_error_1, R.id.signup_error_2, R.id.signup_error_fb};
    /**
     * The two gender radios are not kept exclusive by a group; selectGenderRadio checks one and
     * unchecks the other.
     */
    private RadioButton femaleRadio;
    private RadioButton maleRadio;
    // up to 3 nickname suggestions sent by the server
    private String[] choiceLabels;

    public ActivityLoginAndRegister() {
        super("Register");
    }

    /**
     * The seen flags live in KApplication and are never reset here, so the reported dimension only
     * moves towards "Mixed". For example, a male login reports "Male", a later female login
     * reports "Mixed", and passing unknown just reports the state from earlier calls.
     */
    public static void updateGenderStatistics(Gender gender) {
        if (gender == Gender.male) {
            KApplication.maleUserSeen = true;
        }
        if (gender == Gender.female) {
            KApplication.femaleUserSeen = true;
        }

        if (KApplication.maleUserSeen && KApplication.femaleUserSeen) {
            KApplication.getEventTracker().setCustomDimension(2, "Mixed");
        } else if (KApplication.maleUserSeen) {
            KApplication.getEventTracker().setCustomDimension(2, "Male");
        } else if (KApplication.femaleUserSeen) {
            KApplication.getEventTracker().setCustomDimension(2, "Female");
        } else {
            KApplication.getEventTracker().setCustomDimension(2, "Unknown");
        }
    }

    /**
     * Looks the spinner up on the calling thread but changes its visibility on the main handler,
     * so network callbacks can call it.
     */
    private void setProgressVisible(final boolean visible) {
        final View progressView = findViewById(R.id.loading_spinner);
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    progressView.setVisibility(View.VISIBLE);
                } else {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Static, so it builds the dialog on whatever activity KApplication reports as current. The
     * text field starts with the stored local address and the cursor at its end.
     */
    public static void showLocalServerDialog() {
        AlertDialog.Builder alert = DialogUtils.createBuilder(KApplication.getInstance().getCurrentActivity());
        alert.setTitle(R.string.please_specify_ip_address);

        final SharedPreferences prefs = KApplication.getInstance().getSharedPreferences("ServerChoice",
                Context.MODE_PRIVATE);
        String startUrl = prefs.getString("LocalUrl", "192.168.0.");

        final EditText input = new EditText(KApplication.getInstance().getCurrentActivity());
        input.setText(startUrl);
        input.setSelection(startUrl.length());

        alert.setView(input);

        alert.setPositiveButton(KApplication.getInstance().getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String url = input.getText().toString();
                        // The address is kept both in ServerSettings for this run and in the
                        // preferences, which onCreate reads back on the next start.
                        ServerSettings.localUrl = url;
                        prefs.edit().putString("LocalUrl", url).apply();
                        ServerConfig.setServer(ServerId.LOCALSERVER);
                    }
                });

        alert.setNegativeButton(KApplication.getInstance().getResources().getString(R.string.action_cancel),
                null);
        // Showing is posted to the main looper so the method may be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                alert.create().show();
            }

        });
    }

    /**
     * Fills the nickname field of the current page: the Facebook field on the Facebook page,
     * otherwise the page-1 field. choiceLabels is read only when the posted runnable runs, so it
     * sees the labels of the latest reply.
     */
    private void showFacebookChoiceDialog() {
        final TextView nickField;
        if (currentPage == PageState.REGISTER_WITH_FACEBOOK) {
            nickField = (TextView) findViewById(R.id.et_username_fb);
        } else {
            nickField = (TextView) findViewById(R.id.et_username);
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(ActivityLoginAndRegister.this);
                dialog.setContentView(R.layout.fbregister_dialog);
                dialog.setTitle(getString(R.string.facebook_username_chooser));
                int[] ids = new int[]{R.id.fb_register_dialog_1, R.id.fb_register_dialog_2,
                        R.id.fb_register_dialog_3};

                // choiceLabels always has three slots, allocated in onCreate. A slot with null or
                // "" hides its button, and a filled slot copies the label into the field and at
                // once calls submitRegistrationPage1.
                for (int i = 0; i < 3; i++) {
                    final String label = choiceLabels[i];

                    if (label != null && label.length() > 0) {
                        Button b = (Button) dialog.findViewById(ids[i]);
                        b.setText(label);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                nickField.setText(label);
                                dialog.dismiss();
                                submitRegistrationPage1(findViewById(R.id.signup_btn_1));
                            }
                        });
                    } else {
                        Button b = (Button) dialog.findViewById(ids[i]);
                        b.setVisibility(View.GONE);
                    }
                }
                Button cancel = (Button) dialog.findViewById(R.id.fb_register_dialog_cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Marks the session as a Facebook registration and stores whether an age is required before
     * the page switch. submitFacebookRegistration and showValidationErrors read ageRequired, and
     * the age field is shown only when it is required.
     */
    private void showFacebookAgeInput(boolean required) {
        ageRequired = required;
        loginData.setFacebookRegistration(true);
        KApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                changePage(PageState.REGISTER_WITH_FACEBOOK);
                if (required) {
                    findViewById(R.id.et_fb_username_age).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.et_fb_username_age).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Turns a validation result into one combined error text, red field colours and focus, then
     * decides the page. Which errors count depends on the page: age off the Facebook page or when
     * required, gender off the Facebook page, email only on the last page, password on the last or
     * login page. Any counted error stops proceedRegister.
     */
    private void showValidationErrors(RegistrationValidation validation) {
        // fieldValid has a slot for each of the five FormField values, but fieldViewIds only for
        // the first four. Gender has a flag but no field to colour, and the colouring loop covers
        // four entries.
        final boolean[] fieldValid = new boolean[5];
        final int[] fieldViewIds = new int[4];
        for (int i = 0; i < 5; i++) {
            fieldValid[i] = true;
        }
        boolean isFacebookPage = false;
        if (currentPage == PageState.LOGIN_PAGE) {
            fieldViewIds[FormField.FIELD_NICKNAME.ordinal()] = R.id.et_username_login;
        } else if (currentPage == PageState.REGISTER_WITH_FACEBOOK) {
            isFacebookPage = true;
            fieldViewIds[FormField.FIELD_NICKNAME.ordinal()] = R.id.et_username_fb;
        } else {
            fieldViewIds[FormField.FIELD_NICKNAME.ordinal()] = R.id.et_username;
        }
        // The login page has its own password field; every other page colours the registration
        // password field.
        fieldViewIds[FormField.FIELD_PASSWORD.ordinal()] = currentPage == PageState.LOGIN_PAGE ? R.id.et_password_login : R.id.et_password;
        fieldViewIds[FormField.FIELD_EMAIL.ordinal()] = R.id.et_email;
        fieldViewIds[FormField.FIELD_AGE.ordinal()] = R.id.et_username_age;


        // proceedRegister drops to false with the first counted error. backToRegPage1 is decided
        // below, before email and password are looked at.
        boolean proceedRegister = true;
        boolean backToRegPage1 = false;
        String errorText = "";
        switch (validation.nickError) {
            case NICK_INVALID:
                fieldValid[FormField.FIELD_NICKNAME.ordinal()] = false;
                if (currentPage == PageState.LOGIN_PAGE) {
                    errorText += getString(R.string.nickname_or_password_wrong);
                } else {
                    errorText += getString(R.string.nickname_invalid);
                }
                proceedRegister = false;
                break;
            case NICK_EXISTS:
                fieldValid[FormField.FIELD_NICKNAME.ordinal()] = false;
                errorText += getString(R.string.nickname_already_exists);
                proceedRegister = false;
                break;
            case NICK_INVALID_FIRSTCHAR:
                fieldValid[FormField.FIELD_NICKNAME.ordinal()] = false;
                errorText += getString(R.string.nickname_invalid_firstchar);
                proceedRegister = false;
                break;
            case NICK_FORBIDDEN_CHARS:
                fieldValid[FormField.FIELD_NICKNAME.ordinal()] = false;
                errorText += getString(R.string.nickname_forbidden_chars);
                proceedRegister = false;
                break;
            case NICK_FILTERED:
                fieldValid[FormField.FIELD_NICKNAME.ordinal()] = false;
                errorText += getString(R.string.nickname_filtered);
                proceedRegister = false;
                break;
            case NICK_TOO_LONG:
                fieldValid[FormField.FIELD_NICKNAME.ordinal()] = false;
                errorText += getString(R.string.nickname_too_long);
                proceedRegister = false;
                break;
            // Too many capitals still blocks going on, but the field keeps its normal colour and
            // gets no focus.
            case NICK_TOOMUCH_CAPITALS:
                fieldValid[FormField.FIELD_NICKNAME.ordinal()] = true;
                errorText += getString(R.string.nickname_toomuch_capitals);
                proceedRegister = false;
                break;
            default:
                break;
        }
        // On the Facebook page age errors count only when the server asked for an age; otherwise a
        // bad or missing age is ignored.
        if (!isFacebookPage || ageRequired) {
            switch (validation.ageError) {
                case AGE_TOO_HIGH:
                    fieldValid[FormField.FIELD_AGE.ordinal()] = false;
                    errorText += getString(R.string.age_too_high);
                    proceedRegister = false;
                    break;
                case AGE_TOO_LOW:
                    fieldValid[FormField.FIELD_AGE.ordinal()] = false;
                    errorText += getString(R.string.age_too_small);
                    proceedRegister = false;
                    break;
                case AGE_NO_NUMBER:
                    fieldValid[FormField.FIELD_AGE.ordinal()] = false;
                    errorText += getString(R.string.age_no_number);
                    proceedRegister = false;
                    break;
                default:
                    break;
            }
        }
        if (!isFacebookPage) {
            switch (validation.genderError) {
                case GENDER_UNKNOWN:
                    fieldValid[FormField.FIELD_GENDER.ordinal()] = false;
                    errorText += getString(R.string.you_need_to_select_your_gender);
                    proceedRegister = false;
                    break;
                default:
                    break;
            }
            // On the last page, any error from nickname, age or gender (all page-1 fields) sends
            // the user back to page 1. Because this runs before the email and password checks, an
            // email or password error alone keeps the user on the last page.
            if (!proceedRegister && currentPage == PageState.REGISTER_LAST_PAGE) {
                backToRegPage1 = true;
            }
            // Email results are shown only on the last registration page.
            if (currentPage == PageState.REGISTER_LAST_PAGE) {
                switch (validation.emailError) {
                    case EMAIL_BLOCKED:
                        fieldValid[FormField.FIELD_EMAIL.ordinal()] = false;
                        errorText += getString(R.string.entered_email_is_blocked);
                        proceedRegister = false;

                        break;
                    case EMAIL_INVALID:
                        fieldValid[FormField.FIELD_EMAIL.ordinal()] = false;
                        errorText += getString(R.string.email_adress_is_invalid);
                        proceedRegister = false;
                        break;
                    case EMAIL_TOO_LONG:
                        fieldValid[FormField.FIELD_EMAIL.ordinal()] = false;
                        errorText += getString(R.string.email_too_long);
                        proceedRegister = false;
                        break;
                    default:
                        break;
                }
            }
            // The login page shows its password result as well.
            if (currentPage == PageState.REGISTER_LAST_PAGE || currentPage == PageState.LOGIN_PAGE) {
                switch (validation.passwordError) {
                    case PW_INVALID:
                        fieldValid[FormField.FIELD_PASSWORD.ordinal()] = false;
                        if (currentPage == PageState.LOGIN_PAGE) {
                            errorText += getString(R.string.login_password_wrong);
                        } else {
                            errorText += getString(R.string.password_invalid);
                        }
                        proceedRegister = false;
                        break;
                    case PW_TOO_LONG:
                        fieldValid[FormField.FIELD_PASSWORD.ordinal()] = false;
                        errorText += getString(R.string.password_too_long);
                        proceedRegister = false;
                        break;
                    case PW_TOO_SHORT:
                        fieldValid[FormField.FIELD_PASSWORD.ordinal()] = false;
                        errorText += getString(R.string.password_too_short);
                        proceedRegister = false;
                        break;
                    default:
                        break;
                }
            }
        }


        final String finalErrorText = errorText;
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The label is chosen by currentPage when the runnable runs, which after a pending
                // page switch can be the new page.
                TextView errorLabel = (TextView) findViewById(pageErrorIds[currentPage.ordinal()]);
                errorLabel.setText(finalErrorText);

                // An empty text hides the label, so adjustLayoutHeight below adds no extra height
                // for it.
                if ("".equals(errorLabel.getText().toString())) {
                    errorLabel.setVisibility(View.GONE);
                } else {
                    errorLabel.setVisibility(View.VISIBLE);
                }

                boolean firstErrorFound = false;
                // Valid fields get black text and grey hints again. The first invalid field in
                // FormField order (nickname, password, email, age) takes the focus.
                for (int i = 0; i < 4; i++) {
                    EditText toColor = (EditText) findViewById(fieldViewIds[i]);
                    if (fieldValid[i]) {
                        toColor.setTextColor(Color.parseColor("#ff000000")); // set text color to black
                        toColor.setHintTextColor(Color.parseColor("#ffa0a0a0")); // set hint text color to grey
                    } else {
                        toColor.setTextColor(Color.parseColor("#ffff0000")); // set text color to red
                        toColor.setHintTextColor(Color.parseColor("#ffff0000")); // set hint text color to red

                        if (!firstErrorFound) {
                            toColor.requestFocus();
                            firstErrorFound = true;
                        }
                    }
                }
                adjustLayoutHeight(currentPage);
            }
        });

        // Only a result without counted errors on page 1 moves on. A server reply with no field
        // errors while on page 1 therefore opens the last page and tracks the time spent on page
        // 1.
        if (proceedRegister && currentPage == PageState.REGISTER_FIRST_PAGE) {
            changePage(PageState.REGISTER_LAST_PAGE);
            long pageTime = System.currentTimeMillis() - pageStartTime;
            if (pageTime > 0 && pageTime < regTimeLimit) {
                KApplication.getEventTracker().trackEvent("NewUser", "RegPage2",
                        "", pageTime, false);
            }
        } else {
            // Every other outcome clears loginActive and saves the session on the main thread, so
            // a failed attempt is not resumed as an active login.
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (loginData == null) {
                        loginData = LoginSession.getInstance();
                    }
                    loginData.setLoginActive(false);
                    loginData.save(ActivityLoginAndRegister.this);
                }

            });
            if (backToRegPage1) {
                changePage(PageState.REGISTER_FIRST_PAGE);
            }
            // changePage above only posts the switch, so currentPage is still the page the errors
            // were shown on. A return from the last page is therefore tracked as
            // RegPage2NeedsUserCorrection.
            long pageTime = System.currentTimeMillis() - pageStartTime;
            if (pageTime > 0 && pageTime < regTimeLimit) {
                if (currentPage == PageState.REGISTER_FIRST_PAGE) {
                    KApplication.getEventTracker().trackEvent("NewUser",
                            "RegPage1NeedsUserCorrection", "", pageTime, false);
                } else {
                    KApplication.getEventTracker().trackEvent("NewUser",
                            "RegPage2NeedsUserCorrection", "", pageTime, false);
                }
            }
        }
    }

    /**
     * Reports the age as a string in custom dimension 3, next to the gender dimension set by
     * updateGenderStatistics.
     */
    public static void reportAge(int age) {
        KApplication.getEventTracker().setCustomDimension(3, String.valueOf(age));
    }

    /**
     * Any id other than the two radio ids leaves both radios unchanged.
     */
    private void selectGenderRadio(int resourceId) {
        if (resourceId == R.id.reg_choose_gender_female) {
            femaleRadio.setChecked(true);
            maleRadio.setChecked(false);
        } else if (resourceId == R.id.reg_choose_gender_male) {
            femaleRadio.setChecked(false);
            maleRadio.setChecked(true);
        }
    }

    /**
     * Checks only a non-empty nickname and, when ageRequired is set, a numeric age. A numeric age
     * is capped at 127, so "200" is sent as 127, and a missing age that is not required stays 0.
     * Passing input is saved to the session before the loading state starts.
     */
    private void submitFacebookRegistration(View button) {
        long pageTime = System.currentTimeMillis() - pageStartTime;
        if (pageTime > 0 && pageTime < regTimeLimit) {
            KApplication.getEventTracker().trackEvent("NewUser",
                    "RegWithFacebookContinue", "", pageTime, false);
        }

        final EditText nickField = (EditText) findViewById(R.id.et_username_fb);
        String nick = nickField.getText().toString();
        TextView ageField = (TextView) findViewById(R.id.et_fb_username_age);
        String age = ageField.getText().toString();
        RegistrationValidation validation = new RegistrationValidation();
        int intAge = 0;
        // isNumeric uses Integer.parseInt, so text outside the int range such as "99999999999"
        // counts as not numeric.
        if ("".equals(age) || !isNumeric(age)) {
            if (ageRequired) {
                validation.ageError = AgeError.AGE_NO_NUMBER;
            }
        } else {
            intAge = Integer.valueOf(age);
            if (intAge > 127) {
                intAge = 127;
            }
        }
        if (nick.length() == 0) {
            validation.nickError = NicknameError.NICK_INVALID;
        }
        if (validation.isValid()) {
            loginData.setNickname(nick);
            loginData.setAge(intAge);
            loginData.setLoginActive(false);
            loginData.setLoginCancelled(false);
            loginData.setRegistrationDuration(System.currentTimeMillis() - pageStartTime);
            loginData.setRegistering(true);
            loginData.save(getApplicationContext());
            startLoadingState(button);

            FirebaseCrashlytics.getInstance().setCustomKey("signUp", "FacebookRegistration");
        } else {
            showValidationErrors(validation);
        }

    }

    /**
     * Clears the token and the Facebook-registration flag in the session, ends the SDK session and
     * re-evaluates the Facebook button; the session is not saved here.
     */
    private void logOutFacebook() {
        facebookLoginInProgress = false;
        loginData.setFacebookToken(null);
        loginData.setFacebookRegistration(false);

        LoginManager.getInstance().logOut();
        updateFacebookButtonVisibility();
    }

    /**
     * Returns -1 when neither radio is checked, which getGenderFromId maps to Gender.unknown.
     */
    private int getSelectedGenderId() {
        if (femaleRadio.isChecked()) {
            return R.id.reg_choose_gender_female;
        } else if (maleRadio.isChecked()) {
            return R.id.reg_choose_gender_male;
        } else {
            // no radio button is checked
            return -1;
        }
    }

    /**
     * Runs on the main thread, posted from processReceived, and hides the spinner first. After the
     * status branch, any connection still in the LOGGING_IN state is aborted, whatever the status
     * was.
     */
    private void handleFacebookLoginResult(String nick, String password, FacebookLoginStatus status,
            String errorText, String[] choices) {
        setProgressVisible(false);
        switch (status) {
            // On an error the login flag and nickname are cleared and saved. Outside the Facebook
            // registration page the server text is shown in the page's error label and the
            // Facebook button comes back; on the Facebook page the error is only tracked.
            case ERROR:
                if (loginData == null) {
                    loginData = LoginSession.getInstance();
                }
                loginData.setLoginActive(false);
                loginData.setNickname(null);
                loginData.save(this);

                if (currentPage != PageState.REGISTER_WITH_FACEBOOK) {
                    KApplication.getEventTracker().trackEvent("NewUser",
                            "LoginWithFacebookFailed", "Error Message: " + errorText, 1L,
                            false);
                    loginData.setFacebookToken(null);

                    logOutFacebook();
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            TextView label = (TextView) findViewById(pageErrorIds[currentPage.ordinal()]);
                            label.setText(errorText);
                            label.setVisibility(View.VISIBLE);
                            findViewById(R.id.btn_facebook_login).setVisibility(View.VISIBLE);
                            adjustLayoutHeight(currentPage);
                        }
                    });
                } else {
                    KApplication.getEventTracker().trackEvent("NewUser",
                            "RegWithFacebookFailed", "Error Message: " + errorText, 1L,
                            false);
                }

                break;
            // An existing account and a fresh Facebook registration both log in through
            // performLogin with the nickname and password from the server reply, tagged with
            // source "Facebook".
            case LOGGED_IN:
                performLogin(findViewById(R.id.btn_login), nick, password, "Facebook");
                break;
            case FBTOKEN_INVALID:
                KApplication.getEventTracker().trackEvent("NewUser",
                        "LoginWithFacebookFailed", "FB Token invalid", 1L, false);
                ToastHelper.showToast(this, "FB Login: Token invalide", Toast.LENGTH_LONG);
                logOutFacebook();
                break;
            case NICK_NOT_EXIST:
                KApplication.getEventTracker().trackEvent("NewUser",
                        "LoginWithFacebookFailed", "Nick not existing", 1L, false);
                ToastHelper.showToast(this, "FB Login: Nick not existing", Toast.LENGTH_LONG);
                logOutFacebook();
                break;
            case NO_NICK_FOUND:
                // not registered yet
                showFacebookAgeInput(false);
                break;
            case REGISTERED:
                KApplication.getEventTracker().trackEvent("NewUser",
                        "RegWithFacebookSuccess", "", 1L, false);

                performLogin(findViewById(R.id.btn_login), nick, password, "Facebook");
                break;
            // Unlike the not-registered case, this opens the Facebook registration page with the
            // age field shown and required.
            case AGE_NOT_PROVIDED:
                showFacebookAgeInput(true);
                break;
            default:
                break;
        }

        if (getConnection().getState() == ConnectionService.ConnectionState.LOGGING_IN) {
            getConnection().abortLogin();
        }
    }

    /**
     * Called only when the feedback data enables Facebook login. It ends with logOutFacebook, so
     * every screen start begins without a Facebook session.
     */
    private void initFacebookLogin() {
        LoginButton loginButton = ((LoginButton) findViewById(R.id.btn_facebook_login));
        updateFacebookButtonVisibility();

        // The SDK is initialised before the callback manager is created and the login callback
        // registered.
        FacebookSdk.sdkInitialize(KApplication.getInstance());
        callbackManager = CallbackManager.Factory.create();
        // Callback registration
        loginButton.setReadPermissions(Arrays.asList("user_birthday", "public_profile"));
        // This listener only records the start event.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KApplication.getEventTracker().trackEvent("NewUser",
                        "LoginWithFacebookStarted", "", 1L, false);
            }
        });
        // On success the flag is set and the spinner shown before the access token is handed on.
        // Cancel and error only clear the flag so the button can show again.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                facebookLoginInProgress = true;
                setProgressVisible(true);
                updateFacebookButtonVisibility();
                loginWithFacebookToken(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                facebookLoginInProgress = false;
                updateFacebookButtonVisibility();
            }

            @Override
            public void onError(FacebookException exception) {
                facebookLoginInProgress = false;
                updateFacebookButtonVisibility();
            }
        });

        logOutFacebook();

    }

    /**
     * Each radio gets its own click listener that keeps the pair exclusive through
     * selectGenderRadio.
     */
    private void initGenderRadios() {
        maleRadio = ((RadioButton) findViewById(R.id.reg_choose_gender_male));
        femaleRadio = ((RadioButton) findViewById(R.id.reg_choose_gender_female));

        maleRadio.setOnClickListener(new MaleChoiceClickListener());
        femaleRadio.setOnClickListener(new FemaleChoiceClickListener());
    }

    /**
     * Uses the trimmed login nickname; an empty field or a missing view leaves the current
     * picture. The UserEntry only carries the nickname, with fixed placeholder values for the
     * other fields.
     */
    private void loadProfileImage() {
        TextView usernameField = (TextView) findViewById(R.id.et_username_login);
        if (usernameField != null) {
            String username = usernameField.getText().toString().trim();
            if (!"".equals(username)) {
                ImageView profileImage = (ImageView) findViewById(R.id.iv_profileImage);
                UserEntry entry = new UserEntry(username, 0, Gender.unknown, (short) 10000);
                KApplication.imageHelper.loadUserImage(profileImage, entry, false);
            }
        }
    }

    private void loginWithFacebookToken(String token) {
        loginWithToken(token);
    }

    /**
     * The Intent is built from rootActivityClass before the assignments below, so it targets the
     * class stored on entry; the new value serves later readers. A share task id above 0 (the
     * default is -1) leads to the sharing screens, chosen by the session age against the feedback
     * minimum age.
     */
    private void finishLoginAndStart(String username) {
        getSharedPreferences("firstStart", MODE_PRIVATE).edit().remove("skipFirstTimeView").apply();

        final Intent registered = new Intent(this, BaseActivity.rootActivityClass);
        registered.putExtra("ChangeRoot", true);
        if (shareUploadTaskId > 0) {
            if (LoginSession.getInstance().getAge() >= KApplication.getFeedbackData().getMinAgeForSharing()) {
                BaseActivity.rootActivityClass = ActivityShare_SelectType.class;
            } else {
                BaseActivity.rootActivityClass = ActivityShare_Albums.class;
            }
            registered.putExtra("ShareUploadTaskID", shareUploadTaskId);
        } else {
            BaseActivity.rootActivityClass = ActivityConversationOverviewFragments.class;
            updateGenderStatistics(LoginSession.getInstance().getGender());
            reportAge(LoginSession.getInstance().getAge());
            KApplication.getSessionState().clear();
        }
        // Posted so the nickname field, startActivity and finish run on the main thread, after the
        // root class and statistics are set.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                TextView nicknameField = (TextView) findViewById(R.id.et_username_login);
                nicknameField.setText(username);
                startActivity(registered);
                finish();
            }
        });
    }

    /**
     * Same path as finishLoginAndStart, but it also starts the badge manager and opens the channel
     * list on the recommended tab. The nickname goes into the registration field.
     */
    private void finishRegistrationAndStart(String username) {
        getSharedPreferences("firstStart", MODE_PRIVATE).edit().remove("skipFirstTimeView").apply();

        final Intent registered = new Intent(this, BaseActivity.rootActivityClass);
        registered.putExtra("ChangeRoot", true);
        if (shareUploadTaskId > 0) {
            if (LoginSession.getInstance().getAge() >= KApplication.getFeedbackData().getMinAgeForSharing()) {
                BaseActivity.rootActivityClass = ActivityShare_SelectType.class;
            } else {
                BaseActivity.rootActivityClass = ActivityShare_Albums.class;
            }
            registered.putExtra("ShareUploadTaskID", shareUploadTaskId);
        } else {
            BaseActivity.rootActivityClass = ActivityConversationOverviewFragments.class;
            updateGenderStatistics(LoginSession.getInstance().getGender());
            reportAge(LoginSession.getInstance().getAge());
            KApplication.getBadgeManager().start();
            KApplication.getSessionState().clear();
            // after a registration the channel list opens on the RECOMMENDED tab
            ActivityChannelListImproved.currentTab = "RECOMMENDED";
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                TextView nicknameField = (TextView) findViewById(R.id.et_username);
                nicknameField.setText(username);
                startActivity(registered);
                finish();
            }
        });
    }

    /**
     * Passes false for keepSpinning, so a timeout re-enables the button without the timeout toast.
     * The token is only stored in the session here, not saved.
     */
    private void loginWithToken(String token) {
        startLoadingState((Button) findViewById(R.id.btn_login), false);
        loginData.setFacebookToken(token);
    }

    /**
     * Like resetRegistrationStartTime, but it also clears the nickname; changePage uses it when
     * entering the Facebook registration.
     */
    private void resetRegistrationForm() {
        loginData.setPassword("");
        pageStartTime = System.currentTimeMillis();
        loginData.setRegistrationDuration(0L);
        loginData.setEmail("");
        loginData.setNickname("");
    }

    /**
     * Used by back navigation. For the login target it swaps the two mode links itself before the
     * regular changePage.
     */
    private void navigateToPage(PageState page) {
        if (page == PageState.LOGIN_PAGE) {
            View toHide = findViewById(R.id.login_page);
            View toBeShown = findViewById(R.id.reg_page);
            animatePageSwap(toHide, toBeShown);
            toHide.setClickable(false);
        }
        changePage(page);
    }

    /**
     * Does nothing while Facebook login is disabled. The button view may be missing, so it is
     * checked for null on the main thread.
     */
    public void setFacebookButtonVisible(final boolean visible) {
        if (!facebookLoginDisabled) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    View facebookLoginButton = findViewById(R.id.btn_facebook_login);
                    if (facebookLoginButton != null) {
                        if (visible) {
                            facebookLoginButton.setVisibility(View.VISIBLE);
                        } else {
                            facebookLoginButton.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the spinner and disables the button on the main thread. With a button, a timeout
     * runnable runs after 10 s; keepSpinning is passed as its showErrorOnFail flag, so true means
     * a toast and a Facebook reset if the spinner is still up. Creating that runnable raises
     * requestCounter, so older pending timeouts only re-enable their buttons.
     */
    public void startLoadingState(View buttonView, boolean keepSpinning) {
        final Button button;
        final View progressView = findViewById(R.id.loading_spinner);
        button = (Button) buttonView;

        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.VISIBLE);
                if (button != null) {
                    button.setEnabled(false);
                }
            }
        });

        if (button != null) {
            getMainHandler().postDelayed(new LoadingTimeoutRunnable(this, button, progressView, keepSpinning),
                    10000L);
        }
    }

    /**
     * Large-screen layouts count as showing ads; PageSwitchRunnable uses this to pick the text
     * size of the forum link.
     */
    @Override
    public boolean shouldShowAds() {
        return tabletLayout;
    }

    void submitLogin(View button) {
        TextView usernameField = (TextView) findViewById(R.id.et_username_login);
        TextView passwordField = (TextView) findViewById(R.id.et_password_login);
        performLogin(button, usernameField.getText().toString(), passwordField.getText().toString(),
                "UserAndPassword");
    }

    /**
     * Resets server, initializer and chat state on every attempt, even with invalid input. Locally
     * only empty fields are rejected; passing input is stored as an active login and saved before
     * the connect is queued on a worker. Failures outside the Facebook registration page also log
     * out of Facebook.
     */
    void performLogin(View button, String username, String password, String source) {
        ServerConfig.reset();
        AppInitializer.reset();
        ChatHelper.reset();

        // The previous error is hidden and its click listener removed, since a multi-line server
        // error may have attached one that reopens a dialog.
        TextView errorLabel = (TextView) findViewById(pageErrorIds[currentPage.ordinal()]);
        if (errorLabel != null) {
            errorLabel.setVisibility(View.GONE);
            errorLabel.setOnClickListener(null);
        }
        RegistrationValidation validation = new RegistrationValidation();

        if (username.length() == 0) {
            validation.nickError = NicknameError.NICK_INVALID;
        }
        if (password.length() == 0) {
            validation.passwordError = PasswordError.PW_INVALID;
        }

        if (validation.isValid()) {
            SharedPreferences prefs = getSharedPreferences("firstStart", MODE_PRIVATE);
            // Tracked only while "NotFirstStart" is unset, so only the first login or final
            // registration step on this install is counted; the flag is then set for good.
            if (!prefs.getBoolean("NotFirstStart", false)) {
                Analytics.getInstance().track("K3", "android.reactlogincontrol", 1);
                FirebaseCrashlytics.getInstance().setCustomKey("login", "ReactLoginControl");
            }
            prefs.edit().putBoolean("NotFirstStart", true).apply();
            loginData.setNickname(username);
            loginData.setPassword(password);
            loginData.setLoginActive(true);
            loginData.setLoginCancelled(false);

            loginData.save(getApplicationContext());

            KApplication.runOnWorker(getConnection()::connect);

            startLoadingState(button);

            FirebaseCrashlytics.getInstance().setCustomKey("login", source);
        } else {
            showValidationErrors(validation);

            if (currentPage != PageState.REGISTER_WITH_FACEBOOK) {
                logOutFacebook();
            }

        }
    }

    /**
     * Clearing offline first stops a pending offline runnable from adding a hint later. The
     * removal loop runs until no view with the hint id is left.
     */
    @Override
    public void connectionConnected() {
        offline = false;
        final View root = findViewById(R.id.login_root);
        // Hints are added to and removed from the root directly, so a root that is not a ViewGroup
        // makes both callbacks return without change.
        if (!(root instanceof ViewGroup)) {
            return;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // remove every offline hint that was added
                for (View hint = root.findViewById(R.id.offline_hint); hint != null;
                        hint = root.findViewById(R.id.offline_hint)) {
                    ((ViewGroup) root).removeView(hint);
                }
            }
        });
    }

    /**
     * Waits 5 s before showing the hint and only if still offline then. A reconnect within that
     * time shows nothing, and repeated offline calls add at most one hint because an existing one
     * is kept.
     */
    @Override
    public void connectionOffline() {
        offline = true;
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (offline) {
                    View root = findViewById(R.id.login_root);
                    if (!(root instanceof ViewGroup)) {
                        return;
                    }
                    if (root.findViewById(R.id.offline_hint) == null) {
                        View hint = inflateView(R.layout.offline_hint);
                        hint.setId(R.id.offline_hint);
                        ((ViewGroup) root).addView(hint);
                    }
                }
            }
        }, 5000L);
    }

    /**
     * Any login already running when the connection service becomes available is aborted; logins
     * start only through performLogin.
     */
    @Override
    public void connectionServiceAvailable() {
        super.connectionServiceAvailable();
        getConnection().abortLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the early return below, so even a "ChangeRoot" start has a
        // content view.
        super.createWithLayout(savedInstanceState, R.layout.activity_login, null);
        // A share task id passed in is kept for finishLoginAndStart and
        // finishRegistrationAndStart. With "ChangeRoot" set, all further setup is skipped.
        if (getIntent().getExtras() != null) {
            shareUploadTaskId = getIntent().getExtras().getLong("ShareUploadTaskID", -1L);

            if (getIntent().getExtras().getBoolean("ChangeRoot", false)) {
                return;
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        tabletLayout = ScreenUtils.isTablet(getResources().getConfiguration());

        // react to server changes (while activity is running)
        serverListener = new ServerListenerImpl();

        SharedPreferences prefs;
        // The stored server is an ordinal of ServerId (onServerChanged writes it that way), so
        // reordering ServerId changes which server a stored value selects.
        prefs = getApplicationContext().getSharedPreferences("ServerChoice", MODE_PRIVATE);
        int serverIndex = prefs.getInt("Server", ServerConfig.DEFAULT_SERVER);
        ServerId id = ServerId.values()[serverIndex];
        ServerSettings.localUrl = prefs.getString("LocalUrl", "192.168.0.");

        // dynamically load all pages
        LinearLayout pages = findViewById(R.id.login_pages);
        // One page per PageState, indexed by ordinal; choiceLabels always gets three slots for the
        // nickname suggestions.
        pageViews = new View[4];
        choiceLabels = new String[3];
        pageViews[PageState.LOGIN_PAGE.ordinal()] = getLayoutInflater().inflate(
                R.layout.login_layout, pages, false);
        pageViews[PageState.REGISTER_FIRST_PAGE.ordinal()] = getLayoutInflater().inflate(
                R.layout.register_page1_layout, pages, false);
        pageViews[PageState.REGISTER_LAST_PAGE.ordinal()] = getLayoutInflater().inflate(
                R.layout.register_page2_layout, pages, false);
        pageViews[PageState.REGISTER_WITH_FACEBOOK.ordinal()] = getLayoutInflater().inflate(
                R.layout.facebook_register, pages, false);
        // measure the size of each page
        for (int i = 0; i < pageViews.length; i++) {
            pageViews[i].measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        for (int i = 0; i < pageViews.length; i++) {
            // Each page gets its own layout listener, which sets its final visibility once it has
            // been laid out while still INVISIBLE.
            pages.addView(pageViews[i]);

            // change the visibility of the page after it has been laid out
            pageViews[i].getViewTreeObserver().addOnGlobalLayoutListener(new PageViewLayoutListener(pageViews[i],
                    PageState.values()[i]));
        }

        // The server is selected only after the server listener exists, so the change can reach
        // it.
        ServerConfig.setServer(id);

        loginData = LoginSession.getInstance();
        currentPage = PageState.LOGIN_PAGE;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The "Page" extra is a PageState ordinal. "WasLogout" clears the password and the
            // login flag so the stored login is not resumed.
            currentPage = PageState.values()[extras.getInt("Page", PageState.LOGIN_PAGE.ordinal())];
            if (getIntent().getExtras().getBoolean("WasLogout", false)) {
                loginData.setPassword("");
                loginData.setLoginActive(false);
            }
        }
        // the user can not go back to a page before the one he started on
        earliestPage = currentPage;
        final View loginPage = findViewById(R.id.login_page);
        final View registrationPage = findViewById(R.id.reg_page);

        // login_page and reg_page are the links that switch modes (their click listeners open the
        // login or the first registration page). Only the link to the other mode is visible and
        // clickable.
        if (currentPage == PageState.LOGIN_PAGE) {
            // login is visible
            loginPage.setClickable(false);
            loginPage.setVisibility(View.INVISIBLE);
            registrationPage.setClickable(true);
            registrationPage.setVisibility(View.VISIBLE);
        } else {
            // registration is visible
            loginPage.setClickable(true);
            loginPage.setVisibility(View.VISIBLE);
            registrationPage.setClickable(false);
            registrationPage.setVisibility(View.INVISIBLE);

            KApplication.getEventTracker().trackEvent("NewUser", "RegStart",
                    "StartWithRegistrationPage", 1L, false);

            // Opening directly on a registration page starts its timing and clears the password
            // and email in the session.
            resetRegistrationStartTime();
        }

        TextView nickname = (TextView) findViewById(R.id.et_username_login);

        nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // show the default picture while the nickname is edited
                ImageView profile = findViewById(R.id.iv_profileImage);
                profile.setImageResource(R.drawable.profile_icon_blau);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Focus on the login password field loads the profile picture of the typed nickname.
        findViewById(R.id.et_password_login).setOnFocusChangeListener(new NicknameFocusListener());

        // on "done" on soft keyboard click on named button
        TextView passwordField = (TextView) findViewById(R.id.et_password_login);

        // The keyboard's done action on the login password submits the login through the login
        // button.
        TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitLogin(findViewById(R.id.btn_login));
                    return true;
                }
                return false;
            }
        };
        passwordField.setOnEditorActionListener(enterListener);
        Button loginButton = (Button) findViewById(R.id.btn_login);

        loginButton.setOnClickListener(new LoginClickListener());
        loginButton.setEnabled(true);

        // An "ErrorString" extra is shown as a toast 3 s after start; any failure to show it is
        // logged.
        final String errorString = getIntent().getStringExtra("ErrorString");
        if (errorString != null && errorString.length() > 0) {
            getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ToastHelper.showToast(ActivityLoginAndRegister.this, errorString, Toast.LENGTH_LONG);
                    } catch (Exception ex) {
                        getLogger().log(Level.SEVERE, "Could not auto login: ", ex);
                    }
                }
            }, 3000L);
        }

        passwordField = (TextView) findViewById(R.id.et_password);

        // The done action on the registration password submits page 1.
        enterListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitRegistrationPage1(findViewById(R.id.signup_btn_1));
                    return true;
                }
                return false;
            }
        };

        passwordField.setOnEditorActionListener(enterListener);

        // Each page's submit button is wired here; the Facebook page uses btn_facebook, matching
        // the last entry of pageButtonIds.
        final Button form1Button = (Button) findViewById(R.id.signup_btn_1);
        form1Button.setOnClickListener(new RegisterPage1ClickListener());
        form1Button.setEnabled(true);
        Button form2Button = (Button) findViewById(R.id.signup_btn_2);
        form2Button.setOnClickListener(new RegisterPage2ClickListener());
        form2Button.setEnabled(true);

        Button facebookButton = ((Button) findViewById(R.id.btn_facebook));
        facebookButton.setOnClickListener(new FacebookRegisterClickListener());
        facebookButton.setEnabled(true);

        // on start focus the first registration form
        ((TextView) findViewById(R.id.et_username)).requestFocus();

        ((TextView) findViewById(R.id.forumOnRegistrationPage)).setOnClickListener(new ForumUrlClickListener());

        // listen to screen height changes caused by the keyboard to hide the links around the form
        final View view = findViewById(R.id.pseudo_frame_layout);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The keyboard counts as shown when the frame is shorter than 66% of the root
                // height. With a root of 2000 px the limit is 1320 px; a frame of 1100 px gives
                // 220 > 0, so it is shown, and keyboardHeight is 900 px.
                float heightDiff = view.getRootView().getHeight() * 0.66f - view.getHeight();

                keyboardShown = heightDiff > 0;

                int keyboardHeight = view.getRootView().getHeight() - view.getHeight();

                View toHide = findViewById(R.id.datenschutz);

                // The datenschutz view marks the state: the views are hidden only once when the
                // keyboard appears. The logo also goes only when keyboardHeight exceeds 45% of the
                // display height; on a 2000 px display, 900 px is not above 900, so it stays.
                if (keyboardShown && toHide != null && toHide.getVisibility() != View.GONE) {
                    // hide all elements that may collide with the keyboard
                    findViewById(R.id.datenschutz).setVisibility(View.GONE);
                    findViewById(R.id.reg_page).setVisibility(View.GONE);
                    findViewById(R.id.login_page).setVisibility(View.GONE);
                    findViewById(R.id.open_signup_btn).setVisibility(View.GONE);
                    findViewById(R.id.btn_facebook_login).setVisibility(View.GONE);
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    if (keyboardHeight > metrics.heightPixels * 0.45f) {
                        findViewById(R.id.app_logo).setVisibility(View.GONE);
                    }

                    viewsHiddenForKeyboard = true;
                } else if (!keyboardShown && toHide != null && toHide.getVisibility() == View.GONE) {
                    // Restoring rebuilds the visibilities from currentPage rather than from saved
                    // values: the mode links follow the page, the sign-up link stays invisible on
                    // the last and Facebook pages, and the Facebook button uses its own rules.
                    findViewById(R.id.datenschutz).setVisibility(View.VISIBLE);
                    final View regPage = findViewById(R.id.reg_page);
                    final View loginPage = findViewById(R.id.login_page);
                    final TextView linkToRegister = (TextView) findViewById(R.id.open_signup_btn);

                    regPage.setVisibility(currentPage == PageState.LOGIN_PAGE ? View.VISIBLE : View.INVISIBLE);
                    loginPage.setVisibility(currentPage == PageState.LOGIN_PAGE ? View.INVISIBLE : View.VISIBLE);

                    linkToRegister.setVisibility((currentPage != PageState.REGISTER_LAST_PAGE && currentPage != PageState.REGISTER_WITH_FACEBOOK) ? View.VISIBLE : View.INVISIBLE);

                    findViewById(R.id.app_logo).setVisibility(View.VISIBLE);
                    updateFacebookButtonVisibility();
                    viewsHiddenForKeyboard = false;
                }
            }
        });

        findViewById(R.id.datenschutz).setOnClickListener(new LegalInfoClickListener());

        findViewById(R.id.reg_page).setOnClickListener(new ShowRegisterPageClickListener());

        findViewById(R.id.login_page).setOnClickListener(new ShowLoginPageClickListener());

        findViewById(R.id.policyOnRegistrationPage).setOnClickListener(new PrivacyUrlClickListener());

        // selection of server on startup page
        findViewById(R.id.text_view_change_server).setOnClickListener(new ServerPickerClickListener());

        // Every input field gets a watcher that restores normal colours on the first edit after
        // showValidationErrors marked it red.
        final TextView nicknameReg = (TextView) findViewById(R.id.et_username);
        final TextView nicknameFbReg = (TextView) findViewById(R.id.et_username_fb);
        final TextView regEmail = (TextView) findViewById(R.id.et_email);
        final TextView regPassword = (TextView) findViewById(R.id.et_password);
        final TextView regAge = (TextView) findViewById(R.id.et_username_age);
        final TextView loginName = (TextView) findViewById(R.id.et_username_login);
        final TextView loginPassword = (TextView) findViewById(R.id.et_password_login);

        // clear error colors using a text watcher
        nicknameReg.addTextChangedListener(new ErrorColorResetWatcher(nicknameReg));
        nicknameFbReg.addTextChangedListener(new ErrorColorResetWatcher(nicknameFbReg));
        regEmail.addTextChangedListener(new ErrorColorResetWatcher(regEmail));
        regPassword.addTextChangedListener(new ErrorColorResetWatcher(regPassword));
        regAge.addTextChangedListener(new ErrorColorResetWatcher(regAge));
        loginName.addTextChangedListener(new ErrorColorResetWatcher(loginName));
        loginPassword.addTextChangedListener(new ErrorColorResetWatcher(loginPassword));

        // Sizes the container to the start page before any page is shown.
        adjustLayoutHeight(currentPage);

        // All pages start INVISIBLE; their layout listeners then make the current page VISIBLE and
        // the others GONE.
        for (int i = 0; i < pageViews.length; i++) {
            pageViews[i].setVisibility(View.INVISIBLE);
        }
        // With a stored nickname, the password focus handler is called directly to load the
        // profile picture.
        if (loginData.getNick() != null && loginData.getNick().length() > 0) {
            // simulate that the password field has focus to load the profile image
            new NicknameFocusListener().onFocusChange(findViewById(R.id.et_password_login), true);
        }
        // Large screens may rotate and get the width cap described below; other screens are locked
        // to portrait.
        if (ScreenUtils.isLargeScreen(getResources().getConfiguration())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            // limit the width of the login/registration form
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // In pixels: 600 times the density, rounded up. At
            // density 2.625 it is 1575 px. It is applied only when narrower than the screen.
            int maxWidthPx = (int) Math.ceil(maxLayoutWidthDp * metrics.density);
            if (maxWidthPx < metrics.widthPixels) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pages.getLayoutParams();
                lp.width = maxWidthPx;
                pages.setLayoutParams(lp);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Facebook login is set up only when the feedback data enables it.
        facebookLoginDisabled = !KApplication.getFeedbackData().isFacebookLoginEnabled();

        if (!facebookLoginDisabled) {
            initFacebookLogin();
        }

        initGenderRadios();
    }

    /**
     * A listener is created (and so registered) if onCreate returned early without one; otherwise
     * the instance removed in onStop is added again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (serverListener == null) {
            serverListener = new ServerListenerImpl();
        } else {
            // re-register the listener removed in onStop
            ServerConfig.addListener(serverListener);
        }

        // make sure the button does not stay disabled without a connection
        if (getConnection() == null) {
            Button signUpButton = (Button) findViewById(R.id.signup_btn_1);
            if (signUpButton != null) {
                signUpButton.setEnabled(true);
            }
        }
    }

    /**
     * The server listener is removed while the screen is stopped, so server changes in that time
     * do not update its fields.
     */
    @Override
    protected void onStop() {
        super.onStop();
        serverListener.unregister();
    }

    /**
     * Handles the six message types of getReceiveWishes. Replies may arrive off the main thread,
     * so view changes are posted to the main handler.
     */
    @Override
    public void processReceived(ProtocolMessage m) {
        // Applies the user settings from the message and then dispatches the queued tracking
        // events.
        if (m.isType("NvbEFC")) {
            getUserSettings().apply(m);
            KApplication.getEventTracker().dispatch();
        } else if (m.isType("CLXSM")) {
            String username = m.getString("S9+PpB");
            int age = m.getInt("FI1zjA");
            Gender gender = Gender.fromMessage(m);

            Vector nicknames = m.getMessage("ANLuJC").getList("S9+PpB");
            String[] nicknameArray = new String[nicknames.size()];
            nicknames.toArray(nicknameArray);
            String greetings = m.getString("WmDJg");

            loginData.setNickname(username);
            loginData.setAge(age);
            loginData.setGender(gender);
            loginData.setNicknames(nicknameArray);
            loginData.setGreeting(greetings);
            loginData.setLoginActive(true);
            loginData.save(this);

            final View progressView = findViewById(R.id.loading_spinner);
            final Button loginButton = (Button) findViewById(R.id.btn_login);
            getMainHandler().post(new LoadingTimeoutRunnable(this, loginButton, progressView));
            finishLoginAndStart(username);
        } else if (m.isType("P9gIAA")) {
            // hide spinning loading animation after the login failed
            final View progressView = findViewById(R.id.loading_spinner);
            final Button loginButton = (Button) findViewById(R.id.btn_login);
            getMainHandler().post(new LoadingTimeoutRunnable(this, loginButton, progressView));
            // Resets Facebook only when the failure arrives on the login page.
            resetFacebookOnLoginPage();

            final String errorText = m.getString("a5LAIC");

            getMainHandler().post(new Runnable() {

                @Override
                public void run() {
                    if (loginData == null) {
                        loginData = LoginSession.getInstance();
                    }
                    loginData.setLoginActive(false);
                    loginData.save(ActivityLoginAndRegister.this);

                    // The error text is split at its first line break. "Title\nBody" puts "Title"
                    // in the label and opens a dialog titled "Title" with the parsed body, with
                    // any "°!°" removed. A tap on the label reopens the dialog; a single-line text
                    // only goes to the label.
                    String[] split = errorText.split("\n", 2);
                    String shownText = errorText;
                    final TextView label = (TextView) findViewById(pageErrorIds[currentPage.ordinal()]);
                    AlertDialog.Builder alert = null;
                    final AlertDialog dialog;
                    if (split.length == 2) {
                        shownText = split[0];
                        alert = new AlertDialog.Builder(ActivityLoginAndRegister.this);
                        alert.setTitle(split[0]);
                        alert.setMessage(ParsingUtils.create(ActivityLoginAndRegister.this, null)
                                .parse(split[1].trim().replace("°!°", "")));
                        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int whichButton) {
                                di.dismiss();
                            }
                        });
                        dialog = alert.create();
                        dialog.show();
                        label.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.show();
                            }
                        });
                    }
                    label.setText(shownText);
                    label.setVisibility(View.VISIBLE);
                    adjustLayoutHeight(currentPage);
                }
            });

        } else if (m.isType("1Wx=t")) {
            // The registration data sits in a nested message. Storing it, clearing the error label
            // and starting the next activity run together on the main thread.
            ProtocolMessage subData = m.getMessage("CLXSM");
            final String nickname = subData.getString("S9+PpB");
            Vector nicknames = subData.getMessage("ANLuJC").getList("S9+PpB");
            final String[] choices = new String[nicknames.size()];
            nicknames.toArray(choices);
            final String greeting = subData.getString("WmDJg");

            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    loginData.setNickname(nickname);
                    loginData.setNicknames(choices);
                    loginData.setGreeting(greeting);
                    loginData.setLoginActive(true);
                    loginData.save(ActivityLoginAndRegister.this);

                    final TextView label = (TextView) findViewById(pageErrorIds[currentPage.ordinal()]);
                    label.setText("");
                    label.setVisibility(View.GONE);
                    adjustLayoutHeight(currentPage);
                    finishRegistrationAndStart(nickname);
                }
            });

            final View progressView = findViewById(R.id.loading_spinner);
            final Button signupButton = ((Button) findViewById(R.id.signup_btn_1));
            // Both runnables are created before either runs, so the first has a stale id and only
            // re-enables its button; the second hides the spinner.
            getMainHandler().post(new LoadingTimeoutRunnable(this, signupButton, progressView));
            final Button signupButton2 = ((Button) findViewById(R.id.signup_btn_2));
            getMainHandler().post(new LoadingTimeoutRunnable(this, signupButton2, progressView));

            // The registration is tracked, and the Facebook completion event logged, only when the
            // time since pageStartTime is within the limit.
            long pageTime = System.currentTimeMillis() - pageStartTime;
            if (pageTime > 0 && pageTime < regTimeLimit) {
                KApplication.getEventTracker().trackEvent("NewUser",
                        "Registered", "", pageTime, false);
                KApplication.logFacebookEvent("fb_mobile_complete_registration", new Bundle());
            }
        } else if (m.isType("P2C+eA")) {

            // hide spinning loading animation after an error was received
            final View progressView = findViewById(R.id.loading_spinner);
            final Button signupButton = ((Button) findViewById(R.id.signup_btn_1));
            getMainHandler().post(new LoadingTimeoutRunnable(this, signupButton, progressView));
            final Button signupButton2 = ((Button) findViewById(R.id.signup_btn_2));
            getMainHandler().post(new LoadingTimeoutRunnable(this, signupButton2, progressView));
            final Button fbButton = ((Button) findViewById(R.id.btn_facebook));
            // Three runnables are created in a row; only the last one is current, so it alone
            // hides the spinner, while all three re-enable their buttons.
            getMainHandler().post(new LoadingTimeoutRunnable(this, fbButton, progressView));

            // The nickname part holds both the nickname error and the list of suggestions; the
            // other fields each come from their own sub-message.
            ProtocolMessage nickData = m.getMessage("09VkrB");

            NicknameError nickError = CollectionUtils.fromProtocol(NicknameError.values(), nickData, "!UOXaB");

            // Copies at most three suggestions into choiceLabels. Null entries and the slots past
            // the list become "", so their dialog buttons are hidden.
            Vector suggestions = nickData.getList("1!clw");
            // An empty list leaves the labels of an earlier reply in place, and the suggestion
            // dialog is then not shown.
            if (suggestions.size() > 0) {
                for (int i = 0; i < 3; i++) {
                    ProtocolData suggestion = i < suggestions.size() ? (ProtocolMessage) suggestions.get(i) : null;
                    if (suggestion != null) {
                        choiceLabels[i] = suggestion.getString("S9+PpB");
                    } else {
                        choiceLabels[i] = "";
                    }
                }
            }

            PasswordError passwordError = CollectionUtils.fromProtocol(PasswordError.values(), m.getMessage("hB=F6B"),
                    "oLw3wA");

            EmailError emailError = CollectionUtils.fromProtocol(EmailError.values(), m.getMessage("D7noI"), "LYPE");
            AgeError ageError = CollectionUtils.fromProtocol(AgeError.values(), m.getMessage("l8yDT"), "6eW9UB");
            GenderError genderError = CollectionUtils.fromProtocol(GenderError.values(), m.getMessage("1hnQ="), "8!bNWA");

            RegistrationValidation validation = new RegistrationValidation();
            validation.nickError = nickError;
            validation.passwordError = passwordError;
            validation.emailError = emailError;
            validation.genderError = genderError;
            validation.ageError = ageError;

            // Errors are shown first, then the suggestion dialog; a suggestion click fills the
            // nickname field and submits page 1 again.
            showValidationErrors(validation);
            if (suggestions.size() > 0) {
                showFacebookChoiceDialog();
            }

        } else if (m.isType("fVlqGA")) {
            // Copies at most three suggestions, only up to the list size; slots beyond it keep
            // older labels. The status and any error text go to handleFacebookLoginResult on the
            // main thread.
            final String nick = m.getString("S9+PpB");
            final FacebookLoginStatus status = CollectionUtils.fromProtocol(FacebookLoginStatus.values(), m, "v9YoJB");
            final String password = m.getString("5ppMIB");
            Vector suggestions = m.getList("1!clw");
            if (suggestions.size() > 0) {
                for (int i = 0; i < Math.min(suggestions.size(), 3); i++) {
                    ProtocolData suggestion = (ProtocolMessage) suggestions.get(i);
                    if (suggestion != null) {
                        choiceLabels[i] = suggestion.getString("S9+PpB");
                    } else {
                        choiceLabels[i] = "";
                    }
                }
            }
            final String errorText = m.getString("ujISoA");

            getMainHandler().post(new Runnable() {

                @Override
                public void run() {
                    handleFacebookLoginResult(nick, password, status, errorText, choiceLabels);
                }

            });
        }
    }

    /**
     * Sets the container height to the measured height of the given page plus room for its visible
     * error label. For example, a text height of 96 px, text size 42 and a measured label of 50 px
     * add 96 + 42 + 4 − 50 = 92 px; a hidden label adds nothing.
     */
    public void adjustLayoutHeight(PageState page) {
        LinearLayout pages = findViewById(R.id.login_pages);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pages.getLayoutParams();
        View toChange = pageViews[page.ordinal()];
        toChange.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView errorLabel = (TextView) findViewById(pageErrorIds[page.ordinal()]);
        errorLabel.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // the error text needs its own height plus text size and 4px padding,
        // minus the height that is already measured
        float plusHeight = errorLabel.getVisibility() == View.VISIBLE
                ? ScreenUtils.measureTextHeight(errorLabel.getText().toString(), toChange.getWidth(),
                        errorLabel.getTextSize(), errorLabel.getTypeface())
                        + (errorLabel.getTextSize() + 4.0F - errorLabel.getMeasuredHeight())
                : 0.0F;

        // The sum is truncated to int when it becomes the layout height.
        lp.height = (int) (toChange.getMeasuredHeight() + plusHeight);
        pages.setLayoutParams(lp);
        pages.requestLayout();
    }

    /**
     * toHide slides with slide_in_right and turns INVISIBLE at its end; toBeShown slides with
     * slide_out_left and becomes visible and clickable at its end. Both animations last 500 ms and
     * are attached with setAnimation.
     */
    public void animatePageSwap(final View toHide, final View toBeShown) {
        Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        Animation slideOutLeftToRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slideOutLeftToRight.setDuration(500L);
        slideOutLeftToRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                toBeShown.setVisibility(View.VISIBLE);
                toBeShown.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        slideIn.setDuration(500L);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                toHide.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        toHide.setAnimation(slideIn);
        toBeShown.setAnimation(slideOutLeftToRight);
    }

    /**
     * Checks page 1 locally: the age must be numeric and at most 127 ("130" gives too high, "" or
     * "abc" gives no number), a gender must be chosen and the nickname must not be empty. Password
     * and email are not checked here; passing input is put into the session and the loading state
     * starts.
     */
    void submitRegistrationPage1(View button) {
        long pageTime = System.currentTimeMillis() - pageStartTime;
        if (pageTime > 0 && pageTime < regTimeLimit) {
            KApplication.getEventTracker().trackEvent("NewUser",
                    "RegPage1Continue", "", pageTime, false);
        }

        TextView email = findViewById(R.id.et_email);
        TextView nicknameField = findViewById(R.id.et_username);
        TextView passwordField = findViewById(R.id.et_password);
        int genderId = getSelectedGenderId();
        Gender gender = getGenderFromId(genderId);
        String nick = nicknameField.getText().toString();
        String password = passwordField.getText().toString();
        String regMail = email.getText().toString();
        TextView ageField = findViewById(R.id.et_username_age);
        String age = ageField.getText().toString();
        RegistrationValidation validation = new RegistrationValidation();
        int intAge = 0;
        if ("".equals(age) || !isNumeric(age)) {
            validation.ageError = AgeError.AGE_NO_NUMBER;
        } else {
            intAge = Integer.valueOf(age);
            if (intAge > 127) {
                validation.ageError = AgeError.AGE_TOO_HIGH;
            }
        }
        if (gender == Gender.unknown) {
            validation.genderError = GenderError.GENDER_UNKNOWN;
        }
        if (nick.length() == 0) {
            validation.nickError = NicknameError.NICK_INVALID;
        }
        if (validation.isValid()) {
            loginData.setNickname(nick);
            loginData.setPassword(password);
            loginData.setEmail(regMail);
            loginData.setGender(gender);
            loginData.setAge(intAge);
            loginData.setLoginActive(false);
            loginData.setLoginCancelled(false);
            loginData.setRegistrationDuration(System.currentTimeMillis() - pageStartTime);
            loginData.setRegistering(true);
            startLoadingState(button);
        } else {
            showValidationErrors(validation);
        }
    }

    /**
     * Re-reads all registration fields, including those of page 1, but checks only that password
     * and email are not empty. A non-numeric age is sent as 0 and a larger one is capped at 127.
     * Passing input is saved before the loading state starts, and the first-start tracking works
     * as in performLogin.
     */
    void submitRegistrationPage2(final View button) {
        long pageTime = System.currentTimeMillis() - pageStartTime;
        if (pageTime > 0 && pageTime < regTimeLimit) {
            KApplication.getEventTracker().trackEvent("NewUser",
                    "RegPage2Continue", "", pageTime, false);
        }

        TextView email = findViewById(R.id.et_email);
        TextView nicknameField = findViewById(R.id.et_username);
        TextView passwordField = findViewById(R.id.et_password);
        TextView ageField = findViewById(R.id.et_username_age);
        String age = ageField.getText().toString();

        int genderId = getSelectedGenderId();
        Gender gender = getGenderFromId(genderId);
        RegistrationValidation validation = new RegistrationValidation();

        String nick = nicknameField.getText().toString();
        String password = passwordField.getText().toString();
        String regMail = email.getText().toString();
        int intAge = 0;
        if ("".equals(age) || !isNumeric(age)) {
            // no error here, an invalid age is sent as 0
            intAge = 0;
        } else {
            intAge = Integer.valueOf(age);
            if (intAge > 127) {
                intAge = 127;
            }
        }
        if (password.length() == 0) {
            validation.passwordError = PasswordError.PW_INVALID;
        }
        if (regMail.length() == 0) {
            validation.emailError = EmailError.EMAIL_INVALID;
        }
        if (validation.isValid()) {
            SharedPreferences settings = getSharedPreferences("firstStart", MODE_PRIVATE);
            if (!settings.getBoolean("NotFirstStart", false)) {
                Analytics.getInstance().track("K3", "android.reactregistrationcontrol", 1);
                FirebaseCrashlytics.getInstance().setCustomKey("signUp", "ReactRegistrationControl");
            }
            settings.edit().putBoolean("NotFirstStart", true).apply();

            loginData.setNickname(nick);
            loginData.setPassword(password);
            loginData.setEmail(regMail);
            loginData.setGender(gender);
            loginData.setAge(intAge);
            loginData.setLoginActive(false);
            loginData.setLoginCancelled(false);
            loginData.setRegistrationDuration(System.currentTimeMillis() - pageStartTime);
            loginData.setRegistering(true);

            loginData.save(getApplicationContext());
            startLoadingState(button);

            FirebaseCrashlytics.getInstance().setCustomKey("signUp", "NormalRegistration");
        } else {
            showValidationErrors(validation);
        }

    }

    /**
     * Exactly the six types that processReceived branches on.
     */
    @Override
    public Collection<String> getReceiveWishes() {
        return Arrays.asList("NvbEFC", "CLXSM", "P9gIAA", "1Wx=t", "P2C+eA", "fVlqGA");
    }

    /**
     * Ids other than the two radio ids, including -1, give Gender.unknown.
     */
    public Gender getGenderFromId(int genderId) {
        Gender gender = Gender.unknown;
        if (genderId == R.id.reg_choose_gender_female) {
            gender = Gender.female;
        } else if (genderId == R.id.reg_choose_gender_male) {
            gender = Gender.male;
        }
        return gender;
    }

    /**
     * Accepts what Integer.parseInt accepts: "+5" and "-5" pass, while " 5", "" and values outside
     * the int range fail.
     */
    public boolean isNumeric(String s) {
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Called after login failures and timeouts; on other pages the Facebook session is kept for
     * the registration flow.
     */
    public void resetFacebookOnLoginPage() {
        if (currentPage == PageState.LOGIN_PAGE) {
            logOutFacebook();
        }
    }

    /**
     * Uses keepSpinning true, so a timeout while the spinner is still shown brings the timeout
     * toast.
     */
    public void startLoadingState(View button) {
        startLoadingState(button, true);
    }

    /**
     * Keeps the nickname, unlike resetRegistrationForm, so returning to page 1 restarts the timing
     * without losing it.
     */
    public void resetRegistrationStartTime() {
        loginData.setPassword("");
        pageStartTime = System.currentTimeMillis();
        loginData.setRegistrationDuration(0L);
        loginData.setEmail("");

    }

    /**
     * Compares with currentPage, which stays old until a posted switch has run, so two calls in a
     * row can both go through. All view work of the switch is done by the posted
     * PageSwitchRunnable.
     */
    public void changePage(PageState toPage) {
        if (toPage == currentPage) {
            return; // nothing changes
        }
        // Moving below the earliest page lowers it. For example, starting on page 1 (earliest 1)
        // and going to login makes login the earliest, so back from page 1 later leads to login.
        if (toPage.ordinal() < earliestPage.ordinal()) {
            earliestPage = toPage;
        }
        final View loadingView = findViewById(R.id.loading_spinner);
        // Buttons of both pages are looked up now, because the runnable disables the old one and
        // enables the target after currentPage has changed.
        final Button oldButton = ((Button) findViewById(pageButtonIds[currentPage.ordinal()]));
        final Button nextButton = ((Button) findViewById(pageButtonIds[toPage.ordinal()]));
        final TextView nicknameReg = (TextView) findViewById(R.id.et_username);
        final TextView ageReg = (TextView) findViewById(R.id.et_username_age);

        // Direction comes from the ordinal order. outAnimation is later started on the new page
        // and inAnimation on the old one, so going to a lower page uses translate_in_rightside for
        // the new page and translate_out_rightside for the old.
        Animation outAnimation = AnimationUtils.loadAnimation(this, toPage.ordinal() < currentPage.ordinal() ? R.anim.translate_in_rightside : R.anim.translate_in_leftside);
        Animation inAnimation = AnimationUtils.loadAnimation(this, toPage.ordinal() > currentPage.ordinal() ? R.anim.translate_out_leftside : R.anim.translate_out_rightside);
        final PageState previousPage = currentPage;

        final View registrationPage = findViewById(R.id.reg_page);
        final View loginPage = findViewById(R.id.login_page);

        final TextView forumLink = (TextView) findViewById(R.id.forumOnRegistrationPage);


        // Going to login from any registration page swaps the mode links; leaving the Facebook
        // page also logs out of Facebook.
        if (currentPage != PageState.LOGIN_PAGE && toPage == PageState.LOGIN_PAGE) {
            animatePageSwap(loginPage, registrationPage);
            loginPage.setClickable(false);

            if (currentPage == PageState.REGISTER_WITH_FACEBOOK) {
                logOutFacebook();
            }
        }
        // Only a move from login to page 1 restarts the registration timing and tracks a start; a
        // move from the last page back to page 1 keeps it.
        if (currentPage == PageState.LOGIN_PAGE && toPage == PageState.REGISTER_FIRST_PAGE) {
            animatePageSwap(registrationPage, loginPage);
            registrationPage.setClickable(false);
            resetRegistrationStartTime();
            KApplication.getEventTracker().trackEvent("NewUser", "RegStart",
                    "MoveFromLoginPageToRegistrationPage ", 1L, false);
        }

        // Entering the Facebook page clears the whole form in the session, including the nickname,
        // and tracks a registration start.
        if (toPage == PageState.REGISTER_WITH_FACEBOOK) {
            animatePageSwap(registrationPage, loginPage);
            registrationPage.setClickable(false);
            resetRegistrationForm();
            KApplication.getEventTracker().trackEvent("NewUser", "RegStart",
                    "MoveFromLoginPageToRegistrationPage ", 1L, false);
        }

        // When switching between login and registration, the error label of the page being left is
        // hidden and its height recomputed.
        if ((currentPage == PageState.LOGIN_PAGE && toPage == PageState.REGISTER_FIRST_PAGE)
                || ((currentPage == PageState.REGISTER_FIRST_PAGE || currentPage == PageState.REGISTER_LAST_PAGE || currentPage == PageState.REGISTER_WITH_FACEBOOK)
                && toPage == PageState.LOGIN_PAGE)) {

            TextView label = (TextView) findViewById(pageErrorIds[currentPage.ordinal()]);
            label.setVisibility(View.GONE);
            adjustLayoutHeight(currentPage);
        }

        getMainHandler().post(new PageSwitchRunnable(this, toPage, forumLink, loadingView, oldButton, nextButton,
                nicknameReg, ageReg, outAnimation, inAnimation, previousPage));
    }

    /**
     * Visible only on the login page or registration page 1, with no Facebook login running and no
     * keyboard shown; a disabled Facebook login keeps it unchanged.
     */
    public void updateFacebookButtonVisibility() {
        if ((currentPage != PageState.LOGIN_PAGE && currentPage != PageState.REGISTER_FIRST_PAGE)
                || facebookLoginInProgress || keyboardShown) {
            setFacebookButtonVisible(false);
        } else {
            setFacebookButtonVisible(true);
        }
    }

    /**
     * While the keyboard has hidden views, back keeps its default behaviour. Otherwise the
     * Facebook page returns to login, and other pages step back one ordinal while above
     * earliestPage. For example, the last page (2) with earliest login (0) goes to page 1, and at
     * the earliest page the default behaviour applies.
     */
    @Override
    public void onBackPressed() {
        if (!viewsHiddenForKeyboard) {
            if (currentPage == PageState.REGISTER_WITH_FACEBOOK) {
                // leaving the Facebook registration goes back to the login page
                KApplication.getEventTracker().trackEvent("NewUser", "RegWithFacebookFailed", "back pressed", 1L,
                        false);
                navigateToPage(PageState.LOGIN_PAGE);
                return;
            }
            if (currentPage.ordinal() > earliestPage.ordinal()) {
                navigateToPage(PageState.values()[currentPage.ordinal() - 1]);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected boolean shouldShowOptionsMenu() {
        return false;
    }

    /**
     * Each constant carries a fixed protocol string returned by getProtocolEnumType for
     * CollectionUtils.fromProtocol. STATUS_OK uses the same string in all five error enums and is
     * the default in RegistrationValidation.
     */
    public enum EmailError implements CollectionUtils.ProtocolEnum {
        STATUS_OK("oSFLU"),
        EMAIL_BLOCKED("dpGK1A"),
        EMAIL_INVALID("e2dW+A"),
        EMAIL_TOO_LONG("cIybyB");

        private final String protocolName;

        EmailError(String protocolName) {
            this.protocolName = protocolName;
        }

        @Override
        public String getProtocolEnumType() {
            return protocolName;
        }
    }

    public enum PasswordError implements CollectionUtils.ProtocolEnum {
        STATUS_OK("oSFLU"),
        PW_INVALID("9b648A"),
        PW_TOO_SHORT("e?QaX"),
        PW_TOO_LONG("f1dbBC");

        private final String protocolName;

        PasswordError(String protocolName) {
            this.protocolName = protocolName;
        }

        @Override
        public String getProtocolEnumType() {
            return protocolName;
        }
    }

    public enum AgeError implements CollectionUtils.ProtocolEnum {
        STATUS_OK("oSFLU"),
        AGE_TOO_LOW("eLt_8"),
        AGE_TOO_HIGH("SxQf3B"),
        AGE_NO_NUMBER("n2nuS");

        private final String protocolName;

        AgeError(String protocolName) {
            this.protocolName = protocolName;
        }

        @Override
        public String getProtocolEnumType() {
            return protocolName;
        }
    }

    public enum GenderError implements CollectionUtils.ProtocolEnum {
        STATUS_OK("oSFLU"),
        GENDER_UNKNOWN("RyRzyB");

        private final String protocolName;

        GenderError(String protocolName) {
            this.protocolName = protocolName;
        }

        @Override
        public String getProtocolEnumType() {
            return protocolName;
        }
    }

    public enum NicknameError implements CollectionUtils.ProtocolEnum {
        STATUS_OK("oSFLU"),
        NICK_EXISTS("PB1U="),
        NICK_INVALID("AsPbaA"),
        NICK_FILTERED("SsFeVA"),
        NICK_INVALID_FIRSTCHAR("1NeK5A"),
        NICK_TOOMUCH_CAPITALS("jRTaJ"),
        NICK_TOO_LONG("LNUWn"),
        NICK_FORBIDDEN_CHARS("XOgdR");

        private final String protocolName;

        NicknameError(String protocolName) {
            this.protocolName = protocolName;
        }

        @Override
        public String getProtocolEnumType() {
            return protocolName;
        }
    }

    /**
     * The order is relied on everywhere: ordinals index pageViews, pageButtonIds and pageErrorIds,
     * pick the animation direction, drive back navigation and travel in the "Page" extra.
     */
    enum PageState {
        LOGIN_PAGE, REGISTER_FIRST_PAGE, REGISTER_LAST_PAGE, REGISTER_WITH_FACEBOOK
    }

    /**
     * Ordinals index fieldValid and fieldViewIds in showValidationErrors. Gender is last, so it
     * falls outside the four-entry id array and is never coloured.
     */
    private enum FormField {
        FIELD_NICKNAME, FIELD_PASSWORD, FIELD_EMAIL, FIELD_AGE, FIELD_GENDER
    }

    /**
     * Keeps listening after the first layout, but acts only while its page is still INVISIBLE,
     * which is the start state set at the end of onCreate.
     */
    private class PageViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        View pageView;
        PageState page;

        PageViewLayoutListener(View pageView, PageState pageState) {
            this.pageView = pageView;
            this.page = pageState;
        }

        @Override
        public void onGlobalLayout() {
            if (pageView.getVisibility() == View.INVISIBLE) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        pageViews[page.ordinal()]
                                .setVisibility(currentPage.ordinal() == page.ordinal() ? View.VISIBLE : View.GONE);
                    }
                });

            }
        }
    }

    private class NicknameFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // load the profile image of the entered nickname when the field gets the focus
            if (hasFocus)
                loadProfileImage();
        }
    }

    private class ShowRegisterPageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            changePage(PageState.REGISTER_FIRST_PAGE);
        }
    }

    private class ShowLoginPageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            changePage(PageState.LOGIN_PAGE);
        }
    }

    /**
     * Lists only the allowed servers. The local server opens the address dialog, the current
     * server changes nothing, and any other server is selected; the dialog is shown through a
     * main-looper post.
     */
    private class ServerPickerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder serverChoiceDialog = DialogUtils.createBuilder(ActivityLoginAndRegister.this);
            serverChoiceDialog.setTitle(R.string.choose_your_server);
            final ServerId[] servers = ServerList.getAllowedServers();

            serverChoiceDialog.setItems(ServerList.getServerNames(getApplicationContext(), servers), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (servers[which] == ServerId.LOCALSERVER) {
                        ActivityLoginAndRegister.showLocalServerDialog();
                    } else if (servers[which] != ServerConfig.getCurrent().getId()) {
                        ServerConfig.setServer(servers[which]);
                    }
                }
            });

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    serverChoiceDialog.create().show();
                }
            });
        }
    }

    /**
     * Opens the privacy address of the current server in a viewing app; without an address the tap
     * does nothing.
     */
    private class PrivacyUrlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String url = ServerConfig.getCurrent().getPrivacyUrl();
            if (url != null) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        }
    }

    private class LegalInfoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent legalInfoIntent = new Intent(v.getContext(), ActivityLegalInfo.class);
            startActivity(legalInfoIntent);
        }
    }

    private class RegisterPage1ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            submitRegistrationPage1(v);
        }
    }

    private class RegisterPage2ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            submitRegistrationPage2(v);
        }
    }

    private class FacebookRegisterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            submitFacebookRegistration(v);
        }
    }

    private class LoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            submitLogin(v);

        }
    }

    /**
     * Resets the error colors of the watched field as soon as its text changes.
     */
    public class ErrorColorResetWatcher implements TextWatcher {
        private View watchedView;

        ErrorColorResetWatcher(View watchedView) {
            this.watchedView = watchedView;
        }

        /**
         * The same black text and grey hint that showValidationErrors gives valid fields.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ((TextView) watchedView).setTextColor(Color.parseColor("#ff000000"));
            ((TextView) watchedView).setHintTextColor(Color.parseColor("#ffa0a0a0"));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public class MaleChoiceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            selectGenderRadio(R.id.reg_choose_gender_male);
        }
    }

    public class FemaleChoiceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            selectGenderRadio(R.id.reg_choose_gender_female);
        }
    }

    private class ForumUrlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String url = ServerConfig.getCurrent().getForumUrl();
            if (url != null) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        }
    }

    // re-enables the button and hides the spinner, unless a newer request has started since
    private static class LoadingTimeoutRunnable implements Runnable {
        public volatile boolean active = true;
        private final Button button;
        private final View progressView;
        private ActivityLoginAndRegister activity;
        private long requestId;
        private boolean showErrorOnFail;

        public LoadingTimeoutRunnable(ActivityLoginAndRegister activity, Button button, View progressView) {
            this.activity = activity;
            this.button = button;
            this.progressView = progressView;
            this.showErrorOnFail = false;
            // The id is the counter after the increment, so only the most recently created
            // runnable matches requestCounter.
            this.requestId = ++activity.requestCounter;
        }

        public LoadingTimeoutRunnable(ActivityLoginAndRegister activity, Button button, View progressView,
                boolean showErrorOnFail) {
            this.activity = activity;
            this.button = button;
            this.progressView = progressView;
            this.showErrorOnFail = showErrorOnFail;
            this.requestId = ++activity.requestCounter;
        }

        @Override
        public void run() {
            // The button is always re-enabled. The spinner is hidden only when it is visible and
            // no newer runnable exists, and only then does showErrorOnFail bring the toast and the
            // Facebook reset.
            if (active) {
                button.setEnabled(true);
                if (progressView.getVisibility() == View.VISIBLE && activity.requestCounter == requestId) {
                    progressView.setVisibility(View.INVISIBLE);
                    if (showErrorOnFail) {
                        ToastHelper.showToast(activity, activity.getString(R.string.error_request_timeout),
                                Toast.LENGTH_LONG, Gravity.CENTER);
                        activity.resetFacebookOnLoginPage();
                    }
                }
            }
        }
    }

    /**
     * Registers itself on construction, so creating a new instance is enough to listen; unregister
     * removes it again.
     */
    private class ServerListenerImpl implements ServerListenerHub.ServerEventListener {

        public ServerListenerImpl() {
            // listen on server changes
            ServerConfig.addListener(this);
        }

        /**
         * On the main looper it shows the new server's logo, fills in the session nickname, clears
         * the password, stores the server ordinal for onCreate and reloads the profile picture.
         */
        @Override
        public void onServerChanged() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    // fill in the nickname stored for this server
                    ((ImageView) findViewById(R.id.app_logo))
                            .setImageResource(ServerConfig.getCurrent().getIconResource());
                    loginData = LoginSession.getInstance();
                    ((EditText) findViewById(R.id.et_username_login)).setText(loginData.getNick());
                    ((EditText) findViewById(R.id.et_password_login)).setText("");

                    // remember server
                    Context context = getApplicationContext();
                    SharedPreferences prefs = context.getSharedPreferences("ServerChoice",
                            Context.MODE_PRIVATE);
                    prefs.edit().putInt("Server", ServerConfig.getCurrent().getId().ordinal())
                            .apply();
                    loadProfileImage();
                }
            });
        }

        @Override
        public void onServerListLoaded() {
        }

        public void unregister() {
            ServerConfig.removeListener(this);
        }

    }

    /**
     * All five results start as STATUS_OK. Local checks set only the fields they test, while
     * server replies set all five, and isValid is true only when every field is STATUS_OK.
     */
    private class RegistrationValidation {
        public NicknameError nickError = NicknameError.STATUS_OK;
        public EmailError emailError = EmailError.STATUS_OK;
        public PasswordError passwordError = PasswordError.STATUS_OK;
        public GenderError genderError = GenderError.STATUS_OK;
        public AgeError ageError = AgeError.STATUS_OK;

        RegistrationValidation() {
        }

        boolean isValid() {
            return nickError == NicknameError.STATUS_OK && emailError == EmailError.STATUS_OK
                    && passwordError == PasswordError.STATUS_OK && genderError == GenderError.STATUS_OK
                    && ageError == AgeError.STATUS_OK;
        }

    }
}
