package com.lanvenor.android.activities.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.data.Gender;

import java.util.UUID;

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
	private String uid;
	private int age;
	private Gender gender = Gender.unknown;
	/**
	 * Set only by the classic registration pages (empty until typed); null for a registration
	 * that collects no email.
	 */
	private String email;
	private String[] nicknames = new String[0];
	private String greeting = "";
	private boolean loginCancelled;
	private boolean registering;
	private long registrationDuration;
	private String facebookToken;
	private boolean facebookRegistration;
	/**
	 * The user's status (rank) on the server; 0, the lowest, until it is known.
	 */
	private int status;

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
		age = prefs.getInt("Age", 0);
		gender = Gender.valueOf(prefs.getString("Gender", Gender.unknown.name()));
		uid = prefs.getString("UID", null);
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			prefs.edit().putString("UID", uid).apply();
		}
	}

	public synchronized void save(Context context) {
		context.getSharedPreferences("LoginSession", Context.MODE_PRIVATE).edit()
				.putString("Nick", nick)
				.putString("Password", passwordSaved ? password : "")
				.putBoolean("LoginActive", loginActive)
				.putBoolean("AutoLogin", autoLogin)
				.putBoolean("PasswordSaved", passwordSaved)
				.putInt("Age", age)
				.putString("Gender", gender.name())
				.apply();
	}

	/**
	 * Asks the connection to send the request this session now holds; until it is connected, it
	 * sends it once it is.
	 */
	private void requestSend() {
		final ConnectionClient connection = KApplication.getInstance().getConnectionManager();
		if (connection != null) {
			KApplication.runOnWorker(new Runnable() {
				@Override
				public void run() {
					connection.login();
				}
			});
		}
	}

	/**
	 * The id of this installation, made once and kept.
	 */
	public String getUid() {
		return uid;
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

	/**
	 * True when the session holds a login the app can make on its own: nick and password are
	 * stored and auto-login is on (what Startup requires for an auto-login).
	 */
	public boolean isLoginValid() {
		return !"".equals(nick) && !"".equals(password) && autoLogin && passwordSaved;
	}

	public int getStatus() {
		return status;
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

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender == null ? Gender.unknown : gender;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * The nick list of the login reply.
	 */
	public void setNicknames(String[] nicknames) {
		this.nicknames = nicknames;
	}

	/**
	 * The greeting of the login reply.
	 */
	public void setGreeting(String greeting) {
		this.greeting = greeting;
	}

	public void setLoginCancelled(boolean loginCancelled) {
		this.loginCancelled = loginCancelled;
	}

	public boolean isRegistering() {
		return registering;
	}

	/**
	 * Marks that this session asks for a registration with its data. Set true, the registration
	 * goes out (once: the connection clears the mark when it sends it).
	 */
	public void setRegistering(boolean registering) {
		this.registering = registering;
		if (registering) {
			requestSend();
		}
	}

	/**
	 * Time the user spent on the registration form, in ms.
	 */
	public void setRegistrationDuration(long registrationDuration) {
		this.registrationDuration = registrationDuration;
	}

	public String getFacebookToken() {
		return facebookToken;
	}

	/**
	 * A Facebook access token to log in (or, with a registration, to register) with; null drops
	 * it. A new token goes out at once.
	 */
	public void setFacebookToken(String facebookToken) {
		this.facebookToken = facebookToken;
		if (facebookToken != null) {
			requestSend();
		}
	}

	/**
	 * Marks that the Facebook login found no account, so the next registration is one for the
	 * Facebook account.
	 */
	public void setFacebookRegistration(boolean facebookRegistration) {
		this.facebookRegistration = facebookRegistration;
	}

	public boolean isFacebookRegistration() {
		return facebookRegistration;
	}
}
