// Stand-in for the chat server (not the real one, which can't be had here): its geo hot spots.
package standin;

import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.geohotspots.HotSpotManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in chat server's part (not the real server) for geo hot spots: the categories, the
 * hot spots with their place and the users who pinned them (members), answering nearby requests
 * by distance, single hot spots with their members, pins, creation, and updates of a hot spot to
 * the sessions that subscribed to it. Start data records hotspotcategory and hotspot.
 */
public class HotSpotPart {

	/**
	 * A hot spot category: its colours as ARGB.
	 */
	public static class Category {
		public final int id;
		public final String name;
		public final int color, textColor;

		Category(int id, String name, int color, int textColor) {
			this.id = id;
			this.name = name;
			this.color = color;
			this.textColor = textColor;
		}
	}

	/**
	 * A hot spot; members: the nicks that pinned it, in pin order.
	 */
	public static class HotSpot {
		public final long id;
		public final String name, description;
		public final double latitude, longitude;
		public final int category;
		public final List<String> members = new CopyOnWriteArrayList<>();

		HotSpot(long id, String name, double latitude, double longitude, int category, String description) {
			this.id = id;
			this.name = name;
			this.latitude = latitude;
			this.longitude = longitude;
			this.category = category;
			this.description = description;
		}

		boolean isMember(String nick) {
			for (String member : members) {
				if (member.equalsIgnoreCase(nick)) {
					return true;
				}
			}
			return false;
		}
	}

	private final ChatServer chat;
	public final Map<Integer, Category> categories = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>());
	public final List<HotSpot> hotSpots = new CopyOnWriteArrayList<>();
	/**
	 * Hot spot id to the sessions that get its updates.
	 */
	private final Map<Long, Set<ChatServer.Session>> subscribers = new ConcurrentHashMap<>();

	HotSpotPart(ChatServer chat) {
		this.chat = chat;
	}

	private static int rgb(String rgb) {
		String[] c = rgb.split(",");
		return 0xFF000000 | Integer.parseInt(c[0]) << 16 | Integer.parseInt(c[1]) << 8 | Integer.parseInt(c[2]);
	}

	/**
	 * hotspotcategory|id|name|colour (r,g,b)|text colour (r,g,b);
	 * hotspot|id|name|latitude|longitude|category id|description|members (',').
	 */
	boolean startData(String[] f) {
		switch (f[0]) {
			case "hotspotcategory":
				categories.put(Integer.parseInt(f[1]), new Category(Integer.parseInt(f[1]), f[2], rgb(f[3]), rgb(f[4])));
				return true;
			case "hotspot":
				HotSpot hotSpot = new HotSpot(Long.parseLong(f[1]), f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4]),
						Integer.parseInt(f[5]), f[6]);
				for (String member : f[7].split(",")) {
					if (!member.isEmpty()) {
						hotSpot.members.add(member);
					}
				}
				hotSpots.add(hotSpot);
				return true;
			default:
				return false;
		}
	}

	private HotSpot find(long id) {
		for (HotSpot hotSpot : hotSpots) {
			if (hotSpot.id == id) {
				return hotSpot;
			}
		}
		return null;
	}

	/**
	 * The great-circle distance in km.
	 */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private boolean isOnline(String nick) {
		ChatServer.Account account = chat.accounts.get(nick.toLowerCase());
		return account != null && account.online;
	}

	/**
	 * hotSpot as viewer sees it (pinned or not), with up to maxMembers members (online first).
	 */
	private ProtocolMessage message(HotSpot hotSpot, String viewer, int maxMembers) {
		int online = 0;
		List<String> onlineFirst = new ArrayList<>();
		List<String> offline = new ArrayList<>();
		for (String member : hotSpot.members) {
			if (isOnline(member)) {
				online++;
				onlineFirst.add(member);
			} else {
				offline.add(member);
			}
		}
		ProtocolMessage m = new ProtocolMessage(HotSpotManager.HOTSPOT)
				.putLong(HotSpotManager.KEY_ID, hotSpot.id)
				.putString(HotSpotManager.KEY_NAME, hotSpot.name)
				.putString(HotSpotManager.KEY_LAT, String.valueOf(hotSpot.latitude))
				.putString(HotSpotManager.KEY_LON, String.valueOf(hotSpot.longitude))
				.putInt(HotSpotManager.KEY_CATEGORY, hotSpot.category)
				.putInt(HotSpotManager.KEY_USER_COUNT, hotSpot.members.size())
				.putInt(HotSpotManager.KEY_ONLINE_COUNT, online)
				.putBoolean(HotSpotManager.KEY_PINNED, hotSpot.isMember(viewer))
				.putString(HotSpotManager.KEY_DESCRIPTION, hotSpot.description);
		onlineFirst.addAll(offline);
		for (int i = 0; i < Math.min(maxMembers, onlineFirst.size()); i++) {
			m.add(HotSpotManager.KEY_MEMBERS, new ProtocolMessage(HotSpotManager.KEY_MEMBERS)
					.putString(HotSpotManager.KEY_NICK, onlineFirst.get(i))
					.putBoolean(HotSpotManager.KEY_ONLINE, i < online));
		}
		return m;
	}

	void handle(ChatServer.Session session, ProtocolMessage message) {
		if (session.account == null) {
			return;
		}
		String nick = session.account.nick;
		switch (message.getType()) {
			case HotSpotManager.REQUEST_NEARBY:
				sendNearby(session, message);
				break;
			case HotSpotManager.REQUEST_HOTSPOT: {
				HotSpot hotSpot = find(message.getLong(HotSpotManager.KEY_ID));
				if (hotSpot != null) {
					session.send(message(hotSpot, nick, message.getInt(HotSpotManager.KEY_MAX_MEMBERS)));
				}
				break;
			}
			case HotSpotManager.PIN: {
				HotSpot hotSpot = find(message.getLong(HotSpotManager.KEY_ID));
				if (hotSpot == null) {
					break;
				}
				if (message.getBoolean(HotSpotManager.KEY_PINNED)) {
					if (!hotSpot.isMember(nick)) {
						hotSpot.members.add(nick);
					}
				} else {
					hotSpot.members.removeIf(member -> member.equalsIgnoreCase(nick));
				}
				session.send(message(hotSpot, nick, Integer.MAX_VALUE));
				changed(hotSpot, session);
				break;
			}
			case HotSpotManager.SUBSCRIBE: {
				long id = message.getLong(HotSpotManager.KEY_ID);
				if (message.getBoolean(HotSpotManager.KEY_ON)) {
					subscribers.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet()).add(session);
				} else if (subscribers.containsKey(id)) {
					subscribers.get(id).remove(session);
				}
				break;
			}
			case HotSpotManager.CREATE:
				create(session, message);
				break;
			default:
				break;
		}
	}

	/**
	 * Sends hotSpot's new state to its subscribers but except.
	 */
	private void changed(HotSpot hotSpot, ChatServer.Session except) {
		for (ChatServer.Session s : subscribers.getOrDefault(hotSpot.id, java.util.Collections.emptySet())) {
			if (s != except && s.account != null && chat.sessions.contains(s)) {
				s.send(message(hotSpot, s.account.nick, Integer.MAX_VALUE));
			}
		}
	}

	/**
	 * The hot spots within the radius, nearest first, then the user's pinned ones further away;
	 * for an unknown location (-1000, -1000) the pinned ones only. The categories come along.
	 */
	private void sendNearby(ChatServer.Session session, ProtocolMessage request) {
		String nick = session.account.nick;
		double lat = Double.parseDouble(request.getString(HotSpotManager.KEY_LAT));
		double lon = Double.parseDouble(request.getString(HotSpotManager.KEY_LON));
		boolean known = lat > -500 || lon > -500;
		int radius = request.getInt(HotSpotManager.KEY_RADIUS);
		List<HotSpot> near = new ArrayList<>();
		List<HotSpot> pinnedFar = new ArrayList<>();
		for (HotSpot hotSpot : hotSpots) {
			if (known && distance(lat, lon, hotSpot.latitude, hotSpot.longitude) <= radius) {
				near.add(hotSpot);
			} else if (hotSpot.isMember(nick)) {
				pinnedFar.add(hotSpot);
			}
		}
		near.sort(Comparator.comparingDouble(h -> distance(lat, lon, h.latitude, h.longitude)));
		near.addAll(pinnedFar);
		ProtocolMessage answer = new ProtocolMessage(HotSpotManager.NEARBY);
		for (HotSpot hotSpot : near) {
			answer.add(HotSpotManager.KEY_HOTSPOTS, message(hotSpot, nick, 0));
		}
		for (Category category : new ArrayList<>(categories.values())) {
			answer.add(HotSpotManager.KEY_CATEGORIES, new ProtocolMessage(HotSpotManager.KEY_CATEGORIES)
					.putInt(HotSpotManager.KEY_ID, category.id)
					.putString(HotSpotManager.KEY_NAME, category.name)
					.putInt(HotSpotManager.KEY_COLOR, category.color)
					.putInt(HotSpotManager.KEY_TEXT_COLOR, category.textColor));
		}
		session.send(answer);
	}

	/**
	 * A new hot spot: a name of at least 3 letters, a known category, a place on earth, and no
	 * hot spot of that name within 100 m. The creator pins it.
	 */
	private synchronized void create(ChatServer.Session session, ProtocolMessage request) {
		String requestId = request.getString(HotSpotManager.KEY_REQUEST);
		String name = request.getString(HotSpotManager.KEY_NAME);
		name = name == null ? "" : name.trim();
		double lat = Double.parseDouble(request.getString(HotSpotManager.KEY_LAT));
		double lon = Double.parseDouble(request.getString(HotSpotManager.KEY_LON));
		String error = null;
		if (name.length() < 3) {
			error = "The name needs at least 3 letters.";
		} else if (!categories.containsKey(request.getInt(HotSpotManager.KEY_CATEGORY))) {
			error = "Unknown category.";
		} else if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
			error = "Your location is unknown.";
		} else {
			for (HotSpot hotSpot : hotSpots) {
				if (hotSpot.name.equalsIgnoreCase(name) && distance(lat, lon, hotSpot.latitude, hotSpot.longitude) < 0.1) {
					error = "There is already a hot spot of that name here.";
				}
			}
		}
		if (error != null) {
			session.send(new ProtocolMessage(HotSpotManager.CREATE_FAILED).putString(HotSpotManager.KEY_REQUEST, requestId)
					.putString(HotSpotManager.KEY_ERROR, error));
			return;
		}
		long id = 1;
		for (HotSpot hotSpot : hotSpots) {
			id = Math.max(id, hotSpot.id + 1);
		}
		HotSpot hotSpot = new HotSpot(id, name, lat, lon, request.getInt(HotSpotManager.KEY_CATEGORY), "");
		hotSpot.members.add(session.account.nick);
		hotSpots.add(hotSpot);
		session.send(message(hotSpot, session.account.nick, Integer.MAX_VALUE).putString(HotSpotManager.KEY_REQUEST, requestId));
	}
}
