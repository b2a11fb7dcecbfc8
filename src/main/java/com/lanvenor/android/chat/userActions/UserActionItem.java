package com.lanvenor.android.chat.userActions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanvenor.android.activities.ActivityUser;
import com.lanvenor.android.chat.ActivityRose;
import com.lanvenor.android.chat.ChannelListManager;

/**
 * One action of the user actions box for a nick in the channel.
 */
public class UserActionItem {

	/**
	 * What the action does.
	 */
	public enum Action {
		/** Opens the user's profile. */
		PROFILE,
		/** Opens the private conversation with the user. */
		MESSAGE,
		/** Greets the user with a line in the channel. */
		GREET,
		/** Opens the rose dialog for the user. */
		ROSE,
		/** Asks the channel's butler about the user, with a line in the channel. */
		ASK_BUTLER
	}

	private final Activity activity;
	private final Action action;
	private final String label;
	private final String lineTemplate;

	/**
	 * @param lineTemplate for the actions that say a line: its text, with $NICK for the nick
	 */
	public UserActionItem(Activity activity, Action action, String label, String lineTemplate) {
		this.activity = activity;
		this.action = action;
		this.label = label;
		this.lineTemplate = lineTemplate;
	}

	public Action getAction() {
		return action;
	}

	@Override
	public String toString() {
		return label;
	}

	/**
	 * Runs the action for nick; lines go to the channel through chat.
	 */
	public void execute(View view, String nick, ChannelListManager chat) {
		switch (action) {
			case PROFILE:
				activity.startActivity(ActivityUser.createProfileIntent(nick, activity));
				break;
			case MESSAGE:
				activity.startActivity(ActivityUser.createArchiveIntent(nick, activity));
				break;
			case ROSE:
				activity.startActivity(new Intent(activity, ActivityRose.class).putExtra("Nick", nick));
				break;
			case GREET:
			case ASK_BUTLER:
				chat.sendMessage(lineTemplate.replace("$NICK", nick), activity, true);
				break;
		}
	}
}
