package com.lanvenor.android.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.R;
import com.lanvenor.android.messaging.snaps.SnapOption;
import com.lanvenor.android.share.upload.ShareUpload;

/**
 * How the shared images reach the chosen users: as a snap of 3, 10 or 60 seconds, or as a plain
 * photo. The choice starts the uploads and opens the upload screen. Until the user sent a timed
 * snap, a hint explains snaps (at most once a day, see ActivityShare_SnapChoice.onPause).
 */
public class SnapChoiceFragment extends Fragment {

	public static final String FRAGMENT_TAG = "Share_SnapChoice";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_share_snap_choice, container, false);
		view.findViewById(R.id.share_snap_3).setOnClickListener(new ChoiceListener(SnapOption.options.get("Snap3")));
		view.findViewById(R.id.share_snap_10).setOnClickListener(new ChoiceListener(SnapOption.options.get("Snap10")));
		view.findViewById(R.id.share_snap_60).setOnClickListener(new ChoiceListener(SnapOption.byDuration(60)));
		view.findViewById(R.id.share_snap_photo).setOnClickListener(new ChoiceListener(SnapOption.options.get("Foto")));

		SharedPreferences hint = requireActivity().getSharedPreferences("SnapHint", Context.MODE_PRIVATE);
		boolean due = !hint.getBoolean("SnapSent", false)
				&& System.currentTimeMillis() - hint.getLong("LastShownSnap", 0) > 24 * 60 * 60 * 1000;
		view.findViewById(R.id.share_snap_hint).setVisibility(due ? View.VISIBLE : View.GONE);
		return view;
	}

	private class ChoiceListener implements View.OnClickListener {

		private final SnapOption option;

		ChoiceListener(SnapOption option) {
			this.option = option;
		}

		@Override
		public void onClick(View v) {
			ActivityShare_SnapChoice activity = (ActivityShare_SnapChoice) requireActivity();
			if (!option.type.equals("Foto")) {
				// a timed snap was sent: the hint has done its job
				activity.getSharedPreferences("SnapHint", Context.MODE_PRIVATE).edit().putBoolean("SnapSent", true).apply();
			}
			ShareUpload task = activity.getUploadTask();
			task.setSnapOption(option);
			task.startUploads(activity);
			activity.switchToUpload();
		}
	}
}
