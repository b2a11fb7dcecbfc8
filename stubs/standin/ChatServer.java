// Stand-in for the chat server (not the real one, which can't be had here): accounts, login,
// registration, channels and private messages; the other parts of this folder hang off it.
package standin;

import com.lanvenor.android.activities.login.ActivityLoginAndRegister.AgeError;
import com.lanvenor.android.activities.login.ActivityLoginAndRegister.EmailError;
import com.lanvenor.android.activities.login.ActivityLoginAndRegister.GenderError;
import com.lanvenor.android.activities.login.ActivityLoginAndRegister.NicknameError;
import com.lanvenor.android.activities.login.ActivityLoginAndRegister.PasswordError;
import com.lanvenor.android.activities.login.LockType;
import com.lanvenor.android.activities.login.LoginErrorType;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.connection.ServerEnvironment.ServerConfig;
import com.lanvenor.android.data.Gender;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.BufferedReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in chat server (not the real one, which can't be had here): a small plain-Java server on
 * 127.0.0.1 that speaks the app's framing (4-byte length + one ProtocolMessage) and answers from
 * its own state; start data from stubs/standin/start-data.txt (run from the project root).
 * Start: {@code main [port]} (0 picks a free port).
 */
public class ChatServer {

	/**
	 * An account on this server.
	 */
	public static class Account {
		public final String nick;
		public String password;
		public int age;
		public String gender;
		public String lock;
		public boolean online;
		public boolean away;
		public String email = "";
		/**
		 * Why the account is locked, who locked it, and until when (ms; only for "temporary").
		 */
		public List<String> lockReasons = new ArrayList<>();
		public String lockAdmin = "";
		public long lockedUntil;

		Account(String nick, String password, int age, String gender, String lock) {
			this.nick = nick;
			this.password = password;
			this.age = age;
			this.gender = gender;
			this.lock = lock;
		}
	}

	/**
	 * One connected client.
	 */
	public class Session {
		final Socket socket;
		final DataOutputStream out;
		public Account account;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		public void send(ProtocolMessage message) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				message.write(new DataOutputStream(bytes));
				synchronized (out) {
					out.writeInt(bytes.size());
					bytes.writeTo(out);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			sessions.remove(this);
			if (account != null) {
				account.online = false;
			}
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	public final Map<String, Account> accounts = new ConcurrentHashMap<>();
	/**
	 * The smiley shop: catalogue, balances, own smileys, offers, buying, registration codes.
	 */
	public final ShopPart shop = new ShopPart(this);
	/**
	 * Options, world tour, TAN requests and push tokens.
	 */
	public final OptionsPart options = new OptionsPart(this);
	/**
	 * Settings, contact lists, visitors, spotlight, album photos, FotoMeet, snap consent.
	 */
	public final ProfilePart profile = new ProfilePart(this);
	/**
	 * Quests, geo hot spots, snaps (their delivery and display time), the conversation archive.
	 */
	public final QuestPart quests = new QuestPart();
	public final HotSpotPart hotSpots = new HotSpotPart(this);
	public final SnapPart snapPart = new SnapPart(this);
	public final ArchivePart archive = new ArchivePart(this);
	/**
	 * Words no nickname may contain, and email domains no account may use (start data).
	 */
	public final List<String> filteredWords = new CopyOnWriteArrayList<>();
	public final List<String> blockedMailDomains = new CopyOnWriteArrayList<>();
	public final List<Session> sessions = new CopyOnWriteArrayList<>();
	/**
	 * Every message received, in order: what the app sent.
	 */
	public final List<ProtocolMessage> received = new CopyOnWriteArrayList<>();
	private final ServerSocket serverSocket;

	public ChatServer(int port) throws IOException {
		loadStartData();
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "ChatServer");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void close() throws IOException {
		serverSocket.close();
		http.stop();
		for (Session session : sessions) {
			session.close();
		}
	}

	private void loadStartData() throws IOException {
		try (BufferedReader reader = Files.newBufferedReader(Paths.get("stubs/standin/start-data.txt"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] f = line.split("\\|", -1);
				if (f[0].equals("user")) { // comment lines start with '#'
					Account account = new Account(f[1], f[2], Integer.parseInt(f[3]), f[4], f[5]);
					if (f.length > 6 && !f[6].isEmpty()) {
						account.lockReasons.addAll(Arrays.asList(f[6].split(";")));
					}
					if (f.length > 7 && !f[7].isEmpty()) {
						account.lockedUntil = System.currentTimeMillis() + Long.parseLong(f[7]) * 3600000L;
					}
					if (f.length > 8) {
						account.lockAdmin = f[8];
					}
					accounts.put(f[1].toLowerCase(), account);
				} else if (f[0].equals("filtered")) {
					filteredWords.add(f[1].toLowerCase());
				} else if (f[0].equals("blockedmail")) {
					blockedMailDomains.add(f[1].toLowerCase());
				} else if (f[0].equals("channel")) {
					addChannel(f);
				} else if (f[0].equals("album")) {
					addAlbum(f);
				} else if (f[0].equals("contact")) {
					contacts.computeIfAbsent(f[1].toLowerCase(), k -> new CopyOnWriteArrayList<>()).add(f[2]);
				} else if (options.startData(f)) { // contact filters, world tours, TAN blocks
				} else if (shop.startData(f)) { // smileys, own smileys, offers, balances, codes, packs
				} else if (profile.startData(f)) { // profiles, FotoMeet, album photos, lists, visits, spotlight
				} else if (quests.startData(f) || hotSpots.startData(f)) { // quests, levels, hot spots, categories
				} else if (archive.startData(f) || snapPart.startData(f)) { // past private messages, archives, snaps
				}
			}
		}
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				Session session = new Session(serverSocket.accept());
				sessions.add(session);
				Thread reader = new Thread(() -> read(session), "ChatServer-session");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void read(Session session) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(session.socket.getInputStream()));
			if (options.answerHttp(session, in)) { // a plain HTTP request (push token report)
				return;
			}
			while (true) {
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				ProtocolMessage message = ProtocolMessage.read(new DataInputStream(new ByteArrayInputStream(frame)));
				received.add(message);
				handle(session, message);
			}
		} catch (IOException e) {
			session.close();
		}
	}

	/**
	 * Answers one request from session's client.
	 */
	protected void handle(Session session, ProtocolMessage message) {
		switch (message.getType()) {
			case ConnectionClient.LOGIN:
				login(session, message);
				break;
			case ConnectionClient.REGISTER:
				register(session, message);
				break;
			case "hThFa": // the app went to the background
				if (session.account != null) {
					session.account.away = true;
				}
				break;
			case "UyV66": // the app is in front again
				if (session.account != null) {
					session.account.away = false;
				}
				break;
			case com.lanvenor.android.data.ChatMessage.SEND_PRIVATE_MESSAGE:
				sendPrivateMessage(session, message);
				break;
			case com.lanvenor.android.data.ChatMessage.REQUEST_PRIVATE_MESSAGES:
				sendStoredPrivateMessages(session, message);
				break;
			case "D?WZvA": // profile screen: the state of one user
				profile.visit(session, message);
				sendUserState(session, message);
				break;
			case "HHnCX": // profile options: block or unblock a user
				toggleBlock(session, message);
				break;
			case "Ra5cKB": // admin call: a user or photo reported
				if (session.account != null) {
					reports.add(message);
				}
				break;
			case com.lanvenor.android.chat.ChannelListManager.REQUEST_CHANNEL_LIST: // channel list screen: one tab
				sendChannelList(session, message);
				break;
			case "fgkBg": // older channel list: the channels of one type
				sendChannelsOfType(session, message);
				break;
			case "K2Z9Y": // older channel list: a channel and its sub-channels
				sendSubChannels(session, message);
				break;
			case com.lanvenor.android.chat.ChannelListManager.JOIN_CHANNEL:
				joinChannel(session, message);
				break;
			case com.lanvenor.android.chat.ChannelListManager.LEAVE_CHANNEL:
				leaveChannel(session);
				break;
			case com.lanvenor.android.chat.ChannelListManager.SEND_LINE:
				sayLine(session, message);
				break;
			case com.lanvenor.android.activities.photoalbum.PhotoRepository.REQUEST_ALBUMS: // the albums of a user
				sendAlbums(session, message);
				break;
			case com.lanvenor.android.share.ContactsFragment.REQUEST_CONTACTS: // the user's contact list
				profile.sendContacts(session);
				break;
			case com.lanvenor.android.share.upload.AlbumUploadTask.REQUEST: // a photo for an album of the user
				acceptAlbumUpload(session, message);
				break;
			case com.lanvenor.android.share.upload.SnapUploadTask.REQUEST: // a photo for users, as a snap
				acceptSnapUpload(session, message);
				break;
			case OptionsPart.GET_CONTACT_FILTER: // options: the contact filter, its saving, the password
			case OptionsPart.SAVE_CONTACT_FILTER:
			case com.lanvenor.android.activities.options.ChangePasswordDialog.CHANGE_PASSWORD:
			case com.lanvenor.android.activities.worldtour.WorldTourManager.TOUR_COMMAND: // world tour
			case OptionsPart.TAN_ANSWER: // the TAN the user entered
				options.handle(session, message);
				break;
			case com.lanvenor.android.core.UserSettings.REQUEST: // settings, visitors, spotlight, album photos, FotoMeet
			case com.lanvenor.android.visitors.VisitorsFragment.REQUEST_VISITORS:
			case com.lanvenor.android.spotlight.SpotlightFragment.REQUEST_SPOTLIGHT:
			case ProfilePart.SPOTLIGHT_SCORE:
			case ProfilePart.SPOTLIGHT_FREE:
			case com.lanvenor.android.util.PurchaseHelper.REPORT_PURCHASE:
			case com.lanvenor.android.activities.photoalbum.PhotoList.REQUEST_PHOTOS:
			case com.lanvenor.android.activities.photoalbum.PhotoList.DELETE_PHOTO:
			case ProfilePart.FOTOMEET_NEXT:
			case ProfilePart.FOTOMEET_VOTE:
			case ProfilePart.FOTOMEET_SHOW_ME:
			case ProfilePart.FOTOMEET_MATCH:
			case ProfilePart.FOTOMEET_CONTACTS:
			case ProfilePart.SNAP_CONSENT:
				profile.handle(session, message);
				break;
			case ShopPart.REQUEST_DATA: // the smiley shop
			case ShopPart.REQUEST_UPDATE:
			case ShopPart.REQUEST_INFO:
			case ShopPart.REQUEST_DETAILS:
			case ShopPart.REQUEST_REG_CODES:
			case ShopPart.STOP_UPDATES:
			case ShopPart.BUY_FOR_LANVENOR:
			case ShopPart.BUY_FOR_CURRENCY:
			case ShopPart.CHOOSE_TRADE_SMILEY:
			case ShopPart.CONFIRM_BUY:
			case ShopPart.ACTIVATE_REG_CODE:
			case ShopPart.REQUEST_PACKAGES:
				shop.handle(session, message);
				break;
			case com.lanvenor.android.activities.quests.QuestManager.REQUEST_QUESTS: // quests
			case com.lanvenor.android.activities.quests.QuestManager.QUEST_ACTION:
				quests.handle(session, message);
				break;
			case com.lanvenor.android.geohotspots.HotSpotManager.REQUEST_NEARBY: // geo hot spots
			case com.lanvenor.android.geohotspots.HotSpotManager.REQUEST_HOTSPOT:
			case com.lanvenor.android.geohotspots.HotSpotManager.PIN:
			case com.lanvenor.android.geohotspots.HotSpotManager.SUBSCRIBE:
			case com.lanvenor.android.geohotspots.HotSpotManager.CREATE:
				hotSpots.handle(session, message);
				break;
			case com.lanvenor.android.messaging.snaps.SnapManager.REQUEST_SNAP: // snaps: load, shown, expired
			case com.lanvenor.android.messaging.snaps.SnapManager.SNAP_VIEWED:
			case com.lanvenor.android.messaging.snaps.SnapManager.SNAP_EXPIRED:
				snapPart.handle(session, message);
				break;
			case com.lanvenor.android.data.AppInitializer.REQUEST_ARCHIVE_STATE: // the conversation archive
			case com.lanvenor.android.data.AppInitializer.ARCHIVE_UPDATE:
				archive.handle(session, message);
				break;
			default:
				break;
		}
	}

	/**
	 * Whether account is locked now: a temporary lock ends at its locked-until time.
	 */
	private static boolean isLocked(Account account) {
		return account.lock.equals("permanent")
				|| (account.lock.equals("temporary") && account.lockedUntil > System.currentTimeMillis());
	}

	private static ProtocolMessage loginFailed(String text, LoginErrorType type) {
		return new ProtocolMessage("P9gIAA").putString("a5LAIC", text).putEnum("wr2I=", type.getProtocolEnumType());
	}

	private void login(Session session, ProtocolMessage request) {
		String nick = request.getString(ConnectionClient.KEY_NICK);
		Account account = nick == null ? null : accounts.get(nick.toLowerCase());
		if (account == null) {
			session.send(loginFailed("Unknown user\nThere is no user " + nick + ".", LoginErrorType.USER_UNKNOWN));
		} else if (!account.password.equals(request.getString(ConnectionClient.KEY_PASSWORD))) {
			session.send(loginFailed("Wrong password\nThe password is not right.", LoginErrorType.WRONG_PASSWORD));
		} else if (isLocked(account)) {
			boolean permanent = account.lock.equals("permanent");
			ProtocolMessage reasons = new ProtocolMessage("O2!7JC");
			for (String reason : account.lockReasons) {
				reasons.add("a5LAIC", reason);
			}
			ProtocolMessage details = new ProtocolMessage("xDW8wA")
					.putString("?quwbB", account.nick)
					.putMessage("O2!7JC", reasons)
					.putLong("GP1HDC", permanent ? 0L : account.lockedUntil)
					.putString("lQYiVA", account.lockAdmin)
					.putEnum("wKhbHB", (permanent ? LockType.PERMANENT : LockType.TEMPORARY).getProtocolEnumType());
			session.send(loginFailed("Locked\n" + account.nick + " is locked" + (permanent ? "." : " for now."),
					permanent ? LoginErrorType.LOCKED_PERMANENT : LoginErrorType.LOCKED_TEMPORARY)
					.putMessage("xDW8wA", details));
		} else {
			loggedIn(session, account);
			session.send(loginData(account));
		}
	}

	/**
	 * session now belongs to account: it is online and gets its user settings.
	 */
	private void loggedIn(Session session, Account account) {
		if (session.account != null && session.account != account) {
			session.account.online = false;
		}
		session.account = account;
		account.online = true;
		session.send(profile.settings(account));
	}

	/**
	 * The login reply: account's nick, age and gender, the nicks online, the greeting.
	 */
	private ProtocolMessage loginData(Account account) {
		ProtocolMessage nicks = new ProtocolMessage("ANLuJC");
		for (Account a : accounts.values()) {
			if (a.online) {
				nicks.add("S9+PpB", a.nick);
			}
		}
		return new ProtocolMessage("CLXSM")
				.putString("S9+PpB", account.nick)
				.putInt("FI1zjA", account.age)
				.putEnum(Gender.KEY, gender(account.gender).getProtocolEnumType())
				.putMessage("ANLuJC", nicks)
				.putString("WmDJg", "Stand-in server");
	}

	private static Gender gender(String code) {
		return code.equals("m") ? Gender.male : code.equals("f") ? Gender.female : Gender.unknown;
	}

	/**
	 * Checks each field of a registration; with no error the account is made and logged in
	 * (1Wx=t with the login data), else every field's result goes back (P2C+eA). Email, age and
	 * gender are checked when the request has them (the classic pages send them).
	 */
	private void register(Session session, ProtocolMessage request) {
		String nick = request.getString(ConnectionClient.KEY_NICK);
		String password = request.getString(ConnectionClient.KEY_PASSWORD);
		String email = request.getString(ConnectionClient.KEY_EMAIL);
		NicknameError nickError = checkNick(nick == null ? "" : nick);
		PasswordError passwordError = checkPassword(password == null ? "" : password, nick);
		EmailError emailError = email == null ? EmailError.STATUS_OK : checkEmail(email);
		AgeError ageError = AgeError.STATUS_OK;
		if (request.has(ConnectionClient.KEY_AGE)) {
			int age = request.getInt(ConnectionClient.KEY_AGE);
			ageError = age < 14 ? AgeError.AGE_TOO_LOW : age > 99 ? AgeError.AGE_TOO_HIGH : AgeError.STATUS_OK;
		}
		Gender gender = request.has(Gender.KEY) ? Gender.fromMessage(request) : null;
		GenderError genderError = gender == Gender.unknown ? GenderError.GENDER_UNKNOWN : GenderError.STATUS_OK;
		if (nickError == NicknameError.STATUS_OK && passwordError == PasswordError.STATUS_OK
				&& emailError == EmailError.STATUS_OK && ageError == AgeError.STATUS_OK
				&& genderError == GenderError.STATUS_OK) {
			Account account = new Account(nick, password, request.getInt(ConnectionClient.KEY_AGE),
					gender == Gender.male ? "m" : gender == Gender.female ? "f" : "", "");
			account.email = email == null ? "" : email;
			if (accounts.putIfAbsent(nick.toLowerCase(), account) == null) {
				loggedIn(session, account);
				session.send(new ProtocolMessage("1Wx=t").putMessage("CLXSM", loginData(account)));
				return;
			}
			nickError = NicknameError.NICK_EXISTS; // taken meanwhile
		}
		ProtocolMessage nickResult = new ProtocolMessage("09VkrB").putEnum("!UOXaB", nickError.getProtocolEnumType());
		if (nickError == NicknameError.NICK_EXISTS) {
			for (String free : freeNicks(nick, 3)) {
				nickResult.add("1!clw", new ProtocolMessage("1!clw").putString("S9+PpB", free));
			}
		}
		session.send(new ProtocolMessage("P2C+eA")
				.putMessage("09VkrB", nickResult)
				.putMessage("hB=F6B", new ProtocolMessage("hB=F6B").putEnum("oLw3wA", passwordError.getProtocolEnumType()))
				.putMessage("D7noI", new ProtocolMessage("D7noI").putEnum("LYPE", emailError.getProtocolEnumType()))
				.putMessage("l8yDT", new ProtocolMessage("l8yDT").putEnum("6eW9UB", ageError.getProtocolEnumType()))
				.putMessage("1hnQ=", new ProtocolMessage("1hnQ=").putEnum("8!bNWA", genderError.getProtocolEnumType())));
	}

	private NicknameError checkNick(String nick) {
		if (nick.isEmpty()) {
			return NicknameError.NICK_INVALID;
		}
		if (nick.length() > 20) {
			return NicknameError.NICK_TOO_LONG;
		}
		if (!Character.isLetter(nick.charAt(0))) {
			return NicknameError.NICK_INVALID_FIRSTCHAR;
		}
		int capitals = 0;
		for (char c : nick.toCharArray()) {
			if (!Character.isLetterOrDigit(c) && c != '-' && c != '_') {
				return NicknameError.NICK_FORBIDDEN_CHARS;
			}
			if (Character.isUpperCase(c)) {
				capitals++;
			}
		}
		if (capitals > 3 && capitals * 2 > nick.length()) {
			return NicknameError.NICK_TOOMUCH_CAPITALS;
		}
		String lower = nick.toLowerCase(Locale.ROOT);
		for (String word : filteredWords) {
			if (lower.contains(word)) {
				return NicknameError.NICK_FILTERED;
			}
		}
		return accounts.containsKey(nick.toLowerCase()) ? NicknameError.NICK_EXISTS : NicknameError.STATUS_OK;
	}

	private static PasswordError checkPassword(String password, String nick) {
		if (password.isEmpty() || password.equalsIgnoreCase(nick)) {
			return PasswordError.PW_INVALID;
		}
		return password.length() < 4 ? PasswordError.PW_TOO_SHORT
				: password.length() > 20 ? PasswordError.PW_TOO_LONG : PasswordError.STATUS_OK;
	}

	private EmailError checkEmail(String email) {
		if (email.length() > 60) {
			return EmailError.EMAIL_TOO_LONG;
		}
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return EmailError.EMAIL_INVALID;
		}
		String domain = email.substring(email.indexOf('@') + 1).toLowerCase(Locale.ROOT);
		return blockedMailDomains.contains(domain) ? EmailError.EMAIL_BLOCKED : EmailError.STATUS_OK;
	}

	/**
	 * Up to count nicks like nick that no account has: nick with a number appended.
	 */
	private List<String> freeNicks(String nick, int count) {
		List<String> free = new ArrayList<>();
		for (int i = 1; free.size() < count && i < 1000; i++) {
			String candidate = nick + i;
			if (candidate.length() <= 20 && !accounts.containsKey(candidate.toLowerCase())) {
				free.add(candidate);
			}
		}
		return free;
	}

	// ---- Private messages, the profile screen's user state, blocking, admin calls.

	/**
	 * Every private message sent, in order (type ChatMessage.PRIVATE_MESSAGE, with its id).
	 */
	public final List<ProtocolMessage> privateMessages = new CopyOnWriteArrayList<>();
	final java.util.concurrent.atomic.AtomicLong lastMessageId = new java.util.concurrent.atomic.AtomicLong();
	/**
	 * Lowercased nick to the lowercased nicks that user blocked.
	 */
	public final Map<String, java.util.Set<String>> blocked = new ConcurrentHashMap<>();
	/**
	 * Admin calls received.
	 */
	public final List<ProtocolMessage> reports = new CopyOnWriteArrayList<>();

	private boolean isBlocked(String by, String nick) {
		java.util.Set<String> nicks = blocked.get(by.toLowerCase());
		return nicks != null && nicks.contains(nick.toLowerCase());
	}

	/**
	 * A logged-in user sends a private message: it gets an id and the time, is kept, and goes to
	 * every session of the sender and, unless the recipient blocked the sender, of the recipient.
	 * A message to an unknown user is dropped.
	 */
	private void sendPrivateMessage(Session session, ProtocolMessage request) {
		String toNick = request.getString(com.lanvenor.android.data.ChatMessage.KEY_TO);
		Account to = toNick == null ? null : accounts.get(toNick.toLowerCase());
		String text = request.getString(com.lanvenor.android.data.ChatMessage.KEY_TEXT);
		if (session.account == null || to == null || text == null) {
			return;
		}
		ProtocolMessage message = new ProtocolMessage(com.lanvenor.android.data.ChatMessage.PRIVATE_MESSAGE)
				.putLong(com.lanvenor.android.data.ChatMessage.KEY_ID, lastMessageId.incrementAndGet())
				.putString(com.lanvenor.android.data.ChatMessage.KEY_FROM, session.account.nick)
				.putString(com.lanvenor.android.data.ChatMessage.KEY_TO, to.nick)
				.putString(com.lanvenor.android.data.ChatMessage.KEY_TEXT, text)
				.putLong(com.lanvenor.android.data.ChatMessage.KEY_TIME, System.currentTimeMillis());
		privateMessages.add(message);
		for (Session s : sessions) {
			if (s.account == session.account || (s.account == to && !isBlocked(to.nick, session.account.nick))) {
				s.send(message);
			}
		}
	}

	/**
	 * Sends the session's user every kept private message from or to them with an id above the
	 * one asked for (except those from users they blocked).
	 */
	private void sendStoredPrivateMessages(Session session, ProtocolMessage request) {
		if (session.account == null) {
			return;
		}
		long after = request.getLong(com.lanvenor.android.data.ChatMessage.KEY_ID);
		String me = session.account.nick;
		for (ProtocolMessage message : privateMessages) {
			String from = message.getString(com.lanvenor.android.data.ChatMessage.KEY_FROM);
			String to = message.getString(com.lanvenor.android.data.ChatMessage.KEY_TO);
			if (message.getLong(com.lanvenor.android.data.ChatMessage.KEY_ID) > after
					&& (from.equals(me) || (to.equals(me) && !isBlocked(me, from)))) {
				session.send(message);
			}
		}
	}

	/**
	 * Answers the profile screen's request for one user: the user's data with the online state
	 * ("+8QSmB") and whether the asking user blocked them ("5yAKTA"). Unknown users get no answer.
	 */
	private void sendUserState(Session session, ProtocolMessage request) {
		String nick = request.getString(com.lanvenor.android.data.UserEntry.KEY_NICK);
		Account account = nick == null ? null : accounts.get(nick.toLowerCase());
		if (session.account == null || account == null) {
			return;
		}
		com.lanvenor.android.data.Gender gender = account.gender.equals("f") ? com.lanvenor.android.data.Gender.female
				: account.gender.equals("m") ? com.lanvenor.android.data.Gender.male : com.lanvenor.android.data.Gender.unknown;
		ProtocolMessage user = new ProtocolMessage("rjmk?A")
				.putString(com.lanvenor.android.data.UserEntry.KEY_NICK, account.nick)
				.putInt(com.lanvenor.android.data.UserEntry.KEY_AGE, account.age)
				.putEnum(com.lanvenor.android.data.Gender.KEY, gender.getProtocolEnumType())
				.putBoolean(com.lanvenor.android.data.UserEntry.KEY_ONLINE, account.online);
		session.send(new ProtocolMessage("+8QSmB").putMessage("rjmk?A", user));
		session.send(new ProtocolMessage("5yAKTA").putString("S9+PpB", nick)
				.putBoolean("0t9DOB", isBlocked(session.account.nick, account.nick)));
	}

	/**
	 * Blocks the user named in the request for the session's user, or unblocks one blocked before,
	 * and answers the new state ("5yAKTA").
	 */
	private void toggleBlock(Session session, ProtocolMessage request) {
		String nick = request.getString("S9+PpB");
		if (session.account == null || nick == null) {
			return;
		}
		java.util.Set<String> nicks = blocked.computeIfAbsent(session.account.nick.toLowerCase(),
				k -> java.util.concurrent.ConcurrentHashMap.newKeySet());
		boolean nowBlocked = nicks.add(nick.toLowerCase()) || !nicks.remove(nick.toLowerCase());
		session.send(new ProtocolMessage("5yAKTA").putString("S9+PpB", nick).putBoolean("0t9DOB", nowBlocked));
	}

	// ---- Channels: lists, joining, lines and who is in a channel.

	/**
	 * A channel of the start data. Sub-channels name their main channel as parent.
	 */
	public static class Channel {
		public final String name;
		public final com.lanvenor.android.chat.ChannelInfo.ChannelType type;
		public final java.util.Set<String> lists = new java.util.HashSet<>();
		public final short minAge, maxAge;
		/** Members from which the channel counts as crowded; 0: never. */
		public final int maxUsers;
		public final String parent;
		public final String textColor, backgroundColor;
		public final List<String> tags = new ArrayList<>();
		public final int campaignId;
		public final String campaignTitle, campaignUrl;
		/** The sessions in the channel, in join order. */
		public final List<Session> members = new CopyOnWriteArrayList<>();
		/** Every line said in the channel (type ChannelListManager.CHANNEL_LINE). */
		public final List<ProtocolMessage> lines = new CopyOnWriteArrayList<>();

		Channel(String[] f) {
			name = f[1];
			type = com.lanvenor.android.chat.ChannelInfo.ChannelType.valueOf(f[2]);
			for (String list : f[3].split(",")) {
				if (!list.isEmpty()) {
					lists.add(list);
				}
			}
			minAge = Short.parseShort(f[4]);
			maxAge = Short.parseShort(f[5]);
			maxUsers = Integer.parseInt(f[6]);
			parent = f[7];
			textColor = f[8];
			backgroundColor = f[9];
			for (String tag : f[10].split(",")) {
				if (!tag.isEmpty()) {
					tags.add(tag);
				}
			}
			campaignId = f.length > 11 && !f[11].isEmpty() ? Integer.parseInt(f[11]) : 0;
			campaignTitle = f.length > 12 ? f[12] : "";
			campaignUrl = f.length > 13 ? f[13] : "";
		}

		/** The members still connected and logged in (closed sessions drop out). */
		List<Session> liveMembers(List<Session> sessions) {
			members.removeIf(m -> !sessions.contains(m) || m.account == null);
			return members;
		}
	}

	/** Channels by lowercased name, in start-data order. */
	public final Map<String, Channel> channels = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>());
	/** Lowercased nick to the main channels that user joined before (the favourites list). */
	public final Map<String, java.util.Set<String>> joinedChannels = new ConcurrentHashMap<>();

	private void addChannel(String[] f) {
		Channel channel = new Channel(f);
		channels.put(channel.name.toLowerCase(), channel);
	}

	private List<Channel> channelList() {
		synchronized (channels) {
			return new ArrayList<>(channels.values());
		}
	}

	private Channel channelOf(Session session) {
		for (Channel channel : channelList()) {
			if (channel.members.contains(session)) {
				return channel;
			}
		}
		return null;
	}

	private List<String> nicksIn(Channel channel) {
		List<String> nicks = new ArrayList<>();
		for (Session member : channel.liveMembers(sessions)) {
			if (!nicks.contains(member.account.nick)) {
				nicks.add(member.account.nick);
			}
		}
		return nicks;
	}

	private boolean isCrowded(Channel channel) {
		return channel.maxUsers > 0 && nicksIn(channel).size() >= channel.maxUsers;
	}

	/**
	 * A channel entry as the lists carry it.
	 */
	private ProtocolMessage channelEntry(Channel channel) {
		List<String> nicks = nicksIn(channel);
		ProtocolMessage details = new ProtocolMessage("9uPy3B")
				.putShort("Pka2G", channel.minAge)
				.putShort("CjUJt", channel.maxAge)
				.putString("fjtXLB", channel.textColor)
				.putString("S_JVjB", channel.backgroundColor)
				.putString("m?t2VB", String.join(", ", nicks.subList(0, Math.min(3, nicks.size()))))
				.putMessage("u8ZeO", new ProtocolMessage("u8ZeO").putBoolean("AJykSB", isCrowded(channel)).putInt("zFxXZB", 0));
		if (!channel.tags.isEmpty()) {
			ProtocolMessage tags = new ProtocolMessage("4On1zB");
			for (String tag : channel.tags) {
				tags.add("S9+PpB", tag);
			}
			details.putMessage("4On1zB", tags);
		}
		ProtocolMessage entry = new ProtocolMessage("lMzCR")
				.putString("zXzrc", channel.name)
				.putInt("=c9Q3B", nicks.size())
				.putMessage("9uPy3B", details);
		if (channel.campaignId != 0) {
			entry.putInt(com.lanvenor.android.chat.ChannelInfo.KEY_CAMPAIGN, channel.campaignId);
		}
		return entry;
	}

	/**
	 * The channels grouped by type ("q9US4A" groups), types in enum order.
	 */
	private void putGroups(ProtocolMessage message, List<Channel> list) {
		for (com.lanvenor.android.chat.ChannelInfo.ChannelType type : com.lanvenor.android.chat.ChannelInfo.ChannelType.values()) {
			ProtocolMessage group = null;
			for (Channel channel : list) {
				if (channel.type == type) {
					if (group == null) {
						group = new ProtocolMessage("q9US4A").putEnum("Gzcrd", type.getProtocolEnumType())
								.putString("F?r+uA", type.name()).putString("qbbT2A", type.name());
					}
					group.add("lMzCR", channelEntry(channel));
				}
			}
			if (group != null) {
				message.add("q9US4A", group);
			}
		}
	}

	/**
	 * One tab of the channel list: favourites (the main channels the user joined before),
	 * recommended, games, or all main channels.
	 */
	private void sendChannelList(Session session, ProtocolMessage request) {
		if (session.account == null) {
			return;
		}
		com.lanvenor.android.chat.ChannelInfo.ChannelCategory category = request.getEnum(
				com.lanvenor.android.chat.ChannelListManager.KEY_CATEGORY, com.lanvenor.android.chat.ChannelInfo.ChannelCategory.class);
		if (category == null) {
			return;
		}
		java.util.Set<String> joined = joinedChannels.getOrDefault(session.account.nick.toLowerCase(), java.util.Collections.emptySet());
		List<Channel> list = new ArrayList<>();
		for (Channel channel : channelList()) {
			if (!channel.parent.isEmpty()) {
				continue;
			}
			boolean in;
			switch (category) {
				case Favorites:
					in = joined.contains(channel.name.toLowerCase());
					break;
				case Recommended:
					in = channel.lists.contains("recommended");
					break;
				case Games:
					in = channel.lists.contains("games");
					break;
				default:
					in = true;
			}
			if (in) {
				list.add(channel);
			}
		}
		ProtocolMessage answer = new ProtocolMessage(com.lanvenor.android.chat.ChannelListManager.CHANNEL_LIST)
				.putEnum(com.lanvenor.android.chat.ChannelListManager.KEY_CATEGORY, category.getProtocolEnumType());
		putGroups(answer, list);
		session.send(answer);
	}

	/**
	 * The main channels of the type asked for ("GcUFB" / "Gzcrd"), as groups ("ZgFia").
	 */
	private void sendChannelsOfType(Session session, ProtocolMessage request) {
		ProtocolMessage filter = request.getMessage("GcUFB");
		com.lanvenor.android.chat.ChannelInfo.ChannelType type = filter == null ? null
				: filter.getEnum("Gzcrd", com.lanvenor.android.chat.ChannelInfo.ChannelType.class);
		if (session.account == null || type == null) {
			return;
		}
		List<Channel> list = new ArrayList<>();
		for (Channel channel : channelList()) {
			if (channel.parent.isEmpty() && channel.type == type) {
				list.add(channel);
			}
		}
		ProtocolMessage answer = new ProtocolMessage("ZgFia").putInt("5vFyuB", request.getInt("5vFyuB"));
		putGroups(answer, list);
		session.send(answer);
	}

	/**
	 * A main channel and its sub-channels, as one flat list ("ddgXBA").
	 */
	private void sendSubChannels(Session session, ProtocolMessage request) {
		String name = request.getString("zXzrc");
		if (session.account == null || name == null) {
			return;
		}
		ProtocolMessage answer = new ProtocolMessage("ddgXBA").putInt("5vFyuB", request.getInt("5vFyuB"));
		for (Channel channel : channelList()) {
			if (channel.name.equalsIgnoreCase(name) || channel.parent.equalsIgnoreCase(name)) {
				answer.add("lMzCR", channelEntry(channel));
			}
		}
		session.send(answer);
	}

	private static ProtocolMessage nickList(Channel channel, List<String> nicks) {
		ProtocolMessage message = new ProtocolMessage(com.lanvenor.android.chat.ChannelListManager.NICK_LIST)
				.putString(com.lanvenor.android.chat.ChannelListManager.KEY_CHANNEL, channel.name);
		for (String nick : nicks) {
			message.add(com.lanvenor.android.chat.ChannelListManager.KEY_NICK, nick);
		}
		return message;
	}

	/** Tells every member of channel who is in it now. */
	private void sendNickList(Channel channel) {
		List<String> nicks = nicksIn(channel);
		for (Session member : channel.liveMembers(sessions)) {
			member.send(nickList(channel, nicks));
		}
	}

	private static ProtocolMessage joinFailed(String channel, String text) {
		return new ProtocolMessage(com.lanvenor.android.chat.ChannelListManager.JOIN_FAILED)
				.putString(com.lanvenor.android.chat.ChannelListManager.KEY_CHANNEL, channel)
				.putString(com.lanvenor.android.chat.ChannelListManager.KEY_TEXT, text);
	}

	/**
	 * Joins the session's user to a channel (leaving the one they are in): refused for an unknown
	 * channel, an age outside the channel's range, or a crowded channel without sub-channels
	 * allowed; a crowded channel with sub-channels allowed sends them to the first sub-channel
	 * with room.
	 */
	private void joinChannel(Session session, ProtocolMessage request) {
		String name = request.getString(com.lanvenor.android.chat.ChannelListManager.KEY_CHANNEL);
		if (session.account == null || name == null) {
			return;
		}
		Channel channel = channels.get(name.toLowerCase());
		if (channel == null) {
			session.send(joinFailed(name, "Den Channel " + name + " gibt es nicht."));
			return;
		}
		int age = session.account.age;
		if ((channel.minAge > 0 && age < channel.minAge) || (channel.maxAge > 0 && age > channel.maxAge)) {
			session.send(joinFailed(channel.name, "Der Channel " + channel.name + " ist für Mitglieder von "
					+ channel.minAge + " bis " + channel.maxAge + " Jahren."));
			return;
		}
		if (channel.members.contains(session)) {
			// already in it: the same answer again
		} else if (isCrowded(channel)) {
			Channel room = null;
			if (request.getBoolean(com.lanvenor.android.chat.ChannelListManager.KEY_ALLOW_SUB_CHANNELS)) {
				for (Channel sub : channelList()) {
					if (sub.parent.equalsIgnoreCase(channel.name) && !isCrowded(sub)) {
						room = sub;
						break;
					}
				}
			}
			if (room == null) {
				session.send(joinFailed(channel.name, "Der Channel " + channel.name + " ist voll."));
				return;
			}
			channel = room;
		}
		Channel old = channelOf(session);
		if (old != channel) {
			if (old != null) {
				old.members.remove(session);
				sendNickList(old);
			}
			channel.members.add(session);
		}
		joinedChannels.computeIfAbsent(session.account.nick.toLowerCase(), k -> ConcurrentHashMap.newKeySet())
				.add((channel.parent.isEmpty() ? channel.name : channel.parent).toLowerCase());
		List<String> nicks = nicksIn(channel);
		ProtocolMessage joined = new ProtocolMessage(com.lanvenor.android.chat.ChannelListManager.CHANNEL_JOINED)
				.putString(com.lanvenor.android.chat.ChannelListManager.KEY_CHANNEL, channel.name)
				.putMessage(com.lanvenor.android.chat.ChannelListManager.KEY_ENTRY, channelEntry(channel))
				.putEnum(com.lanvenor.android.chat.ChannelListManager.KEY_TYPE, channel.type.getProtocolEnumType());
		for (String nick : nicks) {
			joined.add(com.lanvenor.android.chat.ChannelListManager.KEY_NICK, nick);
		}
		if (channel.campaignId != 0) {
			joined.putMessage(com.lanvenor.android.chat.ChannelListManager.KEY_CAMPAIGN, new ProtocolMessage("cP3mGA")
					.putInt(com.lanvenor.android.chat.ChannelListManager.KEY_CAMPAIGN_ID, channel.campaignId)
					.putString("uR4lKB", channel.campaignUrl)
					.putString("tI8tlB", channel.campaignTitle));
		}
		session.send(joined);
		for (Session member : channel.liveMembers(sessions)) {
			if (member != session) {
				member.send(nickList(channel, nicks));
			}
		}
	}

	/** The session's user leaves their channel; the others there hear who is left. */
	private void leaveChannel(Session session) {
		Channel channel = channelOf(session);
		if (channel != null) {
			channel.members.remove(session);
			sendNickList(channel);
		}
	}

	/**
	 * A line said in the session's channel goes to every member (the sayer too) and is kept.
	 */
	private void sayLine(Session session, ProtocolMessage request) {
		String name = request.getString(com.lanvenor.android.chat.ChannelListManager.KEY_CHANNEL);
		String text = request.getString(com.lanvenor.android.chat.ChannelListManager.KEY_TEXT);
		Channel channel = channelOf(session);
		if (session.account == null || channel == null || text == null || !channel.name.equalsIgnoreCase(name)) {
			return;
		}
		ProtocolMessage line = new ProtocolMessage(com.lanvenor.android.chat.ChannelListManager.CHANNEL_LINE)
				.putString(com.lanvenor.android.chat.ChannelListManager.KEY_CHANNEL, channel.name)
				.putString(com.lanvenor.android.chat.ChannelListManager.KEY_NICK, session.account.nick)
				.putString(com.lanvenor.android.chat.ChannelListManager.KEY_TEXT, text)
				.putLong(com.lanvenor.android.chat.ChannelListManager.KEY_TIME, System.currentTimeMillis());
		channel.lines.add(line);
		for (Session member : channel.liveMembers(sessions)) {
			member.send(line);
		}
	}

	// ---- Photo albums, contact lists, and photos uploaded by the app (shared into it).

	/**
	 * An album of a user with the photos uploaded into it.
	 */
	public static class Album {
		public final String owner, id, title, description, location;
		public final List<Photo> photos = new CopyOnWriteArrayList<>();

		Album(String owner, String id, String title, String description, String location) {
			this.owner = owner;
			this.id = id;
			this.title = title;
			this.description = description;
			this.location = location;
		}
	}

	/**
	 * An uploaded photo: its id, its bytes (as sent, JPEG) and when it came (ms).
	 */
	public static class Photo {
		public final String id;
		public final byte[] data;
		public final long time;

		Photo(String id, byte[] data, long time) {
			this.id = id;
			this.data = data;
			this.time = time;
		}
	}

	/**
	 * A photo sent from one user to another, as a snap of type (a SnapOption type: "Snap3",
	 * "Snap10", "Snap60", or "Foto" for a plain photo).
	 */
	public static class Snap {
		public final String from, to, type;
		public final Photo photo;

		Snap(String from, String to, String type, Photo photo) {
			this.from = from;
			this.to = to;
			this.type = type;
			this.photo = photo;
		}
	}

	/**
	 * An upload the server agreed to, waiting for its photo by HTTP: into album, or to recipients
	 * as snapType.
	 */
	private static class PendingUpload {
		final Account account;
		final Album album;
		final List<Account> recipients;
		final String snapType;

		PendingUpload(Account account, Album album, List<Account> recipients, String snapType) {
			this.account = account;
			this.album = album;
			this.recipients = recipients;
			this.snapType = snapType;
		}
	}

	/**
	 * Lowercased nick to the user's albums, in start-data order.
	 */
	public final Map<String, List<Album>> albums = new ConcurrentHashMap<>();
	/**
	 * Lowercased nick to the nicks on the user's contact list (start data).
	 */
	public final Map<String, List<String>> contacts = new ConcurrentHashMap<>();
	/**
	 * Every snap sent, in order.
	 */
	public final List<Snap> snaps = new CopyOnWriteArrayList<>();
	private final Map<String, PendingUpload> pendingUploads = new ConcurrentHashMap<>();
	private final java.util.concurrent.atomic.AtomicLong lastPhotoId = new java.util.concurrent.atomic.AtomicLong();
	/**
	 * The web side (uploads), on its own loopback port.
	 */
	public final HttpStandIn http = new HttpStandIn(this);

	/**
	 * album|owner|album id|title|description|location
	 */
	private void addAlbum(String[] f) {
		albums.computeIfAbsent(f[1].toLowerCase(), k -> new CopyOnWriteArrayList<>())
				.add(new Album(f[1], f[2], f[3], f[4], f[5]));
	}

	private Album findAlbum(String owner, String id) {
		for (Album album : albums.getOrDefault(owner.toLowerCase(), new ArrayList<>())) {
			if (album.id.equals(id)) {
				return album;
			}
		}
		return null;
	}

	/**
	 * Answers a logged-in user's request for the albums of a nick (none for an unknown nick), with
	 * each album's photo count.
	 */
	private void sendAlbums(Session session, ProtocolMessage request) {
		String nick = request.getString(com.lanvenor.android.activities.photoalbum.PhotoRepository.KEY_NICK);
		if (session.account == null || nick == null) {
			return;
		}
		ProtocolMessage answer = new ProtocolMessage(com.lanvenor.android.activities.photoalbum.PhotoRepository.ALBUMS)
				.putString(com.lanvenor.android.activities.photoalbum.PhotoRepository.KEY_NICK, nick);
		for (Album album : albums.getOrDefault(nick.toLowerCase(), new ArrayList<>())) {
			answer.add(com.lanvenor.android.activities.photoalbum.PhotoRepository.KEY_ALBUMS,
					new ProtocolMessage(com.lanvenor.android.activities.photoalbum.AlbumInfo.TYPE)
							.putString(com.lanvenor.android.activities.photoalbum.AlbumInfo.KEY_ID, album.id)
							.putString(com.lanvenor.android.activities.photoalbum.AlbumInfo.KEY_TITLE, album.title)
							.putString(com.lanvenor.android.activities.photoalbum.AlbumInfo.KEY_DESCRIPTION, album.description)
							.putString(com.lanvenor.android.activities.photoalbum.AlbumInfo.KEY_LOCATION, album.location)
							.putInt(com.lanvenor.android.activities.photoalbum.AlbumInfo.KEY_PHOTO_COUNT, album.photos.size()));
		}
		session.send(answer);
	}

	private static ProtocolMessage uploadRefused(String uploadId, String text) {
		return new ProtocolMessage(com.lanvenor.android.share.upload.PhotoUploadTask.UPLOAD_REFUSED)
				.putString(com.lanvenor.android.share.upload.PhotoUploadTask.KEY_UPLOAD_ID, uploadId)
				.putString(com.lanvenor.android.share.upload.PhotoUploadTask.KEY_ERROR, text);
	}

	/**
	 * Keeps upload as pending and tells the client where to post the photo.
	 */
	private void uploadAccepted(Session session, String uploadId, PendingUpload upload) {
		String token = java.util.UUID.randomUUID().toString();
		pendingUploads.put(token, upload);
		session.send(new ProtocolMessage(com.lanvenor.android.share.upload.PhotoUploadTask.UPLOAD_READY)
				.putString(com.lanvenor.android.share.upload.PhotoUploadTask.KEY_UPLOAD_ID, uploadId)
				.putString(com.lanvenor.android.share.upload.PhotoUploadTask.KEY_URL, http.url("/upload/" + token)));
	}

	/**
	 * A logged-in user wants to upload a photo into one of their own albums.
	 */
	private void acceptAlbumUpload(Session session, ProtocolMessage request) {
		String uploadId = request.getString(com.lanvenor.android.share.upload.PhotoUploadTask.KEY_UPLOAD_ID);
		String owner = request.getString(com.lanvenor.android.share.upload.AlbumUploadTask.KEY_NICK);
		String albumId = request.getString(com.lanvenor.android.activities.photoalbum.AlbumInfo.KEY_ID);
		if (session.account == null) {
			session.send(uploadRefused(uploadId, "Please log in first."));
		} else if (owner == null || !owner.equalsIgnoreCase(session.account.nick)) {
			session.send(uploadRefused(uploadId, "You can only upload into your own albums."));
		} else if (albumId == null || findAlbum(owner, albumId) == null) {
			session.send(uploadRefused(uploadId, "This album does not exist."));
		} else {
			uploadAccepted(session, uploadId, new PendingUpload(session.account, findAlbum(owner, albumId), null, null));
		}
	}

	/**
	 * A logged-in user wants to send a photo to users as a snap; every recipient must exist and
	 * not have blocked the sender.
	 */
	private void acceptSnapUpload(Session session, ProtocolMessage request) {
		String uploadId = request.getString(com.lanvenor.android.share.upload.PhotoUploadTask.KEY_UPLOAD_ID);
		String type = request.getString(com.lanvenor.android.share.upload.SnapUploadTask.KEY_SNAP_TYPE);
		if (session.account == null) {
			session.send(uploadRefused(uploadId, "Please log in first."));
			return;
		}
		if (type == null || !com.lanvenor.android.messaging.snaps.SnapOption.options.containsKey(type)) {
			session.send(uploadRefused(uploadId, "Unknown snap type."));
			return;
		}
		List<Account> recipients = new ArrayList<>();
		for (Object nick : request.getList(com.lanvenor.android.share.upload.SnapUploadTask.KEY_RECIPIENTS)) {
			Account recipient = accounts.get(String.valueOf(nick).toLowerCase());
			if (recipient == null) {
				session.send(uploadRefused(uploadId, "There is no user " + nick + "."));
				return;
			}
			if (isBlocked(recipient.nick, session.account.nick)) {
				session.send(uploadRefused(uploadId, recipient.nick + " does not accept photos from you."));
				return;
			}
			recipients.add(recipient);
		}
		if (recipients.isEmpty()) {
			session.send(uploadRefused(uploadId, "No recipient."));
			return;
		}
		uploadAccepted(session, uploadId, new PendingUpload(session.account, null, recipients, type));
	}

	/**
	 * The photo of the pending upload token came (HttpStandIn): it goes into its album, or to its
	 * recipients as snaps. Returns the photo's id, or null for an unknown (or already used) token.
	 */
	String receiveUpload(String token, byte[] data) {
		PendingUpload upload = pendingUploads.remove(token);
		if (upload == null) {
			return null;
		}
		Photo photo = new Photo(String.valueOf(lastPhotoId.incrementAndGet()), data, System.currentTimeMillis());
		if (upload.album != null) {
			upload.album.photos.add(photo);
		} else {
			for (Account recipient : upload.recipients) {
				snapPart.deliver(new Snap(upload.account.nick, recipient.nick, upload.snapType, photo)); // to the recipient too
			}
		}
		return photo.id;
	}

	public static void main(String[] args) throws Exception {
		ChatServer server = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : ServerConfig.DEFAULT_PORT);
		System.out.println("Stand-in chat server on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}
}
