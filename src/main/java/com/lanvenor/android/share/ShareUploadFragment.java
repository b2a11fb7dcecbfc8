/*
 * Lists each upload of ShareUploadManager with its target, a state text and a progress bar. From
 * onStart the fragment is the manager's listener and marks the screen visible. Each
 * onUploadsChanged copies the manager's uploads into the adapter's list and refreshes the menu,
 * and getView binds every row from the request and its ShareUpload task.
 */
package com.lanvenor.android.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.R;
import com.lanvenor.android.share.upload.ShareUpload;
import com.lanvenor.android.share.upload.ShareUploadManager;
import com.lanvenor.android.share.upload.ShareUploadRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The uploads of the shares: where each image goes and how far it is.
 */
public class ShareUploadFragment extends Fragment implements ShareUploadManager.UploadListener {

	private final List<ShareUploadRequest> uploads = new ArrayList<ShareUploadRequest>();
	private ArrayAdapter<ShareUploadRequest> adapter;
	private TextView empty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_share_upload, container, false);
		empty = (TextView) view.findViewById(R.id.share_upload_empty);
		adapter = new ArrayAdapter<ShareUploadRequest>(requireContext(), R.layout.share_upload_row, R.id.share_upload_row_title, uploads) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				bind(row, getItem(position));
				return row;
			}
		};
		((ListView) view.findViewById(R.id.share_upload_list)).setAdapter(adapter);
		return view;
	}

	private void bind(View row, ShareUploadRequest upload) {
		ShareUpload task = upload.getTask();
		// Album uploads show the task's album title; any other type shows the recipient.
		String target = upload.getType() == ShareUpload.UploadType.ALBUM ? task.getAlbum().title : upload.getRecipient();
		((TextView) row.findViewById(R.id.share_upload_row_title)).setText(target);

		String state;
		switch (upload.getState()) {
			case UPLOADING:
				// "$PROGRESS" is replaced by the percentage, so progress 42 puts 42 into the text.
				state = getString(R.string.share_upload_state_uploading).replace("$PROGRESS", String.valueOf(upload.getProgress()));
				break;
			case COMPLETED:
				state = getString(R.string.share_upload_state_completed);
				break;
			case FAILED:
				// A failure shows the server's error text when there is one, else a generic
				// message.
				state = upload.getError() != null ? upload.getError() : getString(R.string.ProfileSettings_Error_UploadUnknown);
				break;
			case OFFLINE:
				state = getString(R.string.share_upload_state_offline);
				break;
			case CANCELLED:
				state = getString(R.string.share_upload_state_cancelled);
				break;
			// Any state not named above, such as one not yet started, reads as waiting.
			default:
				state = getString(R.string.share_upload_state_waiting);
				break;
		}
		((TextView) row.findViewById(R.id.share_upload_row_state)).setText(state);
		ProgressBar progress = (ProgressBar) row.findViewById(R.id.share_upload_row_progress);
		progress.setProgress(upload.getProgress());
		// The bar hides once the upload is finished, whatever the outcome.
		progress.setVisibility(upload.isFinished() ? View.GONE : View.VISIBLE);
	}

	/**
	 * While the screen shows, the list follows the manager.
	 */
	@Override
	public void onStart() {
		super.onStart();
		ShareUploadManager manager = ShareUploadManager.getInstance();
		manager.setListener(this);
		manager.setActivityVisible(true);
		// Fills the list at once, since changes made before the listener was set were never
		// reported.
		onUploadsChanged();
	}

	@Override
	public void onUploadsChanged() {
		// The manager may call before onCreateView has built the adapter or after the fragment has
		// left its activity.
		if (adapter == null || !isAdded()) {
			return;
		}
		uploads.clear();
		// Copied into uploads because the adapter is bound to that list.
		uploads.addAll(ShareUploadManager.getInstance().getUploads());
		adapter.notifyDataSetChanged();
		empty.setVisibility(uploads.isEmpty() ? View.VISIBLE : View.GONE);
		// the actions depend on whether an upload still runs
		requireActivity().supportInvalidateOptionsMenu();
	}
}
