/*
 * Offers the two destinations for the shared images and hands the tap to the hosting activity:
 * openAlbums for an album, openContacts for users. Each click casts requireActivity() to
 * ActivityShare_SelectType, so only that activity can host this fragment.
 */
package com.lanvenor.android.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.R;

/**
 * The choice where shared images go: into an album, or to contacts.
 */
public class SelectTypeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_share_select_type, container, false);
		view.findViewById(R.id.share_select_albums).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActivityShare_SelectType) requireActivity()).openAlbums();
			}
		});
		view.findViewById(R.id.share_select_contacts).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActivityShare_SelectType) requireActivity()).openContacts();
			}
		});
		return view;
	}
}
