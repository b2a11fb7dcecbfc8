/*
 * Shows one hot spot from its fragment arguments and keeps it current. The pin button asks
 * HotSpotManager for the opposite pin state and changes nothing on screen itself. While the
 * fragment is resumed it listens to the manager: each change notice fetches the hot spot again,
 * from the manager's cache when it has it, and redraws it through show. The members button hands
 * over to the hosting ActivitySingleHotSpot, and the info button starts ActivityInfoHotSpot. The
 * full-size picture is an overlay that a tap or consumeBackPress hides again.
 */
package com.lanvenor.android.geohotspots;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.BaseFragment;
import com.lanvenor.android.geohotspots.model.HotSpot;

/**
 * The main view of ActivitySingleHotSpot (tag "HotSpotView"): the hot spot in its category's
 * colours (arguments "bgColor", "txtColor", "hotspot"), pin or unpin, its users (the nick list)
 * and its info screen; it follows the changes of the hot spot (e.g. a pin). A tap on the picture
 * shows it full size until back.
 */
public class HotSpotViewFragment extends BaseFragment implements HotSpotManager.HotSpotListener {

	/**
	 * Starts as the "hotspot" argument and is replaced by each newer state, so the pin toggle and
	 * the info screen always work from the latest state shown.
	 */
	private HotSpot hotSpot;

	@Override
	public String getFragmentTag() {
		return "HotSpotView";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setScreenName("HotSpotView");
		final View view = inflater.inflate(R.layout.fragment_hotspot_view, container, false);
		Bundle args = getArguments();
		// The arguments must be set, or this line throws; a missing "bgColor" or "txtColor" reads
		// as 0, because Bundle.getInt defaults to 0.
		hotSpot = (HotSpot) args.getSerializable("hotspot");
		view.findViewById(R.id.hotspot_view_header).setBackgroundColor(args.getInt("bgColor"));
		for (int id : new int[] {R.id.hotspot_view_category, R.id.hotspot_view_name, R.id.hotspot_view_counts}) {
			((TextView) view.findViewById(id)).setTextColor(args.getInt("txtColor"));
		}
		view.findViewById(R.id.hotspot_view_pin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label only changes once the server answers with HOTSPOT: the manager caches
				// it and notifies its listeners, onHotSpotsChanged fetches it, and show redraws
				// the button. Two taps before that answer both send the same state.
				HotSpotManager.setPinned(hotSpot.id, !hotSpot.pinned);
			}
		});
		view.findViewById(R.id.hotspot_view_members).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActivitySingleHotSpot) getActivity()).showNicklistView();
			}
		});
		view.findViewById(R.id.hotspot_view_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ActivityInfoHotSpot.class);
				intent.putExtra("HotSpot", hotSpot);
				startActivity(intent);
				BaseActivity.applyForwardTransition(getActivity());
			}
		});
		final ImageView full = (ImageView) view.findViewById(R.id.hotspot_view_picture_full);
		view.findViewById(R.id.hotspot_view_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the drawable the thumbnail holds at this moment, so no second image load
				// is made.
				full.setImageDrawable(((ImageView) v).getDrawable());
				full.setVisibility(View.VISIBLE);
			}
		});
		full.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				full.setVisibility(View.GONE);
			}
		});
		// Fills the texts here because getView is still null during onCreateView, so updateHotSpot
		// could not draw them yet.
		show(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listening only between onResume and onPause means changes that arrive while paused are
		// not shown until the next notice.
		HotSpotManager.addListener(this);
	}

	@Override
	public void onPause() {
		HotSpotManager.removeListener(this);
		super.onPause();
	}

	/**
	 * Shows the newest state of the hot spot the manager has.
	 */
	@Override
	public void onHotSpotsChanged() {
		// With fromCache true, a hot spot the manager has received in any HOTSPOT message is
		// handed back at once, without a request. Otherwise a request goes out asking for 0
		// members; since min(0, userCount) is 0, any answer for this id satisfies it.
		HotSpotManager.loadHotSpot(hotSpot.id, 0, new HotSpotManager.HotSpotCallback() {
			@Override
			public void onHotSpotLoaded(HotSpot loaded) {
				updateHotSpot(loaded);
			}
		}, true);
	}

	/**
	 * Shows loaded (a newer state of the hot spot).
	 */
	public void updateHotSpot(HotSpot loaded) {
		hotSpot = loaded;
		// The view is gone after onDestroyView; the field is still updated so the next tap uses
		// the new state.
		if (getView() != null) {
			show(getView());
		}
	}

	private void show(View view) {
		// Category names come from the last nearby answer; an id not in it gives null, shown as
		// empty text.
		String category = HotSpotManager.getCategoryNames().get(hotSpot.category);
		((TextView) view.findViewById(R.id.hotspot_view_category)).setText(category == null ? "" : category);
		((TextView) view.findViewById(R.id.hotspot_view_name)).setText(hotSpot.name);
		((TextView) view.findViewById(R.id.hotspot_view_counts)).setText(getString(R.string.hotspot_view_online)
				.replace("$ONLINE", String.valueOf(hotSpot.onlineCount)).replace("$COUNT", String.valueOf(hotSpot.userCount)));
		((TextView) view.findViewById(R.id.hotspot_view_description)).setText(hotSpot.picture.getDescription());
		((Button) view.findViewById(R.id.hotspot_view_pin)).setText(hotSpot.pinned ? R.string.hotspot_view_unpin : R.string.hotspot_view_pin);
		KApplication.imageHelper.displayImage((ImageView) view.findViewById(R.id.hotspot_view_picture), hotSpot.picture, false);
	}

	/**
	 * Back closes the full-size picture first.
	 *
	 * @return true when back was used up here
	 */
	public boolean consumeBackPress() {
		// Returns false when the overlay is hidden or there is no view, so the caller handles back
		// itself.
		View full = getView() != null ? getView().findViewById(R.id.hotspot_view_picture_full) : null;
		if (full != null && full.getVisibility() == View.VISIBLE) {
			full.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
}
