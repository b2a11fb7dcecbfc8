package com.lanvenor.android.activities.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvenor.android.KApplication;

/**
 * The account the app logs in with, kept in prefs "LoginSession" across starts. The connection
 * sends the login for it once connected while a login is active.
 */
public class LoginSession {

	private static LoginSession instance;

	private String nick = "";
	private String password = "";
	private boolean loginActive;
	private boolean loggedIn;
	private boolean autoLogin = true;
	private boolean passwordSaved = true;

	public static synchronized LoginSession getInstance() {
		if (instance == null) {
			instance = new LoginSession();
			instance.load(KApplication.getInstance());
		}
		return instance;
	}

	private void load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("LoginSession", Context.MODE_PRIVATE);
		nick = prefs.getString("Nick", "");
		password = prefs.getString("Password", "");
		loginActive = prefs.getBoolean("LoginActive", false);
		autoLogin = prefs.getBoolean("AutoLogin", true);
		passwordSaved = prefs.getBoolean("PasswordSaved", true);
	}

	public synchronized void save(Context context) {
		context.getSharedPreferences("LoginSession", Context.MODE_PRIVATE).edit()
				.putString("Nick", nick)
				.putString("Password", passwordSaved ? password : "")
				.putBoolean("LoginActive", loginActive)
				.putBoolean("AutoLogin", autoLogin)
				.putBoolean("PasswordSaved", passwordSaved)
				.apply();
	}

	public String getNick() {
		return nick;
	}

	public String getLoginName() {
		return nick;
	}

	public void setNickname(String nick) {
		this.nick = nick;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * True while the user wants to be logged in: the connection then logs in on every connect.
	 */
	public boolean isLoginActive() {
		return loginActive;
	}

	public void setLoginActive(boolean loginActive) {
		this.loginActive = loginActive;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public boolean isPasswordSaved() {
		return passwordSaved;
	}
}
