/*
 * Lists the users of one hot spot, asking HotSpotManager for them afresh each time the view is
 * created. The "hotspot" argument supplies only the id and the title name, and the colour
 * arguments tint the title. The answer fills members, which the row adapter wraps, and a tap opens
 * the profile of that row's nick.
 */
package com.lanvenor.android.geohotspots;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.ActivityUser;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.BaseFragment;
import com.lanvenor.android.geohotspots.model.HotSpot;

import java.util.ArrayList;
import java.util.List;

/**
 * The users of a hot spot (tag "SingleHotSpotNicklist"; arguments "hotspot", "bgColor",
 * "txtColor"), online ones marked; a tap opens the user's profile. The list is loaded fresh.
 */
public class NicklistFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * How many members are loaded at most.
	 */
	private static final int MAX_MEMBERS = 100;

	/**
	 * Backs MemberAdapter directly; onItemClick indexes it by row position.
	 */
	private final List<HotSpot.Member> members = new ArrayList<HotSpot.Member>();
	private ArrayAdapter<HotSpot.Member> adapter;

	@Override
	public String getFragmentTag() {
		return "SingleHotSpotNicklist";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setScreenName("HotSpotNicklist");
		View view = inflater.inflate(R.layout.fragment_hotspot_nicklist, container, false);
		Bundle args = getArguments();
		HotSpot hotSpot = (HotSpot) args.getSerializable("hotspot");
		TextView title = (TextView) view.findViewById(R.id.hotspot_nicklist_title);
		title.setBackgroundColor(args.getInt("bgColor"));
		title.setTextColor(args.getInt("txtColor"));
		title.setText(getString(R.string.hotspot_nicklist_title).replace("$NAME", hotSpot.name));
		adapter = new MemberAdapter(inflater.getContext());
		ListView list = (ListView) view.findViewById(R.id.hotspot_nicklist);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// fromCache false always sends a request. The manager answers this callback only with a
		// hot spot holding at least min(100, userCount) members: with userCount 250, an answer of
		// 100 members does, while an update carrying 0 members does not. Once answered, the
		// callback is dropped, so the list is not refreshed again while this view lives.
		HotSpotManager.loadHotSpot(hotSpot.id, MAX_MEMBERS, new HotSpotManager.HotSpotCallback() {
			@Override
			public void onHotSpotLoaded(HotSpot loaded) {
				members.clear();
				members.addAll(loaded.members);
				adapter.notifyDataSetChanged();
			}
		}, false);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(ActivityUser.createProfileIntent(members.get(position).nick, getActivity()));
		BaseActivity.applyForwardTransition(getActivity());
	}

	private class MemberAdapter extends ArrayAdapter<HotSpot.Member> {

		MemberAdapter(Context context) {
			super(context, R.layout.nicklist_row, members);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast requires nicklist_row's root view to be a TextView.
			TextView row = (TextView) (convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.nicklist_row, parent, false));
			HotSpot.Member member = getItem(position);
			row.setText(member.nick);
			// Resource id 0 leaves the left drawable empty, so only online members get the marker.
			row.setCompoundDrawablesWithIntrinsicBounds(member.online ? R.drawable.user_online : 0, 0, 0, 0);
			return row;
		}
	}
}
