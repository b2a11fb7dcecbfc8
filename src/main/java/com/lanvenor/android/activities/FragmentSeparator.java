package com.lanvenor.android.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.R;

/**
 * The vertical line between two panes of a tablet layout.
 */
public class FragmentSeparator extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_separator, container, false);
	}
}
