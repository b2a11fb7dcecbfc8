package com.lanvenor.android.activities.o;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.data.Gender;
import com.lanvenor.android.data.UserEntry;
import com.lanvenor.android.util.MessageReceiver;

import java.util.Collection;
import java.util.Collections;

/**
 * The profile page of ActivityUser: nick, age, gender and online state of one user, as the
 * server describes the user in its answer to the profile request.
 */
public class ProfileFragment extends Fragment implements MessageReceiver {

	/**
	 * The screen hosting the page.
	 */
	public interface ProfileFragmentListener {
		/** The server spells the nick as given (e.g. other case); the screen shows it so. */
		void setNick(String nick);
	}

	/** Request for a user's profile state, and the answer describing the user. */
	static final String REQUEST = "D?WZvA", ANSWER = "+8QSmB";

	private String nick;
	private long uid = -1;
	private UserEntry user;

	public static Bundle createArguments(String nick, long uid) {
		Bundle args = new Bundle();
		args.putString("Nick", nick);
		args.putLong("UID", uid);
		return args;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null && nick == null) {
			nick = args.getString("Nick");
			uid = args.getLong("UID", -1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_profile, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		connection().addHandler(this);
		showUser();
		loadProfile(nick, uid);
	}

	@Override
	public void onStop() {
		super.onStop();
		connection().removeHandler(this);
	}

	private static ConnectionClient connection() {
		return KApplication.getInstance().getConnectionManager();
	}

	/**
	 * Shows the profile of nick (uid as known, -1 otherwise) and asks the server for its current
	 * data; nothing is asked for an empty nick or while not connected.
	 */
	public void loadProfile(String nick, long uid) {
		this.nick = nick;
		this.uid = uid;
		if (user != null && (nick == null || !nick.equalsIgnoreCase(user.getNick()))) {
			user = null;
			showUser();
		}
		if (nick != null && !nick.isEmpty() && connection().isConnected()) {
			ProtocolMessage request = connection().createMessage(REQUEST);
			request.putString(UserEntry.KEY_NICK, nick);
			connection().send(request);
		}
	}

	/**
	 * The page is shown again (back from the block view): its data is fetched anew.
	 */
	public void onShown() {
		loadProfile(nick, uid);
	}

	/**
	 * The pager started moving. Nothing on this page follows a sideways swipe (no gallery, no open
	 * input), so the page stays as it is.
	 */
	public void onPagerScrolling() {
	}

	private void showUser() {
		View view = getView();
		if (view == null) {
			return;
		}
		((TextView) view.findViewById(R.id.profile_nick)).setText(user != null ? user.getNick() : nick);
		TextView details = (TextView) view.findViewById(R.id.profile_details);
		TextView online = (TextView) view.findViewById(R.id.profile_online);
		if (user == null) {
			details.setText(R.string.profile_loading);
			online.setText("");
			return;
		}
		String text = getString(R.string.profile_age).replace("$AGE", String.valueOf(user.getAge()));
		if (user.getGender() == Gender.male) {
			text += ", " + getString(R.string.profile_gender_male);
		} else if (user.getGender() == Gender.female) {
			text += ", " + getString(R.string.profile_gender_female);
		}
		details.setText(text);
		online.setText(user.getOnlineState() == UserEntry.OnlineState.ONLINE ? R.string.profile_online : R.string.profile_offline);
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.singletonList(ANSWER);
	}

	@Override
	public void processReceived(ProtocolMessage message) {
		UserEntry received = UserEntry.fromMessage(message.getMessage("rjmk?A"), true);
		if (received == null || nick == null || !nick.equalsIgnoreCase(received.getNick())) {
			return;
		}
		user = received;
		if (!nick.equals(received.getNick()) && getActivity() instanceof ProfileFragmentListener) {
			((ProfileFragmentListener) getActivity()).setNick(received.getNick());
		}
		nick = received.getNick();
		showUser();
	}
}
