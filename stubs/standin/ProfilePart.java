// Stand-in for the chat server (not the real one, which can't be had here): its settings, contacts, visitors, spotlight, photos and FotoMeet.
package standin;

import com.lanvenor.android.activities.fotomeet.ActivityFotoKingAd;
import com.lanvenor.android.activities.fotomeet.ActivityFotoMeet.AlertState;
import com.lanvenor.android.activities.fotomeet.ActivityFotoMeet.MeetStatus;
import com.lanvenor.android.activities.fotomeet.ActivityFotoMeet.Vote;
import com.lanvenor.android.activities.photoalbum.AlbumInfo;
import com.lanvenor.android.activities.photoalbum.PhotoList;
import com.lanvenor.android.activities.profile.StatusState;
import com.lanvenor.android.activities.profile.details.RelationType;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.core.UserSettings;
import com.lanvenor.android.data.Gender;
import com.lanvenor.android.data.Origin;
import com.lanvenor.android.data.UserEntry;
import com.lanvenor.android.feedback.FeedbackData;
import com.lanvenor.android.messaging.snaps.SnapAnswer;
import com.lanvenor.android.spotlight.SpotlightFragment;
import com.lanvenor.android.util.PurchaseHelper;
import com.lanvenor.android.visitors.VisitorsFragment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * The stand-in chat server's part (not the real server) for users among themselves: the user
 * settings after a login, contact lists with their origins, profile visitors, the spotlight and
 * its purchase, the photos of albums (list, delete, the images over HTTP), FotoMeet (photos to vote
 * on, votes, matches, the FotoMeet contacts, the plus membership) and snap consent. State per
 * account (lowercased nick), from the start data (records profile, fotomeet, vote, photo, listed,
 * visit, spotlight) and the requests.
 */
public class ProfilePart {

	/** Request types this part answers (ChatServer dispatches them here). */
	public static final String FOTOMEET_NEXT = "DMhgmB";
	public static final String FOTOMEET_VOTE = "m56xLA";
	public static final String FOTOMEET_SHOW_ME = "u+XqZ";
	public static final String FOTOMEET_MATCH = "8PYPH";
	public static final String FOTOMEET_CONTACTS = "U2T!hB";
	public static final String SPOTLIGHT_SCORE = "VLh0jA";
	public static final String SPOTLIGHT_FREE = "=cw9";
	public static final String SNAP_CONSENT = "wXUVLB";
	/** Votes a day for users without the plus membership. */
	public static final int VOTE_LIMIT = 20;

	/**
	 * What the start data and the requests tell about one account beyond ChatServer.Account.
	 */
	public static class Profile {
		public String city = "";
		public String relationship = "";
		public String interests = "";
		public boolean plus;
		public StatusState trust = StatusState.NO_DATA;
		/** The account's FotoMeet photo (0: none), its text, and whether others get to see it. */
		public int fotoMeetPhoto;
		public String fotoMeetText = "";
		public boolean shownInFotoMeet;
		/** Photo id to the vote given on it. */
		public final Map<Integer, Vote> votes = new ConcurrentHashMap<>();
		public LocalDate voteDay = LocalDate.now();
		public int votesOnDay;
		/** Spotlight points, the points for a free spotlight, and since when in it (0: not). */
		public int spotlightPoints;
		public int spotlightGoal = 10;
		public long spotlightSince;
		/** Lowercased nick to the origins that user has on this account's lists (besides friends). */
		public final Map<String, Set<Origin>> listed = new ConcurrentHashMap<>();
		/** Lowercased nick to whether this account accepts snaps from that user. */
		public final Map<String, Boolean> snapConsent = new ConcurrentHashMap<>();
		/** The key of the account's current login session (photo server), or null. */
		public String sessionKey;
	}

	/**
	 * A visit of visitor on the profile of visited, at time (ms).
	 */
	public static class Visit {
		public final String visited, visitor;
		public final long time;

		Visit(String visited, String visitor, long time) {
			this.visited = visited;
			this.visitor = visitor;
			this.time = time;
		}
	}

	private final ChatServer chat;
	public final Map<String, Profile> profiles = new ConcurrentHashMap<>();
	public final List<Visit> visits = new CopyOnWriteArrayList<>();

	ProfilePart(ChatServer chat) {
		this.chat = chat;
	}

	public Profile profile(String nick) {
		return profiles.computeIfAbsent(nick.toLowerCase(), k -> new Profile());
	}

	/**
	 * Takes a start-data record of this part; false for any other.
	 * <pre>
	 * profile|nick|city|relationship|interests|plus (1/0)|trust (TRUSTED, VERY_TRUSTED or empty)
	 * fotomeet|nick|photo id (number)|text shown with the photo|shown to others (1/0)
	 * vote|voter|FotoMeet photo id|YES, MAYBE or NO
	 * photo|owner|album id|photo id
	 * listed|owner|nick|origin (WatchList, Tutant)
	 * visit|visited|visitor|minutes ago
	 * spotlight|nick|points|points for a free spotlight|in the spotlight (1/0)
	 * </pre>
	 */
	boolean startData(String[] f) {
		switch (f[0]) {
			case "profile": {
				Profile p = profile(f[1]);
				p.city = f[2];
				p.relationship = f[3];
				p.interests = f[4];
				p.plus = f[5].equals("1");
				p.trust = f[6].isEmpty() ? StatusState.NO_DATA : StatusState.valueOf(f[6]);
				return true;
			}
			case "fotomeet": {
				Profile p = profile(f[1]);
				p.fotoMeetPhoto = Integer.parseInt(f[2]);
				p.fotoMeetText = f[3];
				p.shownInFotoMeet = f[4].equals("1");
				return true;
			}
			case "vote":
				profile(f[1]).votes.put(Integer.parseInt(f[2]), Vote.valueOf(f[3]));
				return true;
			case "photo": {
				for (ChatServer.Album album : chat.albums.getOrDefault(f[1].toLowerCase(), new ArrayList<>())) {
					if (album.id.equals(f[2])) {
						album.photos.add(new ChatServer.Photo(f[3], null, System.currentTimeMillis()));
					}
				}
				return true;
			}
			case "listed":
				profile(f[1]).listed.computeIfAbsent(f[2].toLowerCase(), k -> ConcurrentHashMap.newKeySet())
						.add(Origin.valueOf(f[3]));
				return true;
			case "visit":
				visits.add(new Visit(f[1], f[2], System.currentTimeMillis() - Long.parseLong(f[3]) * 60000L));
				return true;
			case "spotlight": {
				Profile p = profile(f[1]);
				p.spotlightPoints = Integer.parseInt(f[2]);
				p.spotlightGoal = Integer.parseInt(f[3]);
				p.spotlightSince = f[4].equals("1") ? System.currentTimeMillis() : 0;
				return true;
			}
			default:
				return false;
		}
	}

	/**
	 * Answers one request of this part (the types ChatServer dispatches here).
	 */
	void handle(ChatServer.Session session, ProtocolMessage message) {
		if (session.account == null) {
			return;
		}
		switch (message.getType()) {
			case UserSettings.REQUEST:
				session.send(settings(session.account));
				break;
			case VisitorsFragment.REQUEST_VISITORS:
				sendVisitors(session, message.getInt(VisitorsFragment.KEY_COUNT));
				break;
			case SpotlightFragment.REQUEST_SPOTLIGHT:
				sendSpotlight(session);
				break;
			case SPOTLIGHT_SCORE:
				sendSpotlightScore(session);
				break;
			case SPOTLIGHT_FREE:
				freeSpotlight(session);
				break;
			case PurchaseHelper.REPORT_PURCHASE:
				purchased(session, message.getString(PurchaseHelper.KEY_SKU));
				break;
			case PhotoList.REQUEST_PHOTOS:
				sendPhotos(session, message.getString(PhotoList.KEY_NICK), message.getString(AlbumInfo.KEY_ID));
				break;
			case PhotoList.DELETE_PHOTO:
				deletePhoto(session, message);
				break;
			case FOTOMEET_NEXT:
				sendFotoMeet(session);
				break;
			case FOTOMEET_VOTE:
				vote(session, message);
				break;
			case FOTOMEET_SHOW_ME:
				profile(session.account.nick).shownInFotoMeet = message.getBoolean("RUyE+A");
				break;
			case FOTOMEET_MATCH:
				sendMatch(session, message.getInt("MdMDJC"));
				break;
			case FOTOMEET_CONTACTS:
				sendFotoMeetContacts(session);
				break;
			case SNAP_CONSENT:
				String nick = message.getString("S9+PpB");
				if (nick != null) {
					profile(session.account.nick).snapConsent.put(nick.toLowerCase(),
							SnapAnswer.Yes.getProtocolEnumType().equals(message.getString("5rFq6")));
				}
				break;
			default:
				break;
		}
	}

	private static Gender gender(ChatServer.Account account) {
		return account.gender.equals("m") ? Gender.male : account.gender.equals("f") ? Gender.female : Gender.unknown;
	}

	/**
	 * A user message: nick, age, gender, whether online, and (non-empty) the origins.
	 */
	private static ProtocolMessage user(ChatServer.Account account, Set<Origin> origins) {
		ProtocolMessage user = new ProtocolMessage("rjmk?A")
				.putString(UserEntry.KEY_NICK, account.nick)
				.putInt(UserEntry.KEY_AGE, account.age)
				.putEnum(Gender.KEY, gender(account).getProtocolEnumType())
				.putBoolean(UserEntry.KEY_ONLINE, account.online);
		for (Origin origin : origins) {
			user.add(Origin.KEY, origin.getProtocolEnumType());
		}
		return user;
	}

	private ChatServer.Account account(String nick) {
		return nick == null ? null : chat.accounts.get(nick.toLowerCase());
	}

	// ---- Settings after a login.

	/**
	 * The settings message (UserSettings.TYPE) for account, with a new session key for the photo
	 * server.
	 */
	public ProtocolMessage settings(ChatServer.Account account) {
		Profile p = profile(account.nick);
		if (p.sessionKey == null) {
			p.sessionKey = UUID.randomUUID().toString();
		}
		return new ProtocolMessage(UserSettings.TYPE)
				.putString(UserSettings.KEY_NICK, account.nick)
				.putString(UserSettings.KEY_ACCOUNT_ID, String.valueOf(Math.abs(account.nick.toLowerCase().hashCode())))
				.putString(UserSettings.KEY_SPOTLIGHT_PRICE, "0,99 €")
				.putBoolean(UserSettings.KEY_CAN_PURCHASE, true)
				.putString(FeedbackData.KEY_SESSION_KEY, p.sessionKey)
				.putString(FeedbackData.KEY_PHOTO_SERVER, chat.http.url(""));
	}

	// ---- Contacts: the friends of the start data, the other lists, the FotoMeet matches.

	/**
	 * The origins nick has for owner's lists.
	 */
	private Set<Origin> origins(String owner, String nick) {
		Set<Origin> origins = new LinkedHashSet<>();
		for (String friend : chat.contacts.getOrDefault(owner.toLowerCase(), new ArrayList<>())) {
			if (friend.equalsIgnoreCase(nick)) {
				origins.add(Origin.FriendList);
			}
		}
		origins.addAll(profile(owner).listed.getOrDefault(nick.toLowerCase(), new LinkedHashSet<>()));
		if (matched(owner, nick)) {
			origins.add(Origin.FotoMeet);
		}
		return origins;
	}

	/**
	 * Answers the session's user with everyone on their lists ("XI!FWA"), by nick, each with the
	 * lists they are on.
	 */
	void sendContacts(ChatServer.Session session) {
		if (session.account == null) {
			return;
		}
		String me = session.account.nick;
		Map<String, ChatServer.Account> users = new TreeMap<>();
		for (String nick : chat.contacts.getOrDefault(me.toLowerCase(), new ArrayList<>())) {
			ChatServer.Account a = account(nick);
			if (a != null) {
				users.put(a.nick.toLowerCase(), a);
			}
		}
		for (String nick : profile(me).listed.keySet()) {
			ChatServer.Account a = account(nick);
			if (a != null) {
				users.put(nick, a);
			}
		}
		for (ChatServer.Account a : fotoMeetContacts(me)) {
			users.put(a.nick.toLowerCase(), a);
		}
		ProtocolMessage answer = new ProtocolMessage(com.lanvenor.android.share.ContactsFragment.CONTACTS);
		for (ChatServer.Account a : users.values()) {
			answer.add(UserEntry.KEY_USERS, user(a, origins(me, a.nick)));
		}
		session.send(answer);
	}

	// ---- Visitors.

	/**
	 * A logged-in user looked at nick's profile (the profile screen's user request).
	 */
	void visit(ChatServer.Session session, ProtocolMessage request) {
		String nick = request.getString(UserEntry.KEY_NICK);
		ChatServer.Account visited = account(nick);
		if (session.account != null && visited != null && visited != session.account) {
			visits.add(new Visit(visited.nick, session.account.nick, System.currentTimeMillis()));
		}
	}

	/**
	 * The latest count visitors of the session's user, latest first, each once.
	 */
	private void sendVisitors(ChatServer.Session session, int count) {
		List<Visit> mine = new ArrayList<>();
		for (Visit visit : visits) {
			if (visit.visited.equalsIgnoreCase(session.account.nick)) {
				mine.add(visit);
			}
		}
		mine.sort(Comparator.comparingLong((Visit v) -> v.time).reversed());
		ProtocolMessage answer = new ProtocolMessage(VisitorsFragment.VISITORS);
		Set<String> seen = new LinkedHashSet<>();
		for (Visit visit : mine) {
			ChatServer.Account visitor = account(visit.visitor);
			if (visitor != null && seen.size() < count && seen.add(visitor.nick.toLowerCase())) {
				answer.add(VisitorsFragment.KEY_VISITS, new ProtocolMessage("vI3stA")
						.putMessage(VisitorsFragment.KEY_USER, user(visitor, new LinkedHashSet<>()))
						.putLong(VisitorsFragment.KEY_TIME, visit.time));
			}
		}
		session.send(answer);
	}

	// ---- Spotlight.

	private void sendSpotlight(ChatServer.Session session) {
		List<ChatServer.Account> inSpotlight = new ArrayList<>();
		for (ChatServer.Account a : chat.accounts.values()) {
			if (profile(a.nick).spotlightSince > 0) {
				inSpotlight.add(a);
			}
		}
		inSpotlight.sort(Comparator.comparingLong((ChatServer.Account a) -> profile(a.nick).spotlightSince).reversed());
		ProtocolMessage answer = new ProtocolMessage(SpotlightFragment.SPOTLIGHT);
		for (ChatServer.Account a : inSpotlight) {
			answer.add(UserEntry.KEY_USERS, user(a, new LinkedHashSet<>()));
		}
		session.send(answer);
	}

	private void sendSpotlightScore(ChatServer.Session session) {
		Profile p = profile(session.account.nick);
		session.send(new ProtocolMessage("bXeQy").putInt("p13LXB", p.spotlightPoints).putInt("w=Vs=A", p.spotlightGoal));
	}

	/**
	 * A free spotlight for the points: only with enough of them, which it uses up.
	 */
	private void freeSpotlight(ChatServer.Session session) {
		Profile p = profile(session.account.nick);
		if (p.spotlightPoints < p.spotlightGoal) {
			session.send(new ProtocolMessage("Iu2TTB"));
			return;
		}
		p.spotlightPoints -= p.spotlightGoal;
		p.spotlightSince = System.currentTimeMillis();
		session.send(new ProtocolMessage("XWQGq"));
		sendSpotlightScore(session);
	}

	/**
	 * A bought item reported by the app: a spotlight ("6cfan"), or the FotoMeet plus membership;
	 * other products are the shop part's.
	 */
	private void purchased(ChatServer.Session session, String sku) {
		Profile p = profile(session.account.nick);
		if ("spotlight_single".equals(sku)) {
			p.spotlightSince = System.currentTimeMillis();
			session.send(new ProtocolMessage("6cfan").putString("S9+PpB", session.account.nick));
		} else if (ActivityFotoKingAd.SKU.equals(sku)) {
			p.plus = true;
			session.send(new ProtocolMessage(ActivityFotoKingAd.PLUS_BOUGHT).putString("S9+PpB", session.account.nick));
		} else {
			chat.shop.purchased(session, sku); // smileys, slots, currency packs
		}
	}

	// ---- Photos of albums, and the images over HTTP.

	private ChatServer.Album album(String owner, String albumId) {
		for (ChatServer.Album album : chat.albums.getOrDefault(owner.toLowerCase(), new ArrayList<>())) {
			if (album.id.equals(albumId)) {
				return album;
			}
		}
		return null;
	}

	private void sendPhotos(ChatServer.Session session, String nick, String albumId) {
		ChatServer.Album album = nick == null ? null : album(nick, albumId);
		ProtocolMessage answer = new ProtocolMessage(PhotoList.PHOTOS).putString(PhotoList.KEY_NICK, nick)
				.putString(AlbumInfo.KEY_ID, albumId);
		if (album != null) {
			for (ChatServer.Photo photo : album.photos) {
				answer.add(PhotoList.KEY_PHOTOS, new ProtocolMessage(PhotoList.PHOTO)
						.putString(PhotoList.KEY_PHOTO_ID, photo.id)
						.putString(PhotoList.KEY_URL, chat.http.url("/photo/" + photo.id))
						.putLong(PhotoList.KEY_TIME, photo.time));
			}
		}
		session.send(answer);
	}

	/**
	 * Deletes a photo from one of the session user's own albums and answers the album's new list.
	 */
	private void deletePhoto(ChatServer.Session session, ProtocolMessage request) {
		String owner = request.getString(PhotoList.KEY_NICK);
		String albumId = request.getString(AlbumInfo.KEY_ID);
		String photoId = request.getString(PhotoList.KEY_PHOTO_ID);
		ProtocolMessage refused = new ProtocolMessage(PhotoList.DELETE_REFUSED).putString(PhotoList.KEY_PHOTO_ID, photoId);
		if (owner == null || !owner.equalsIgnoreCase(session.account.nick)) {
			session.send(refused.putString(PhotoList.KEY_ERROR, "You can only delete your own photos."));
			return;
		}
		ChatServer.Album album = album(owner, albumId);
		ChatServer.Photo photo = null;
		for (ChatServer.Photo p : album == null ? new ArrayList<ChatServer.Photo>() : album.photos) {
			if (p.id.equals(photoId)) {
				photo = p;
			}
		}
		if (photo == null) {
			session.send(refused.putString(PhotoList.KEY_ERROR, "This photo does not exist."));
			return;
		}
		album.photos.remove(photo);
		sendPhotos(session, owner, albumId);
	}

	/**
	 * The image of photo id (an album photo, or "fm" + a FotoMeet photo id), or null for none:
	 * the uploaded bytes, else a plain picture made for the id.
	 */
	byte[] photo(String id) {
		for (List<ChatServer.Album> list : chat.albums.values()) {
			for (ChatServer.Album album : list) {
				for (ChatServer.Photo photo : album.photos) {
					if (photo.id.equals(id)) {
						return photo.data != null ? photo.data : picture(id);
					}
				}
			}
		}
		for (Profile p : profiles.values()) {
			if (p.fotoMeetPhoto != 0 && id.equals("fm" + p.fotoMeetPhoto)) {
				return picture(id);
			}
		}
		return null;
	}

	/**
	 * The profile picture of nick for a request with session key key: null for an unknown user or
	 * a key of no login session.
	 */
	byte[] userPicture(String nick, String key) {
		boolean validKey = false;
		for (Profile p : profiles.values()) {
			validKey |= key != null && key.equals(p.sessionKey);
		}
		ChatServer.Account account = account(nick);
		if (!validKey || account == null) {
			return null;
		}
		int fotoMeetPhoto = profile(nick).fotoMeetPhoto;
		return picture(fotoMeetPhoto != 0 ? "fm" + fotoMeetPhoto : "user:" + account.nick.toLowerCase());
	}

	/**
	 * A small PNG in one colour made from name.
	 */
	private static byte[] picture(String name) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(name.hashCode() & 0xFFFFFF).getRGB();
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", bytes);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	// ---- FotoMeet.

	private static boolean likes(Vote vote) {
		return vote == Vote.YES || vote == Vote.MAYBE;
	}

	/**
	 * Whether voter voted yes or maybe on the FotoMeet photo of nick.
	 */
	private boolean likes(String voter, String nick) {
		int photo = profile(nick).fotoMeetPhoto;
		return photo != 0 && likes(profile(voter).votes.get(photo));
	}

	/**
	 * Both like each other's FotoMeet photo.
	 */
	private boolean matched(String a, String b) {
		return likes(a, b) && likes(b, a);
	}

	private ChatServer.Account ownerOf(int photo) {
		for (ChatServer.Account a : chat.accounts.values()) {
			if (photo != 0 && profile(a.nick).fotoMeetPhoto == photo) {
				return a;
			}
		}
		return null;
	}

	/**
	 * The users whose photos voter may vote on next, by photo id: shown in FotoMeet, not voted on.
	 */
	private List<ChatServer.Account> candidates(String voter) {
		Profile mine = profile(voter);
		List<ChatServer.Account> list = new ArrayList<>();
		for (ChatServer.Account a : chat.accounts.values()) {
			Profile p = profile(a.nick);
			if (!a.nick.equalsIgnoreCase(voter) && p.fotoMeetPhoto != 0 && p.shownInFotoMeet
					&& !mine.votes.containsKey(p.fotoMeetPhoto)) {
				list.add(a);
			}
		}
		list.sort(Comparator.comparingInt((ChatServer.Account a) -> profile(a.nick).fotoMeetPhoto));
		return list;
	}

	private int votesToday(Profile p) {
		if (!p.voteDay.equals(LocalDate.now())) {
			p.voteDay = LocalDate.now();
			p.votesOnDay = 0;
		}
		return p.votesOnDay;
	}

	private int totalPics(String nick) {
		int count = 0;
		for (ChatServer.Album album : chat.albums.getOrDefault(nick.toLowerCase(), new ArrayList<>())) {
			count += album.photos.size();
		}
		return count;
	}

	/**
	 * The next FotoMeet photo for the session's user ("hO0shA"): the status (no own photo, vote
	 * limit, nothing left, or go on), whether the user still has to decide about being shown, and
	 * in the normal case the entry with the addresses of the next photos to load ahead.
	 */
	private void sendFotoMeet(ChatServer.Session session) {
		String me = session.account.nick;
		Profile mine = profile(me);
		List<ChatServer.Account> candidates = candidates(me);
		MeetStatus status = mine.fotoMeetPhoto == 0 ? MeetStatus.NO_PHOTO
				: !mine.plus && votesToday(mine) >= VOTE_LIMIT ? MeetStatus.LIMIT_REACHED
				: candidates.isEmpty() ? MeetStatus.NO_MATCHES : MeetStatus.DONT_STOP;
		AlertState alert = mine.shownInFotoMeet ? AlertState.NO_ALERT : AlertState.NOT_SHOWN;
		ProtocolMessage entries = new ProtocolMessage("i6TTL");
		ProtocolMessage preload = new ProtocolMessage("NVlriB");
		ProtocolMessage answer = new ProtocolMessage("hO0shA")
				.putMessage("U7i9w", new ProtocolMessage("U7i9w").putBoolean("GXECmA", mine.plus))
				.putInt("r+xkRB", status.ordinal())
				.putInt("IWlqAC", alert.ordinal());
		if (status == MeetStatus.DONT_STOP) {
			ChatServer.Account owner = candidates.get(0);
			Profile p = profile(owner.nick);
			int likes = 0;
			for (Profile voter : profiles.values()) {
				likes += likes(voter.votes.get(p.fotoMeetPhoto)) ? 1 : 0;
			}
			ProtocolMessage entry = new ProtocolMessage("_y65MB")
					.putMessage("kEgKA", new ProtocolMessage("kEgKA").putString("S9+PpB", owner.nick))
					.putInt("MdMDJC", p.fotoMeetPhoto)
					.putString("piuDZ", chat.http.url("/photo/fm" + p.fotoMeetPhoto))
					.putInt("FI1zjA", owner.age)
					.putInt("HAc6CA", likes)
					.putInt("bU5lnA", totalPics(owner.nick))
					.putBoolean("Qb_dJA", p.plus)
					.putBoolean("48TC!B", likes(owner.nick, me))
					.putEnum(Gender.KEY, gender(owner).getProtocolEnumType());
			if (p.trust != StatusState.NO_DATA) {
				entry.putEnum("oFBwvA", p.trust.getProtocolEnumType());
			}
			entries.add("_y65MB", entry);
			for (int i = 0; i < Math.min(4, candidates.size()); i++) {
				preload.add("piuDZ", chat.http.url("/photo/fm" + profile(candidates.get(i).nick).fotoMeetPhoto));
			}
			if (!p.fotoMeetText.isEmpty()) {
				answer.putMessage("FasPyA", new ProtocolMessage("FasPyA").putString("blejO", String.valueOf(p.fotoMeetPhoto))
						.putString("QUEWnB", p.fotoMeetText));
			}
		}
		session.send(answer.putMessage("i6TTL", entries).putMessage("NVlriB", preload));
	}

	/**
	 * A vote on a FotoMeet photo (a new one, or again on one voted before); answered with the next
	 * photo. Past the day's limit (without plus) only the limit is answered.
	 */
	private void vote(ChatServer.Session session, ProtocolMessage request) {
		Profile mine = profile(session.account.nick);
		Vote vote = null;
		for (Vote v : Vote.values()) {
			if (v.getProtocolEnumType().equals(request.getString("S!7r=A"))) {
				vote = v;
			}
		}
		int photo = request.getInt("MdMDJC");
		if (vote != null && ownerOf(photo) != null && (mine.plus || votesToday(mine) < VOTE_LIMIT)) {
			mine.votes.put(photo, vote);
			mine.votesOnDay++;
		}
		sendFotoMeet(session);
	}

	/**
	 * The data of the owner of FotoMeet photo photo for the match screen ("BdbQzB"); nothing when
	 * the two did not match.
	 */
	private void sendMatch(ChatServer.Session session, int photo) {
		ChatServer.Account owner = ownerOf(photo);
		if (owner == null || !matched(session.account.nick, owner.nick)) {
			return;
		}
		Profile p = profile(owner.nick);
		ProtocolMessage info = new ProtocolMessage("M3el1A")
				.putMessage("rjmk?A", user(owner, origins(session.account.nick, owner.nick)))
				.putMessage("!RsKtB", new ProtocolMessage("!RsKtB").putBoolean("Qb_dJA", p.plus))
				.putInt("HAc6CA", -1)
				.putString("QlffTB", p.city);
		if (!p.relationship.isEmpty()) {
			info.add("O1s8X", new ProtocolMessage("O1s8X").putEnum("f3b!9A", RelationType.RELATIONSHIP.getProtocolEnumType())
					.putString("8yXNvB", p.relationship));
		}
		if (!p.interests.isEmpty()) {
			info.add("O1s8X", new ProtocolMessage("O1s8X").putEnum("f3b!9A", RelationType.INTERESTS.getProtocolEnumType())
					.putString("8yXNvB", p.interests));
		}
		session.send(new ProtocolMessage("BdbQzB").putMessage("M3el1A", info));
	}

	/**
	 * The users nick matched with in FotoMeet, by nick.
	 */
	private List<ChatServer.Account> fotoMeetContacts(String nick) {
		List<ChatServer.Account> list = new ArrayList<>();
		for (ChatServer.Account a : chat.accounts.values()) {
			if (!a.nick.equalsIgnoreCase(nick) && matched(nick, a.nick)) {
				list.add(a);
			}
		}
		list.sort(Comparator.comparing((ChatServer.Account a) -> a.nick.toLowerCase()));
		return list;
	}

	/**
	 * The session user's FotoMeet contacts ("qXidBB"), each with its age beside the user.
	 */
	private void sendFotoMeetContacts(ChatServer.Session session) {
		ProtocolMessage answer = new ProtocolMessage("qXidBB");
		for (ChatServer.Account a : fotoMeetContacts(session.account.nick)) {
			Set<Origin> origins = new LinkedHashSet<>();
			origins.add(Origin.FotoMeet);
			answer.add("eXuFHC", new ProtocolMessage("eXuFHC").putMessage("rjmk?A", user(a, origins)).putInt("HAc6CA", a.age));
		}
		session.send(answer);
	}
}
