/*
 * Lists the reasons for reporting one user and hands the picked one to the host activity, which
 * must be an ActivityAdminCall. setup has to run before the fragment is added: it keeps the nick
 * in a field and in the arguments, so that getNickname can still find it after the fragment is
 * recreated, and onCreateView puts it into the title.
 */
package com.lanvenor.android.activities.admincall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.R;

/**
 * First step of reporting a user: the reasons to pick from. A picked reason leads to the
 * description step (ActivityAdminCall.showCallFragment).
 */
public class AdminCallNicknameFragment extends Fragment {

	private String nickname;

	/**
	 * The user to report; called before the fragment is added.
	 */
	public void setup(String nickname, ActivityAdminCall activity) {
		this.nickname = nickname;
		Bundle args = new Bundle();
		args.putString("Nickname", nickname);
		setArguments(args);
	}

	public String getNickname() {
		// The field is null when the fragment was recreated from its arguments, so the saved nick
		// is read back once and kept.
		if (nickname == null && getArguments() != null) {
			nickname = getArguments().getString("Nickname");
		}
		return nickname;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.admincall_reasons, container, false);
		((TextView) view.findViewById(R.id.admincall_title)).setText(
				getString(R.string.admincall_title_user).replace("$NICK", getNickname()));
		// Labels and codes are paired by index: a tap on row 2 gives a reason with the third label
		// and the third code, so both arrays must keep the same order and length.
		final String[] labels = getResources().getStringArray(R.array.admincall_reason_labels);
		final String[] codes = getResources().getStringArray(R.array.admincall_reason_codes);
		ListView list = (ListView) view.findViewById(R.id.admincall_reasons);
		list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				((ActivityAdminCall) getActivity()).showCallFragment(AdminCallNicknameFragment.this,
						new AdminCallReason(labels[position], codes[position]));
			}
		});
		return view;
	}
}
