package com.lanvenor.android.activities.chat;

import androidx.fragment.app.Fragment;

/**
 * A chat fragment inside the conversation overview's content container. The overview looks it up
 * by {@link #TAG} to drop one left over from a layout of the other style.
 */
public class FragmentChat extends Fragment {

	public static final String TAG = "FragmentChat";
}
