package com.lanvenor.android.geohotspots.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A place users pin and meet at: its name, category and picture, how many users pinned it
 * (userCount) and how many of them are online, whether the logged-in user pinned it, and (when
 * loaded singly) its members. Passed between screens as the Serializable extra "hotSpot".
 */
public class HotSpot implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A user who pinned the hot spot.
	 */
	public static class Member implements Serializable {
		private static final long serialVersionUID = 1L;
		public final String nick;
		public final boolean online;

		public Member(String nick, boolean online) {
			this.nick = nick;
			this.online = online;
		}
	}

	public long id;
	public String name;
	public int onlineCount;
	public int userCount;
	/**
	 * The id of its HotSpotCategory.
	 */
	public int category;
	public HotSpotPicture picture;
	public double latitude;
	public double longitude;
	/**
	 * Whether the logged-in user pinned it.
	 */
	public boolean pinned;
	/**
	 * Its members as last loaded singly (online ones first); empty in lists.
	 */
	public ArrayList<Member> members = new ArrayList<Member>();

	public GeoLocation getLocation() {
		return new HotSpotLocationImpl(latitude, longitude);
	}

	/**
	 * The distance to location in km, to one decimal (great circle).
	 */
	public double distanceTo(GeoLocation location) {
		double lat1 = Math.toRadians(latitude);
		double lat2 = Math.toRadians(location.getLatitude());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(location.getLongitude() - longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double km = 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return Math.round(km * 10) / 10.0;
	}
}
