package com.lanvenor.android.geohotspots;

import android.graphics.Color;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.geohotspots.model.GeoLocation;
import com.lanvenor.android.geohotspots.model.HotSpot;
import com.lanvenor.android.geohotspots.model.HotSpotCategory;
import com.lanvenor.android.geohotspots.model.HotSpotLocationImpl;
import com.lanvenor.android.geohotspots.model.HotSpotPicture;
import com.lanvenor.android.util.MessageReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hot spots over the chat connection: the ones near a location (with the user's pinned ones and
 * the categories), a single hot spot with its members, pinning, live updates of a hot spot, and
 * creating one. Answers arrive on the main thread; callbacks and listeners are called there.
 */
public final class HotSpotManager {

	/** Request: the hot spots within KEY_RADIUS km of KEY_LAT/KEY_LON, answered with NEARBY. */
	public static final String REQUEST_NEARBY = "Hn4yQB";
	/** The hot spots near the asked location (nearest first), the user's pinned ones, the categories. */
	public static final String NEARBY = "Hl7nRA";
	/** Request: one hot spot with up to KEY_MAX_MEMBERS members, answered with HOTSPOT. */
	public static final String REQUEST_HOTSPOT = "Hg2tWA";
	/** One hot spot (with its members when loaded singly); also sent on each change of a subscribed one. */
	public static final String HOTSPOT = "=ZFSO";
	/** Request: pin (KEY_PINNED true) or unpin a hot spot; answered with HOTSPOT. */
	public static final String PIN = "Hp5kZB";
	/** Request: updates of a hot spot on (KEY_ON true) or off. */
	public static final String SUBSCRIBE = "Hu6sJA";
	/** Request: create a hot spot; answered with HOTSPOT (with KEY_REQUEST) or CREATE_FAILED. */
	public static final String CREATE = "Hc8rMA";
	public static final String CREATE_FAILED = "Hx3eFB";
	public static final String KEY_ID = "hI4dxB", KEY_NAME = "hN7amA", KEY_LAT = "hL2atB", KEY_LON = "hL9onA",
			KEY_CATEGORY = "hC3atA", KEY_USER_COUNT = "hU5crB", KEY_ONLINE_COUNT = "hO8ncA", KEY_PINNED = "hP6inB",
			KEY_PICTURE_URL = "hP2urA", KEY_DESCRIPTION = "hD4scB", KEY_MEMBERS = "hM7emA", KEY_NICK = "S9+PpB",
			KEY_ONLINE = "hO3nlB", KEY_RADIUS = "hR5adA", KEY_HOTSPOTS = "hS8ptB", KEY_CATEGORIES = "hK2tgA",
			KEY_COLOR = "hC6olB", KEY_TEXT_COLOR = "hT9xcA", KEY_MAX_MEMBERS = "hX4mxB", KEY_ON = "hO1nfB",
			KEY_PICTURE_ID = "hP5icA", KEY_REQUEST = "hQ3rqA", KEY_ERROR = "hE2rrA";

	/**
	 * Gets a hot spot loaded singly.
	 */
	public interface HotSpotCallback {
		void onHotSpotLoaded(HotSpot hotSpot);
	}

	/**
	 * Gets the outcome of a create request.
	 */
	public interface HotSpotCreateCallback {
		void onSuccess(HotSpot hotSpot);

		void onError(String message);
	}

	/**
	 * Told when the nearby or pinned hot spots changed.
	 */
	public interface HotSpotListener {
		void onHotSpotsChanged();
	}

	/**
	 * The location the last nearby request was made for ((-1000, -1000) when it was unknown), or
	 * null before the first.
	 */
	public static GeoLocation lastLocation;
	/**
	 * The radius (km) of the last nearby request.
	 */
	private static int lastRadius;

	private static final List<HotSpot> nearby = new CopyOnWriteArrayList<HotSpot>();
	private static final Map<Integer, HotSpotCategory> categories = new LinkedHashMap<Integer, HotSpotCategory>();
	/** The loads waiting for each hot spot: each callback with the members it asked for. */
	private static final Map<Long, Map<HotSpotCallback, Integer>> pendingLoads = new HashMap<Long, Map<HotSpotCallback, Integer>>();
	private static final Map<String, HotSpotCreateCallback> pendingCreates = new HashMap<String, HotSpotCreateCallback>();
	private static final Map<Long, HotSpot> loaded = new HashMap<Long, HotSpot>();
	private static final List<HotSpotListener> listeners = new CopyOnWriteArrayList<HotSpotListener>();
	private static ConnectionClient registeredWith;

	private static final MessageReceiver receiver = new MessageReceiver() {
		@Override
		public Collection<String> getReceiveWishes() {
			return Arrays.asList(NEARBY, HOTSPOT, CREATE_FAILED);
		}

		@Override
		public void processReceived(ProtocolMessage message) {
			if (message.isType(NEARBY)) {
				receiveNearby(message);
			} else if (message.isType(HOTSPOT)) {
				receiveHotSpot(message);
			} else {
				HotSpotCreateCallback callback;
				synchronized (HotSpotManager.class) {
					callback = pendingCreates.remove(message.getString(KEY_REQUEST));
				}
				if (callback != null) {
					callback.onError(message.getString(KEY_ERROR));
				}
			}
		}
	};

	private HotSpotManager() {
	}

	/**
	 * The application's connection, with the manager's receiver registered on it.
	 */
	private static synchronized ConnectionClient connection() {
		ConnectionClient connection = KApplication.getInstance().getConnectionManager();
		if (registeredWith != connection) {
			connection.addHandler(receiver);
			registeredWith = connection;
		}
		return connection;
	}

	private static void send(ProtocolMessage message) {
		connection().send(message);
	}

	public static void addListener(HotSpotListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeListener(HotSpotListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Asks for the hot spots within radiusKm of the location; (-1000, -1000) for an unknown one
	 * (the server then sends the pinned ones only).
	 */
	public static void loadNearby(double latitude, double longitude, int radiusKm) {
		lastLocation = new HotSpotLocationImpl(latitude, longitude);
		lastRadius = radiusKm;
		ConnectionClient connection = connection();
		send(connection.createMessage(REQUEST_NEARBY).putString(KEY_LAT, String.valueOf(latitude))
				.putString(KEY_LON, String.valueOf(longitude)).putInt(KEY_RADIUS, radiusKm));
	}

	/**
	 * The hot spots within the radius of the last nearby request, nearest first; none while the
	 * location is unknown.
	 */
	public static List<HotSpot> getNearby() {
		List<HotSpot> near = new ArrayList<HotSpot>();
		GeoLocation from = lastLocation;
		if (from == null || from.getLatitude() < -500 && from.getLongitude() < -500) {
			return near;
		}
		for (HotSpot hotSpot : nearby) {
			if (hotSpot.distanceTo(from) <= lastRadius) {
				near.add(hotSpot);
			}
		}
		return near;
	}

	/**
	 * The user's pinned hot spots (of the last nearby answer, which has all of them).
	 */
	public static List<HotSpot> getPinned() {
		List<HotSpot> pinned = new ArrayList<HotSpot>();
		for (HotSpot hotSpot : nearby) {
			if (hotSpot.pinned) {
				pinned.add(hotSpot);
			}
		}
		return pinned;
	}

	/**
	 * Loads the hot spot with up to maxMembers members; fromCache: a hot spot loaded singly
	 * before is given at once.
	 */
	public static void loadHotSpot(long id, int maxMembers, HotSpotCallback callback, boolean fromCache) {
		synchronized (HotSpotManager.class) {
			if (fromCache && loaded.containsKey(id)) {
				callback.onHotSpotLoaded(loaded.get(id));
				return;
			}
			Map<HotSpotCallback, Integer> callbacks = pendingLoads.get(id);
			if (callbacks == null) {
				pendingLoads.put(id, callbacks = new LinkedHashMap<HotSpotCallback, Integer>());
			}
			callbacks.put(callback, maxMembers);
		}
		ConnectionClient connection = connection();
		send(connection.createMessage(REQUEST_HOTSPOT).putLong(KEY_ID, id).putInt(KEY_MAX_MEMBERS, maxMembers));
	}

	/**
	 * Pins or unpins the hot spot for the user; the changed hot spot comes back as HOTSPOT.
	 */
	public static void setPinned(long id, boolean pinned) {
		ConnectionClient connection = connection();
		send(connection.createMessage(PIN).putLong(KEY_ID, id).putBoolean(KEY_PINNED, pinned));
	}

	/**
	 * From now on each change of the hot spot (members, pins) comes as HOTSPOT.
	 */
	public static void startUpdates(long id) {
		ConnectionClient connection = connection();
		send(connection.createMessage(SUBSCRIBE).putLong(KEY_ID, id).putBoolean(KEY_ON, true));
	}

	public static void stopUpdates(long id) {
		ConnectionClient connection = connection();
		send(connection.createMessage(SUBSCRIBE).putLong(KEY_ID, id).putBoolean(KEY_ON, false));
	}

	/**
	 * Asks the server to create a hot spot at the location (pictureId -1: without a picture); the
	 * creator pins it. callback gets the new hot spot or the server's reason.
	 */
	public static void createHotSpot(String name, double latitude, double longitude, long pictureId, int categoryId, HotSpotCreateCallback callback) {
		String request = UUID.randomUUID().toString();
		synchronized (HotSpotManager.class) {
			pendingCreates.put(request, callback);
		}
		ConnectionClient connection = connection();
		send(connection.createMessage(CREATE).putString(KEY_REQUEST, request).putString(KEY_NAME, name)
				.putString(KEY_LAT, String.valueOf(latitude)).putString(KEY_LON, String.valueOf(longitude))
				.putLong(KEY_PICTURE_ID, pictureId).putInt(KEY_CATEGORY, categoryId));
	}

	/**
	 * The categories as the last nearby answer named them.
	 */
	public static synchronized List<HotSpotCategory> loadCategories() {
		return new ArrayList<HotSpotCategory>(categories.values());
	}

	/**
	 * The categories' names by id.
	 */
	public static synchronized Map<Integer, String> getCategoryNames() {
		Map<Integer, String> names = new LinkedHashMap<Integer, String>();
		for (HotSpotCategory category : categories.values()) {
			names.put(category.getId(), category.getName());
		}
		return names;
	}

	/**
	 * The background colour of the category (grey while it is unknown).
	 */
	public static synchronized int getCategoryColor(int categoryId) {
		HotSpotCategory category = categories.get(categoryId);
		return category != null ? category.getColor() : Color.GRAY;
	}

	/**
	 * The text colour on the category's background (white while it is unknown).
	 */
	public static synchronized int getCategoryTextColor(int categoryId) {
		HotSpotCategory category = categories.get(categoryId);
		return category != null ? category.getTextColor() : Color.WHITE;
	}

	static HotSpot readHotSpot(ProtocolMessage m) {
		HotSpot hotSpot = new HotSpot();
		hotSpot.id = m.getLong(KEY_ID);
		hotSpot.name = m.getString(KEY_NAME);
		hotSpot.latitude = Double.parseDouble(m.getString(KEY_LAT));
		hotSpot.longitude = Double.parseDouble(m.getString(KEY_LON));
		hotSpot.category = m.getInt(KEY_CATEGORY);
		hotSpot.userCount = m.getInt(KEY_USER_COUNT);
		hotSpot.onlineCount = m.getInt(KEY_ONLINE_COUNT);
		hotSpot.pinned = m.getBoolean(KEY_PINNED);
		hotSpot.picture = new HotSpotPicture(m.has(KEY_PICTURE_URL) ? m.getString(KEY_PICTURE_URL) : "",
				m.has(KEY_DESCRIPTION) ? m.getString(KEY_DESCRIPTION) : "");
		for (Object member : m.getList(KEY_MEMBERS)) {
			ProtocolMessage memberMessage = (ProtocolMessage) member;
			hotSpot.members.add(new HotSpot.Member(memberMessage.getString(KEY_NICK), memberMessage.getBoolean(KEY_ONLINE)));
		}
		return hotSpot;
	}

	private static void notifyListeners() {
		for (HotSpotListener listener : listeners) {
			listener.onHotSpotsChanged();
		}
	}

	private static void receiveNearby(ProtocolMessage message) {
		synchronized (HotSpotManager.class) {
			categories.clear();
			for (Object entry : message.getList(KEY_CATEGORIES)) {
				ProtocolMessage categoryMessage = (ProtocolMessage) entry;
				categories.put(categoryMessage.getInt(KEY_ID), new HotSpotCategory(categoryMessage.getInt(KEY_ID), categoryMessage.getString(KEY_NAME),
						categoryMessage.getInt(KEY_COLOR), categoryMessage.getInt(KEY_TEXT_COLOR)));
			}
		}
		List<HotSpot> list = new ArrayList<HotSpot>();
		for (Object entry : message.getList(KEY_HOTSPOTS)) {
			list.add(readHotSpot((ProtocolMessage) entry));
		}
		nearby.clear();
		nearby.addAll(list);
		notifyListeners();
	}

	/**
	 * A hot spot came: it answers the loads waiting for it that asked for no more members than it
	 * holds (or the hot spot has), and the create request waiting for it, and replaces
	 * its entry in the nearby list (or joins it when the user pinned or created it).
	 */
	private static void receiveHotSpot(ProtocolMessage message) {
		HotSpot hotSpot = readHotSpot(message);
		List<HotSpotCallback> callbacks = new ArrayList<HotSpotCallback>();
		HotSpotCreateCallback created = null;
		synchronized (HotSpotManager.class) {
			loaded.put(hotSpot.id, hotSpot);
			Map<HotSpotCallback, Integer> waiting = pendingLoads.get(hotSpot.id);
			if (waiting != null) {
				for (Map.Entry<HotSpotCallback, Integer> load : waiting.entrySet()) {
					if (hotSpot.members.size() >= Math.min(load.getValue(), hotSpot.userCount)) {
						callbacks.add(load.getKey());
					}
				}
				waiting.keySet().removeAll(callbacks);
				if (waiting.isEmpty()) {
					pendingLoads.remove(hotSpot.id);
				}
			}
			if (message.has(KEY_REQUEST)) {
				created = pendingCreates.remove(message.getString(KEY_REQUEST));
			}
		}
		boolean listed = false;
		for (int i = 0; i < nearby.size(); i++) {
			if (nearby.get(i).id == hotSpot.id) {
				nearby.set(i, hotSpot);
				listed = true;
			}
		}
		if (!listed && hotSpot.pinned) {
			nearby.add(hotSpot);
		}
		for (HotSpotCallback callback : callbacks) {
			callback.onHotSpotLoaded(hotSpot);
		}
		if (created != null) {
			created.onSuccess(hotSpot);
		}
		notifyListeners();
	}
}
