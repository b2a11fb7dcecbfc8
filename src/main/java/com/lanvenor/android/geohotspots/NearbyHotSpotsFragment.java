/*
 * One tab of ActivityGeoHotSpots, listing either the hot spots near the user or the ones the user
 * pinned, with argument "pinned" choosing which. Each onResume and each manager notice runs
 * update, which copies the manager's current list into hotSpots. The row adapter wraps that same
 * list, so a notifyDataSetChanged after the copy is enough to redraw. The pager adapter's mode
 * decides whether anything is listed at all. A tap on a row opens ActivitySingleHotSpot with that
 * hot spot, and only the nearby tab shows the create button.
 */
package com.lanvenor.android.geohotspots;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.BaseFragment;
import com.lanvenor.android.geohotspots.model.GeoLocation;
import com.lanvenor.android.geohotspots.model.HotSpot;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of ActivityGeoHotSpots: the hot spots near the user, or (argument "pinned") the ones the
 * user pinned. A tap opens ActivitySingleHotSpot; the nearby tab also offers creating one.
 */
public class NearbyHotSpotsFragment extends BaseFragment implements HotSpotManager.HotSpotListener, AdapterView.OnItemClickListener {

	/**
	 * Owned by this fragment and shared with the row adapter; onItemClick indexes it by row
	 * position.
	 */
	private final List<HotSpot> hotSpots = new ArrayList<HotSpot>();
	private ArrayAdapter<HotSpot> adapter;
	/**
	 * Set by HotSpotPagerAdapter.getItem; while it is null, update treats the location as known.
	 */
	private HotSpotPagerAdapter pagerAdapter;

	public static NearbyHotSpotsFragment newInstance(boolean pinned) {
		NearbyHotSpotsFragment fragment = new NearbyHotSpotsFragment();
		Bundle args = new Bundle();
		args.putBoolean("pinned", pinned);
		fragment.setArguments(args);
		return fragment;
	}

	public boolean isPinnedList() {
		// With no arguments the fragment counts as the nearby tab.
		return getArguments() != null && getArguments().getBoolean("pinned", false);
	}

	void setPagerAdapter(HotSpotPagerAdapter pagerAdapter) {
		this.pagerAdapter = pagerAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setScreenName(isPinnedList() ? "HotSpotsPinned" : "HotSpotsNearby");
		View view = inflater.inflate(R.layout.fragment_hotspot_list, container, false);
		adapter = new HotSpotAdapter(inflater.getContext());
		ListView list = (ListView) view.findViewById(R.id.hotspot_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		View create = view.findViewById(R.id.hotspot_create);
		if (isPinnedList()) {
			create.setVisibility(View.GONE);
		} else {
			create.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), ActivityCreateHotSpot.class));
					BaseActivity.applyForwardTransition(getActivity());
				}
			});
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		HotSpotManager.addListener(this);
		// Refreshes on resume because listening stops in onPause, so changes made in between would
		// otherwise not show.
		update();
	}

	@Override
	public void onPause() {
		HotSpotManager.removeListener(this);
		super.onPause();
	}

	@Override
	public void onHotSpotsChanged() {
		update();
	}

	/**
	 * Shows the manager's current hot spots of this tab, or why there are none.
	 */
	public void update() {
		View view = getView();
		// Called from listener notices and from outside, possibly before onCreateView or after the
		// view is destroyed; it then does nothing.
		if (view == null) {
			return;
		}
		// For example, with mode MODE_NO_LOCATION both tabs clear their list and show the
		// no-location text, even the pinned tab.
		boolean located = pagerAdapter == null || pagerAdapter.mode == HotSpotPagerAdapter.MODE_LOCATION;
		hotSpots.clear();
		if (located) {
			// getNearby is empty while the last location is the unknown marker, but getPinned
			// still lists the pinned hot spots of the last nearby answer.
			hotSpots.addAll(isPinnedList() ? HotSpotManager.getPinned() : HotSpotManager.getNearby());
		}
		adapter.notifyDataSetChanged();
		TextView empty = (TextView) view.findViewById(R.id.hotspot_list_empty);
		empty.setText(!located ? R.string.hotspot_list_no_location
				: isPinnedList() ? R.string.hotspot_list_empty_pinned : R.string.hotspot_list_empty);
		// The message stays hidden whenever at least one row is listed.
		empty.setVisibility(hotSpots.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ActivitySingleHotSpot.class);
		// Passes the hot spot as it was at the last update; the position matches because the
		// adapter shows this exact list.
		intent.putExtra("hotSpot", hotSpots.get(position));
		startActivity(intent);
		BaseActivity.applyForwardTransition(getActivity());
	}

	/**
	 * The distance from the location of the last nearby request, or "unknown".
	 */
	static String distanceText(Context context, HotSpot hotSpot) {
		GeoLocation from = HotSpotManager.lastLocation;
		// Needs both coordinates below -500, as in the (-1000, -1000) marker; a location of
		// (-1000, 13.4) counts as known.
		if (from == null || from.getLatitude() < -500 && from.getLongitude() < -500) {
			return context.getString(R.string.hotspot_view_text_distance_unknown);
		}
		// Whatever distanceTo returns is joined with "km" as is, without rounding here.
		return hotSpot.distanceTo(from) + "km";
	}

	private class HotSpotAdapter extends ArrayAdapter<HotSpot> {

		HotSpotAdapter(Context context) {
			// Passing hotSpots makes the adapter read this list directly, so update's clear and
			// addAll show after notifyDataSetChanged.
			super(context, R.layout.hotspot_row, hotSpots);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.hotspot_row, parent, false);
			HotSpot hotSpot = getItem(position);
			// A category missing from the last nearby answer gives grey.
			row.findViewById(R.id.hotspot_row_color).setBackgroundColor(HotSpotManager.getCategoryColor(hotSpot.category));
			((TextView) row.findViewById(R.id.hotspot_row_name)).setText(hotSpot.name);
			((TextView) row.findViewById(R.id.hotspot_row_info)).setText(getContext().getString(R.string.hotspot_row_info)
					.replace("$COUNT", String.valueOf(hotSpot.userCount)).replace("$ONLINE", String.valueOf(hotSpot.onlineCount))
					.replace("$DISTANCE", distanceText(getContext(), hotSpot)));
			return row;
		}
	}
}
