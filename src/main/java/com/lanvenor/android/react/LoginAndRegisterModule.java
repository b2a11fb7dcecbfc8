/*
 * Exposes login, registration and server choice to JavaScript. getConstants reports the
 * first-start state, the allowed server names, the active server and the stored session identity.
 * login clears earlier server, init and chat state and records first-start analytics only while
 * the shared "NotFirstStart" flag is unset. It then stores the credentials in the shared
 * LoginSession, sets the ad flags for login or registration, and starts the connection. The
 * promise is parked on the current React login activity, where a delayed check fails it if the
 * connection has not reached the login state.
 */
package com.lanvenor.android.react;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.Startup;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.login.ActivityLoginAndRegister;
import com.lanvenor.android.activities.login.ActivityLoginAndRegisterReact;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.chat.helper.ChatHelper;
import com.lanvenor.android.analytics.Analytics;
import com.lanvenor.android.connection.ConnectionService;
import com.lanvenor.android.connection.ServerEnvironment.ServerConfig;
import com.lanvenor.android.connection.ServerEnvironment.ServerList;
import com.lanvenor.android.connection.ServerEnvironment.ServerId;
import com.lanvenor.android.data.AppInitializer;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class LoginAndRegisterModule extends ReactContextBaseJavaModule {

	public LoginAndRegisterModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@Override
	public String getName() {
		return "LoginAndRegister";
	}

	@ReactMethod
	public void changeServer(String serverName) {
		// Only names in the allowed list are matched; an unknown name leaves the loop without
		// changing anything.
		for (ServerId server : ServerList.getAllowedServers()) {
			if (server.getName().equals(serverName)) {
				// The local server entry opens a dialog instead of being set through ServerConfig
				// here.
				if (server == ServerId.LOCALSERVER) {
					ActivityLoginAndRegister.showLocalServerDialog();
				} else {
					ServerConfig.setServer(server);
				}
				// Stops at the first match, so if two entries share a name only the earlier one is
				// acted on.
				return;
			}
		}
	}

	@Override
	public @Nullable Map<String, Object> getConstants() {
		Map<String, Object> constants = new HashMap<>();
		constants.put("IS_FIRST_START", Startup.isFirstStart());
		ServerId[] servers = ServerList.getAllowedServers();
		// The names keep the order of the allowed list, so JavaScript sees them in the same order
		// as getAllowedServers.
		String[] serverStrings = new String[servers.length];
		for (int i = 0; i < servers.length; i++) {
			serverStrings[i] = servers[i].getName();
		}
		constants.put("AllowedServers", serverStrings);
		constants.put("ActiveServer", ServerConfig.getCurrent().getId().getName());
		constants.put("UID", LoginSession.getInstance().getUid());
		constants.put("LastLoggedInNick", LoginSession.getInstance().getNick());
		return constants;
	}

	@ReactMethod
	public void login(String nick, String pass, boolean register, Promise promise) {
		// The promise is only stored when the foreground activity is the React login screen.
		// Otherwise nothing keeps it, and neither this method nor the timeout below settles it.
		Activity currentActivity = KApplication.getInstance().getCurrentActivity();
		if (currentActivity instanceof ActivityLoginAndRegisterReact) {
			((ActivityLoginAndRegisterReact) currentActivity).loginPromise = promise;
		}

		// Clears state left over from any earlier session before the new credentials are stored.
		ServerConfig.reset();
		AppInitializer.reset();
		ChatHelper.reset();
		// analytics
		final String analyticsString = register ? "android.reactregistrationtest" : "android.reactlogintest";
		SharedPreferences prefs = KApplication.getInstance().getSharedPreferences("firstStart", Context.MODE_PRIVATE);
		// The flag is written as true right below, so the analytics event and crash key are
		// recorded only while it is still unset, normally on the first attempt of an install.
		if (!prefs.getBoolean("NotFirstStart", false)) {
			Analytics.getInstance().track("K3", analyticsString, 1);
			if (register)
				FirebaseCrashlytics.getInstance().setCustomKey("signUp", "ReactRegistrationTest");
			else
				FirebaseCrashlytics.getInstance().setCustomKey("login", "ReactLoginTest");
		}
		// Written on every call whatever the branch above did, so later calls skip the first-start
		// block.
		prefs.edit().putBoolean("NotFirstStart", true).apply();

		LoginSession session = LoginSession.getInstance();
		session.setNickname(nick);
		session.setPassword(pass);
		session.setLoginActive(true);
		session.setLoggedIn(false); // we are not logged in yet
		// like the classic pages: a registration goes out instead of the login
		session.setRegistering(register);
		// The session is persisted before connect() is called further down, so the stored
		// nickname, password and registering flag are already in place when the connection starts.
		session.save(KApplication.getInstance());

		// Registration reports gender and age from the session, starts the badge manager, clears
		// the session state, and both disables and suspends ads. A plain login only lifts the
		// suspension.
		if (register) {
			ActivityLoginAndRegister.updateGenderStatistics(LoginSession.getInstance().getGender());
			ActivityLoginAndRegister.reportAge(LoginSession.getInstance().getAge());
			KApplication.getBadgeManager().start();
			KApplication.getSessionState().clear();
			BaseActivity.adsDisabled = true;
			BaseActivity.adsSuspended = true;
		} else {
			BaseActivity.adsSuspended = false;
		}

		KApplication.getInstance().getConnectionManager().connect();
		// resolve the pending login with an error if the connection has not reached the login state in time
		KApplication.scheduleDelayed(new Runnable(){
			@Override
			public void run() {
				// Runs 20000 ms after connect(). It compares enum positions, so any state declared
				// before LOGGING_IN counts as not reached and fails the promise. At LOGGING_IN or
				// later the promise is left for other code to settle.
				if (KApplication.getInstance().getConnectionManager().getState().ordinal() < ConnectionService.ConnectionState.LOGGING_IN.ordinal()) {
					Activity currentActivity = KApplication.getInstance().getCurrentActivity();
					if (currentActivity instanceof ActivityLoginAndRegisterReact) {
						ActivityLoginAndRegisterReact reactActivity = (ActivityLoginAndRegisterReact) currentActivity;
						// Only a promise still parked on the activity is settled. The field is
						// cleared afterward, so a later reader finds null instead of an already
						// resolved promise.
						Promise oldPromise = reactActivity.loginPromise;
						if (oldPromise != null) {
							WritableMap result = Arguments.createMap();
							result.putBoolean("success", false);

							WritableMap error = Arguments.createMap();
							error.putString("error", KApplication.getStringById(R.string.error_request_timeout));
							result.putMap("error", error);

							// The failure is delivered through resolve, not reject: a map with
							// success false and a nested error map holding the timeout text.
							oldPromise.resolve(result);
							reactActivity.loginPromise = null;
						}
					}
				}
			}
		}, 20000L);
	}
}
