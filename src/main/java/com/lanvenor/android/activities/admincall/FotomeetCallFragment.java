package com.lanvenor.android.activities.admincall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;

/**
 * The step that sends an admin call: the reason, a description the user writes, and the send
 * button. It reports either a FotoMeet photo (by its id) or a user (by nick).
 */
public class FotomeetCallFragment extends Fragment {

	/** The admin call the app sends. */
	static final String ADMIN_CALL = "Ra5cKB";
	/** Keys of an admin call: reason code, description, reported nick, reported photo. */
	static final String KEY_REASON = "Qc2wNA", KEY_DESCRIPTION = "tX4qMA", KEY_NICK = "S9+PpB", KEY_PHOTO = "Fp6tYA";

	/**
	 * Reports FotoMeet photo fotomeetId for reason; called before the fragment is added.
	 */
	public void setupFotomeetCall(int fotomeetId, ActivityAdminCall activity, AdminCallReason reason) {
		Bundle args = reasonArguments(reason);
		args.putInt("fotomeetId", fotomeetId);
		setArguments(args);
	}

	/**
	 * Reports the user nickname for reason; called before the fragment is added.
	 */
	public void setupUserCall(String nickname, ActivityAdminCall activity, AdminCallReason reason) {
		Bundle args = reasonArguments(reason);
		args.putString("Nickname", nickname);
		setArguments(args);
	}

	private static Bundle reasonArguments(AdminCallReason reason) {
		Bundle args = new Bundle();
		args.putString("ReasonLabel", reason.getLabel());
		args.putString("ReasonCode", reason.getCode());
		return args;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.admincall_send, container, false);
		final Bundle args = getArguments();
		String nickname = args.getString("Nickname");
		((TextView) view.findViewById(R.id.admincall_title)).setText(nickname != null
				? getString(R.string.admincall_title_user).replace("$NICK", nickname)
				: getString(R.string.admincall_title_photo));
		((TextView) view.findViewById(R.id.admincall_reason)).setText(args.getString("ReasonLabel"));
		final EditText description = (EditText) view.findViewById(R.id.admincall_description);
		view.findViewById(R.id.admincall_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(args, description.getText().toString().trim());
			}
		});
		return view;
	}

	/**
	 * Sends the call and closes the screen; without a connection it stays open with a notice.
	 */
	private void send(Bundle args, String description) {
		ConnectionClient connection = KApplication.getInstance().getConnectionManager();
		ProtocolMessage call = connection.createMessage(ADMIN_CALL);
		call.putString(KEY_REASON, args.getString("ReasonCode"));
		call.putString(KEY_DESCRIPTION, description);
		if (args.containsKey("Nickname")) {
			call.putString(KEY_NICK, args.getString("Nickname"));
		} else {
			call.putInt(KEY_PHOTO, args.getInt("fotomeetId"));
		}
		if (!connection.isConnected() || !connection.send(call)) {
			Toast.makeText(getActivity(), R.string.admincall_not_sent, Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(getActivity(), R.string.admincall_sent, Toast.LENGTH_LONG).show();
		getActivity().finish();
	}
}
