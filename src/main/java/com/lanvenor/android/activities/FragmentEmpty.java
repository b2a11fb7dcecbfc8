package com.lanvenor.android.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.R;

/**
 * An empty pane that holds a place in a multi-pane layout until content takes it. Its view gets
 * the id it was created with.
 */
public class FragmentEmpty extends Fragment {

	private static final String ARG_VIEW_ID = "ViewId";

	public static Fragment createEmpty(int viewId) {
		FragmentEmpty fragment = new FragmentEmpty();
		Bundle args = new Bundle();
		args.putInt(ARG_VIEW_ID, viewId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_empty, container, false);
		if (getArguments() != null) {
			view.setId(getArguments().getInt(ARG_VIEW_ID, View.NO_ID));
		}
		return view;
	}
}
