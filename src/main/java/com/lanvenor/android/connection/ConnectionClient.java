package com.lanvenor.android.connection;

import android.os.Handler;
import android.os.Looper;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.connection.ServerEnvironment.ServerConfig;
import com.lanvenor.android.connection.ServerEnvironment.ServerListenerHub;
import com.lanvenor.android.data.Gender;
import com.lanvenor.android.util.MessageReceiver;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One TCP connection to the current server. Each frame on the socket is a 4-byte length followed
 * by one encoded ProtocolMessage. A reader thread receives; every message and state change is
 * handed to the registered handlers and listeners on the main thread, each message only to those
 * whose receive wishes list its type. Once connected it sends the login that LoginSession asks for.
 */
public class ConnectionClient implements ConnectionService, ServiceCommunication, ServerListenerHub.ServerEventListener {

	/**
	 * Login request: nickname and password.
	 */
	public static final String LOGIN = "aU7hLB";
	public static final String KEY_NICK = "S9+PpB";
	public static final String KEY_PASSWORD = "5ppMIB";
	/**
	 * Registration request: nickname and password, and with the classic pages also email, age
	 * and gender (Gender.KEY).
	 */
	public static final String REGISTER = "rE4g!B";
	public static final String KEY_EMAIL = "eM7lqA";
	public static final String KEY_AGE = "FI1zjA";
	/**
	 * Facebook login request: the access token; to register the Facebook account also nickname
	 * and age.
	 */
	public static final String FACEBOOK_LOGIN = "fBk2=A";
	public static final String KEY_FACEBOOK_TOKEN = "tO9kfB";
	/**
	 * The server's login and registration answers.
	 */
	public static final String LOGIN_OK = "CLXSM", LOGIN_FAILED = "P9gIAA", REGISTRATION_OK = "1Wx=t",
			REGISTRATION_FAILED = "P2C+eA";

	private final List<MessageReceiver> handlers = new CopyOnWriteArrayList<>();
	private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
	private Handler mainHandler;
	private volatile ConnectionState state = ConnectionState.NOT_RUNNING;
	private Socket socket;
	private DataOutputStream out;

	public ConnectionClient(KApplication app) {
		ServerConfig.addListener(this);
	}

	private synchronized Handler main() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	@Override
	public ConnectionState getState() {
		return state;
	}

	public boolean isConnected() {
		return state.ordinal() >= ConnectionState.CONNECTED.ordinal();
	}

	public boolean isLoggedIn() {
		return state == ConnectionState.LOGGED_IN;
	}

	public ProtocolMessage createMessage(String type) {
		return new ProtocolMessage(type);
	}

	public void addHandler(MessageReceiver handler) {
		handlers.add(handler);
	}

	public void removeHandler(MessageReceiver handler) {
		handlers.remove(handler);
	}

	/**
	 * Registers a listener for messages and state changes. One added while connected hears
	 * connectionServiceAvailable at once.
	 */
	public void addListener(final ConnectionListener listener) {
		if (listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
		if (isConnected()) {
			main().post(new Runnable() {
				@Override
				public void run() {
					if (listeners.contains(listener)) {
						listener.connectionServiceAvailable();
					}
				}
			});
		}
	}

	public void removeListener(ConnectionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Opens the connection to the current server on a new thread, unless one is open or opening.
	 */
	public synchronized void connect() {
		if (state.ordinal() >= ConnectionState.CONNECTING.ordinal()) {
			// already open: a login asked for meanwhile goes out now
			if (state == ConnectionState.CONNECTED) {
				login();
			}
			return;
		}
		state = ConnectionState.CONNECTING;
		final ServerConfig server = ServerConfig.getCurrent();
		final Socket s = new Socket();
		socket = s;
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				read(s, server);
			}
		}, "ConnectionClient");
		reader.setDaemon(true);
		reader.start();
	}

	public synchronized void disconnect() {
		state = ConnectionState.NOT_RUNNING;
		closeSocket();
	}

	private synchronized void closeSocket() {
		out = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
			socket = null;
		}
	}

	/**
	 * Gives up a login in progress: the session stops asking for one.
	 */
	public void abortLogin() {
		LoginSession.getInstance().setLoginActive(false);
		if (state == ConnectionState.LOGGING_IN) {
			state = ConnectionState.CONNECTED;
		}
	}

	/**
	 * Sends message if connected; otherwise it is dropped. Returns whether it went out.
	 */
	public boolean send(ProtocolMessage message) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			message.write(new DataOutputStream(bytes));
			synchronized (this) {
				if (out == null) {
					return false;
				}
				out.writeInt(bytes.size());
				bytes.writeTo(out);
				out.flush();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Sends what the session asks for, while connected and not yet logging in: a registration
	 * (with a Facebook token: the Facebook account's), else a login with a new Facebook token, else
	 * the login request when the session has an active login.
	 */
	public synchronized void login() {
		if (state != ConnectionState.CONNECTED) {
			return;
		}
		LoginSession session = LoginSession.getInstance();
		ProtocolMessage login;
		if (session.isRegistering()) {
			if (session.isFacebookRegistration() && session.getFacebookToken() != null) {
				login = createMessage(FACEBOOK_LOGIN);
				login.putString(KEY_FACEBOOK_TOKEN, session.getFacebookToken());
				login.putString(KEY_NICK, session.getNick());
				login.putInt(KEY_AGE, session.getAge());
			} else {
				login = createMessage(REGISTER);
				login.putString(KEY_NICK, session.getNick());
				login.putString(KEY_PASSWORD, session.getPassword());
				// only the classic pages collect these (email empty until typed)
				if (session.getEmail() != null) {
					login.putString(KEY_EMAIL, session.getEmail());
					login.putInt(KEY_AGE, session.getAge());
					login.putEnum(Gender.KEY, session.getGender().getProtocolEnumType());
				}
			}
		} else if (session.getFacebookToken() != null && !session.isLoginActive()) {
			login = createMessage(FACEBOOK_LOGIN);
			login.putString(KEY_FACEBOOK_TOKEN, session.getFacebookToken());
		} else {
			if (!session.isLoginActive() || "".equals(session.getNick())) {
				return;
			}
			login = createMessage(LOGIN);
			login.putString(KEY_NICK, session.getNick());
			login.putString(KEY_PASSWORD, session.getPassword());
		}
		if (send(login)) {
			state = ConnectionState.LOGGING_IN;
			session.setRegistering(false);
		}
	}

	private void read(Socket s, ServerConfig server) {
		DataInputStream in;
		try {
			s.connect(new InetSocketAddress(server.getHost(), server.getPort()), 10000);
			in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			synchronized (this) {
				if (socket != s) {
					s.close();
					return;
				}
				out = new DataOutputStream(s.getOutputStream());
				state = ConnectionState.CONNECTED;
			}
		} catch (IOException e) {
			failed(s, e instanceof UnknownHostException ? ConnectionState.NO_INTERNET : ConnectionState.OFFLINE);
			return;
		}
		notifyState(ConnectionState.CONNECTED);
		login();
		try {
			while (true) {
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				final ProtocolMessage message = ProtocolMessage.read(new DataInputStream(new ByteArrayInputStream(frame)));
				main().post(new Runnable() {
					@Override
					public void run() {
						dispatch(message);
					}
				});
			}
		} catch (IOException e) {
			failed(s, ConnectionState.OFFLINE);
		}
	}

	private void failed(Socket s, ConnectionState newState) {
		synchronized (this) {
			if (socket != s) {
				return;
			}
			closeSocket();
			state = newState;
		}
		notifyState(newState);
	}

	private void notifyState(final ConnectionState newState) {
		main().post(new Runnable() {
			@Override
			public void run() {
				for (ConnectionListener listener : listeners) {
					switch (newState) {
						case CONNECTED:
							listener.connectionConnected();
							listener.connectionServiceAvailable();
							break;
						case LOGGED_IN:
							listener.connectionLoggedIn();
							break;
						case NO_INTERNET:
							listener.connectionNoInternet();
							break;
						default:
							listener.connectionOffline();
					}
				}
			}
		});
	}

	/**
	 * Runs on the main thread: login replies move the state, then the message reaches each
	 * receiver that wishes its type, those that process after others last.
	 */
	void dispatch(ProtocolMessage message) {
		if (message.isType(LOGIN_OK) || message.isType(REGISTRATION_OK)) {
			state = ConnectionState.LOGGED_IN;
			notifyState(ConnectionState.LOGGED_IN);
		} else if ((message.isType(LOGIN_FAILED) || message.isType(REGISTRATION_FAILED)) && isConnected()) {
			state = ConnectionState.CONNECTED;
		}
		List<MessageReceiver> receivers = new ArrayList<>();
		List<MessageReceiver> later = new ArrayList<>();
		for (List<? extends MessageReceiver> group : List.of(handlers, listeners)) {
			for (MessageReceiver receiver : group) {
				if (receiver.getReceiveWishes().contains(message.getType())) {
					(receiver.processAfterOthers() ? later : receivers).add(receiver);
				}
			}
		}
		receivers.addAll(later);
		for (MessageReceiver receiver : receivers) {
			receiver.processReceived(message);
			if (receiver.removeMe()) {
				handlers.remove(receiver);
				listeners.remove(receiver);
			}
		}
	}

	/**
	 * A new current server: an open connection moves to it.
	 */
	@Override
	public void onServerChanged() {
		boolean wasRunning;
		synchronized (this) {
			wasRunning = state != ConnectionState.NOT_RUNNING;
			disconnect();
		}
		if (wasRunning) {
			connect();
		}
	}

	@Override
	public void onServerListLoaded() {
	}
}
