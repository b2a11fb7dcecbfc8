// Stand-in for the chat server (not the real one, which can't be had here): its contact filter, password change, world tour, TAN and push token report.
package standin;

import com.lanvenor.android.activities.options.ChangePasswordDialog;
import com.lanvenor.android.activities.options.ContactFilterFlag;
import com.lanvenor.android.activities.options.GenderFilter;
import com.lanvenor.android.activities.options.NotificationFlag;
import com.lanvenor.android.activities.worldtour.WorldTourManager;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.tansystem.TanInfo;
import com.lanvenor.android.tansystem.TanSystem;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in chat server's part (not the real server) for the options screen (the contact
 * filter, the password), the world tour, TAN requests and the push token report. State per
 * account (lowercased nick), from the start data (records filter, tour, tourlog, tan) and the
 * requests. The push token report is plain HTTP on the chat port itself (see {@link #answerHttp}).
 */
public class OptionsPart {

	/**
	 * The contact filter the server applies to one account: who may write to it.
	 */
	public static class ContactFilter {
		public boolean vip = true;
		public boolean ric = true;
		public boolean changeServerNotice = true;
		public GenderFilter gender = GenderFilter.ALL;
		public int minAge = 14;
		public int maxAge = 99;
	}

	/**
	 * One account's world tour: rewards waiting, the log (oldest first) and how many of its
	 * entries the user has read.
	 */
	public static class Tour {
		public int pending;
		public final List<String> log = new CopyOnWriteArrayList<>();
		public int read;
	}

	/**
	 * An account's TAN block: TAN number n is codes.get(n - 1); used counts the TANs asked for.
	 */
	public static class TanBlock {
		public final int number;
		public final List<String> codes;
		public int used;
		/** The action confirmed last, or null. */
		public TanInfo lastConfirmed;

		TanBlock(int number, List<String> codes) {
			this.number = number;
			this.codes = codes;
		}
	}

	/**
	 * A TAN the server asked an account for.
	 */
	public static class TanRequest {
		public final String nick;
		public final String action;
		public final int tanNumber;
		/** null while unanswered, then whether the TAN was right. */
		public volatile Boolean confirmed;

		TanRequest(String nick, String action, int tanNumber) {
			this.nick = nick;
			this.action = action;
			this.tanNumber = tanNumber;
		}
	}

	public static final String GET_CONTACT_FILTER = "IdEdl";
	public static final String SAVE_CONTACT_FILTER = "UJs5bA";
	public static final String TAN_ANSWER = "wlu_V";
	public static final String REPLACE_DEVICE_ID = "/servlet/firebase/replaceDeviceID";

	private final ChatServer server;
	public final Map<String, ContactFilter> contactFilters = new ConcurrentHashMap<>();
	public final Map<String, Tour> tours = new ConcurrentHashMap<>();
	public final Map<String, TanBlock> tanBlocks = new ConcurrentHashMap<>();
	/** TAN requests by id, answered or not. */
	public final Map<String, TanRequest> tanRequests = new ConcurrentHashMap<>();
	private final AtomicLong lastTanRequest = new AtomicLong();
	/** The push tokens (device ids) the apps have reported. */
	public final Set<String> deviceIds = ConcurrentHashMap.newKeySet();

	OptionsPart(ChatServer server) {
		this.server = server;
	}

	/**
	 * Takes a start data record of this part; false for any other kind.
	 * <ul>
	 * <li>filter|nick|VIPs (1/0)|not on the contact list (1/0)|change-server notice (1/0)|gender
	 * (all/f/m)|min age|max age</li>
	 * <li>tour|nick|rewards waiting</li>
	 * <li>tourlog|nick|entry (oldest first; all unread)</li>
	 * <li>tan|nick|block number|the block's TANs (',')</li>
	 * </ul>
	 */
	boolean startData(String[] f) {
		switch (f[0]) {
			case "filter":
				ContactFilter filter = new ContactFilter();
				filter.vip = f[2].equals("1");
				filter.ric = f[3].equals("1");
				filter.changeServerNotice = f[4].equals("1");
				filter.gender = f[5].equals("f") ? GenderFilter.FEMALE : f[5].equals("m") ? GenderFilter.MALE : GenderFilter.ALL;
				filter.minAge = Integer.parseInt(f[6]);
				filter.maxAge = Integer.parseInt(f[7]);
				contactFilters.put(f[1].toLowerCase(), filter);
				return true;
			case "tour":
				tour(f[1]).pending = Integer.parseInt(f[2]);
				return true;
			case "tourlog":
				tour(f[1]).log.add(f[2]);
				return true;
			case "tan":
				List<String> codes = new ArrayList<>();
				for (String code : f[3].split(",")) {
					codes.add(code.trim());
				}
				tanBlocks.put(f[1].toLowerCase(), new TanBlock(Integer.parseInt(f[2]), codes));
				return true;
			default:
				return false;
		}
	}

	private Tour tour(String nick) {
		return tours.computeIfAbsent(nick.toLowerCase(), k -> new Tour());
	}

	/**
	 * Answers one request of this part from a logged-in session; others are ignored.
	 */
	void handle(ChatServer.Session session, ProtocolMessage message) {
		if (session.account == null) {
			return;
		}
		switch (message.getType()) {
			case GET_CONTACT_FILTER:
				session.send(contactFilter(session.account.nick));
				break;
			case SAVE_CONTACT_FILTER:
				session.send(saveContactFilter(session.account.nick, message));
				break;
			case ChangePasswordDialog.CHANGE_PASSWORD:
				session.send(changePassword(session.account, message));
				break;
			case WorldTourManager.TOUR_COMMAND:
				ProtocolMessage state = tourCommand(session.account.nick, message.getString(WorldTourManager.KEY_COMMAND));
				if (state != null) {
					session.send(state);
				}
				break;
			case TAN_ANSWER:
				answerTan(session.account.nick, message.getString(TanSystem.KEY_REQUEST_ID), message.getString("Z0r06A"));
				break;
			default:
				break;
		}
	}

	// ---- Contact filter and password

	private ContactFilter filterOf(String nick) {
		return contactFilters.computeIfAbsent(nick.toLowerCase(), k -> new ContactFilter());
	}

	private static String flag(boolean on) {
		return (on ? ContactFilterFlag.TRUE : ContactFilterFlag.FALSE).getProtocolEnumType();
	}

	private ProtocolMessage contactFilter(String nick) {
		ContactFilter filter = filterOf(nick);
		return new ProtocolMessage("bfECS")
				.putBoolean("dMRSOA", filter.vip)
				.putEnum("PFJryA", flag(filter.ric))
				.putEnum("3fQc8B", (filter.changeServerNotice ? NotificationFlag.TRUE : NotificationFlag.FALSE).getProtocolEnumType())
				.putEnum("tS6vIA", filter.gender.getProtocolEnumType())
				.putInt("b668SA", filter.minAge)
				.putInt("BIFBV", filter.maxAge);
	}

	private static ProtocolMessage filterSaved(String error) {
		ProtocolMessage answer = new ProtocolMessage("x56KFA").putBoolean("0SdyFC", error == null);
		return error == null ? answer : answer.putString("PVWGa", error);
	}

	/**
	 * Stores the filter if its ages lie in 14..99 with min <= max and a gender is chosen.
	 */
	private ProtocolMessage saveContactFilter(String nick, ProtocolMessage request) {
		int min = request.getInt("b668SA");
		int max = request.getInt("BIFBV");
		GenderFilter gender = request.getEnum("tS6vIA", GenderFilter.class);
		if (min < 14 || max > 99 || min > max) {
			return filterSaved("The ages must lie between 14 and 99, the first not above the second.");
		}
		if (gender == null || gender == GenderFilter.UNKNOWN) {
			return filterSaved("Please choose who may write to you.");
		}
		ContactFilter filter = new ContactFilter();
		filter.vip = request.getBoolean("dMRSOA");
		filter.ric = request.getEnum("PFJryA", ContactFilterFlag.class) == ContactFilterFlag.TRUE;
		filter.changeServerNotice = request.getEnum("3fQc8B", NotificationFlag.class) == NotificationFlag.TRUE;
		filter.gender = gender;
		filter.minAge = min;
		filter.maxAge = max;
		contactFilters.put(nick.toLowerCase(), filter);
		return filterSaved(null);
	}

	private static ProtocolMessage passwordChanged(String error) {
		ProtocolMessage answer = new ProtocolMessage(ChangePasswordDialog.PASSWORD_CHANGED)
				.putBoolean(ChangePasswordDialog.KEY_OK, error == null);
		return error == null ? answer : answer.putString(ChangePasswordDialog.KEY_ERROR, error);
	}

	/**
	 * Changes the password when the current one is given right and the new one is 4 to 20
	 * characters and not the nick.
	 */
	private ProtocolMessage changePassword(ChatServer.Account account, ProtocolMessage request) {
		String newPassword = request.getString(ChangePasswordDialog.KEY_NEW_PASSWORD);
		if (!account.password.equals(request.getString(ChangePasswordDialog.KEY_OLD_PASSWORD))) {
			return passwordChanged("Your current password is not right.");
		}
		if (newPassword == null || newPassword.length() < 4) {
			return passwordChanged("The new password is too short.");
		}
		if (newPassword.length() > 20) {
			return passwordChanged("The new password is too long.");
		}
		if (newPassword.equalsIgnoreCase(account.nick)) {
			return passwordChanged("The password must not be your nickname.");
		}
		account.password = newPassword;
		return passwordChanged(null);
	}

	// ---- World tour

	/**
	 * The tour's state after command: getState (counts), getLog (counts and the log),
	 * markLogRead (all entries read); null for an unknown command.
	 */
	private ProtocolMessage tourCommand(String nick, String command) {
		Tour tour = tour(nick);
		boolean withLog = false;
		if ("getLog".equals(command)) {
			withLog = true;
		} else if ("markLogRead".equals(command)) {
			tour.read = tour.log.size();
		} else if (!"getState".equals(command)) {
			return null;
		}
		ProtocolMessage state = new ProtocolMessage(WorldTourManager.TOUR_STATE)
				.putInt(WorldTourManager.KEY_PENDING, tour.pending)
				.putInt(WorldTourManager.KEY_UNREAD, tour.log.size() - tour.read);
		if (withLog) {
			// an empty log goes as no list (the app keeps its empty one)
			for (String entry : tour.log) {
				state.add(WorldTourManager.KEY_LOG, entry);
			}
		}
		return state;
	}

	// ---- TAN requests

	private static String today() {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(new Date());
	}

	/**
	 * Asks nick's app for the next TAN of nick's block to confirm action (with the action
	 * confirmed last, if any). Returns the request's id, or null when nick has no TAN left or is
	 * not online.
	 */
	public String requestTan(String nick, String action) {
		TanBlock block = tanBlocks.get(nick.toLowerCase());
		List<ChatServer.Session> targets = new ArrayList<>();
		for (ChatServer.Session session : server.sessions) {
			if (session.account != null && session.account.nick.equalsIgnoreCase(nick)) {
				targets.add(session);
			}
		}
		if (block == null || block.used >= block.codes.size() || targets.isEmpty()) {
			return null;
		}
		int tanNumber;
		synchronized (block) {
			tanNumber = ++block.used;
		}
		String id = "tan-" + lastTanRequest.incrementAndGet();
		tanRequests.put(id, new TanRequest(nick, action, tanNumber));
		ProtocolMessage request = new ProtocolMessage(TanSystem.TAN_REQUEST)
				.putString(TanSystem.KEY_REQUEST_ID, id)
				.putMessage(TanSystem.KEY_CURRENT_ACTION, tanInfo(new TanInfo(tanNumber, block.number, action, "", "")));
		if (block.lastConfirmed != null) {
			request.putMessage(TanSystem.KEY_LAST_ACTION, tanInfo(block.lastConfirmed));
		}
		for (ChatServer.Session session : targets) {
			session.send(request);
		}
		return id;
	}

	private static ProtocolMessage tanInfo(TanInfo info) {
		return new ProtocolMessage("TanInfo")
				.putInt(TanInfo.KEY_TAN_NUMBER, info.getTanNumber())
				.putInt(TanInfo.KEY_BLOCK_NUMBER, info.getBlockNumber())
				.putString(TanInfo.KEY_ACTION, info.getAction())
				.putString(TanInfo.KEY_DATE, info.getDate())
				.putString(TanInfo.KEY_TAN_CODE, info.getTanCode());
	}

	/**
	 * nick's answer to a TAN request: the action is confirmed when the TAN is the one asked for.
	 * A request is answered once; the app gets no reply.
	 */
	private void answerTan(String nick, String requestId, String tan) {
		TanRequest request = requestId == null ? null : tanRequests.get(requestId);
		if (request == null || request.confirmed != null || !request.nick.equalsIgnoreCase(nick)) {
			return;
		}
		TanBlock block = tanBlocks.get(nick.toLowerCase());
		String code = block.codes.get(request.tanNumber - 1);
		request.confirmed = code.equals(tan == null ? null : tan.trim());
		if (request.confirmed) {
			block.lastConfirmed = new TanInfo(request.tanNumber, block.number, request.action, today(), code);
		}
	}

	// ---- Push token report: HTTP on the chat port

	/**
	 * The chat port also answers plain HTTP: a frame starts with its 4-byte length (first byte 0
	 * for any frame under 16 MB), an HTTP request with a letter. When in starts with a letter,
	 * answers that one request and closes the session; returns true then.
	 */
	boolean answerHttp(ChatServer.Session session, DataInputStream in) throws IOException {
		in.mark(1);
		int first = in.read();
		in.reset();
		if (first < 'A' || first > 'Z') {
			return false;
		}
		String requestLine = readLine(in);
		String line;
		do {
			line = readLine(in); // headers: not needed
		} while (line != null && !line.isEmpty());
		String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
		int status = 404;
		String body = "Not found";
		if (parts.length >= 2 && parts[1].startsWith(REPLACE_DEVICE_ID)) {
			Map<String, String> query = query(parts[1]);
			if (!"GET".equals(parts[0])) {
				status = 405;
				body = "GET only";
			} else if (!query.containsKey("oldid") || !query.containsKey("newid")) {
				status = 400;
				body = "oldid and newid needed";
			} else {
				replaceDeviceId(query.get("oldid"), query.get("newid"));
				status = 200;
				body = "OK";
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		OutputStream out = session.socket.getOutputStream();
		out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: text/plain; charset=utf-8"
				+ "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(bytes);
		out.flush();
		session.close();
		return true;
	}

	/**
	 * An app's push token changed from oldId to newId (either empty: none).
	 */
	private void replaceDeviceId(String oldId, String newId) {
		if (!oldId.isEmpty()) {
			deviceIds.remove(oldId);
		}
		if (!newId.isEmpty()) {
			deviceIds.add(newId);
		}
	}

	private static String readLine(DataInputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return c == -1 && line.length() == 0 ? null : line.toString();
	}

	private static Map<String, String> query(String target) throws UnsupportedEncodingException {
		Map<String, String> values = new HashMap<>();
		int start = target.indexOf('?');
		if (start < 0) {
			return values;
		}
		for (String pair : target.substring(start + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return values;
	}
}
