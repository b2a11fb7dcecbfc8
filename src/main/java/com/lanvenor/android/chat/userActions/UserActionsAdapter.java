/*
 * Builds the list of actions offered for one nick and hands it to ArrayAdapter, which shows each
 * item by its label through toString. The order is fixed: profile first, then message, greet and
 * rose for other users, then asking the butler.
 */
package com.lanvenor.android.chat.userActions;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

import com.lanvenor.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions offered for a nick: the profile always; conversation, greeting and rose for others;
 * asking the butler when the channel has one.
 */
public class UserActionsAdapter extends ArrayAdapter<UserActionItem> {

	public UserActionsAdapter(Activity activity, Context context, String nick, String butler, boolean isMe) {
		super(context, R.layout.useractions_item, createItems(activity, context, butler, isMe));
	}

	private static List<UserActionItem> createItems(Activity activity, Context context, String butler, boolean isMe) {
		List<UserActionItem> items = new ArrayList<>();
		items.add(new UserActionItem(activity, UserActionItem.Action.PROFILE, context.getString(R.string.useraction_profile), null));
		// For one's own nick only the profile remains, plus the butler action when there is one.
		if (!isMe) {
			items.add(new UserActionItem(activity, UserActionItem.Action.MESSAGE, context.getString(R.string.useraction_message), null));
			items.add(new UserActionItem(activity, UserActionItem.Action.GREET, context.getString(R.string.useraction_greet),
					context.getString(R.string.useraction_greet_line)));
			items.add(new UserActionItem(activity, UserActionItem.Action.ROSE, context.getString(R.string.useraction_rose), null));
		}
		// A null or empty butler name drops the action. $BUTLER is filled into both the label and
		// the line. Any $NICK in the line is filled in only when the action runs.
		if (butler != null && !butler.isEmpty()) {
			items.add(new UserActionItem(activity, UserActionItem.Action.ASK_BUTLER,
					context.getString(R.string.useraction_butler).replace("$BUTLER", butler),
					context.getString(R.string.useraction_butler_line).replace("$BUTLER", butler)));
		}
		return items;
	}
}
