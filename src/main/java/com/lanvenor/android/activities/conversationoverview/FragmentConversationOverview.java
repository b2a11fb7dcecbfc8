package com.lanvenor.android.activities.conversationoverview;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.ConversationOpener;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ConnectionListener;
import com.lanvenor.android.connection.ConnectionService;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.data.AppInitializer;
import com.lanvenor.android.data.ChatMessage;
import com.lanvenor.android.data.ChatMessageBatch;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The list of conversations from the local message store, newest message first, with the other
 * user's nick, the newest text, its time and the number of unread messages. A tap opens the
 * conversation through the hosting {@link ConversationOpener}.
 * <p>
 * While it exists the list also keeps the store up to date: private messages from the server are
 * stored, and after each login the server is asked for those the store doesn't have yet.
 */
public class FragmentConversationOverview extends Fragment implements ConnectionListener, AdapterView.OnItemClickListener {

	private final List<ChatMessageBatch> conversations = new ArrayList<>();
	private ConversationAdapter adapter;
	/** A conversation to open once the list is shown (tablet style), or null. */
	private String pendingConversation;
	/** The nick of the conversation marked in the list, or null. */
	private String selectedConversation;
	/**
	 * Whether this connection's catch-up request went out: from then on the server sends every
	 * new message, so each one received is stored as caught up.
	 */
	private boolean catchUpSent;

	public FragmentConversationOverview() {
	}

	/**
	 * Opens the conversation with nick when the list is next shown.
	 */
	public void setConversation(String nick) {
		pendingConversation = nick;
	}

	/**
	 * Marks the conversation with nick in the list.
	 */
	public void selectConversation(String nick) {
		selectedConversation = nick;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private static ConnectionClient connection() {
		return KApplication.getInstance().getConnectionManager();
	}

	private static AppInitializer store() {
		return AppInitializer.getInstance(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connection().addListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		connection().removeListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_conversation_overview, container, false);
		adapter = new ConversationAdapter(inflater.getContext());
		ListView list = (ListView) view.findViewById(R.id.conversation_list);
		list.setAdapter(adapter);
		list.setEmptyView(view.findViewById(R.id.conversation_list_empty));
		list.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		reload();
		if (pendingConversation != null && getActivity() instanceof ConversationOpener) {
			String nick = pendingConversation;
			pendingConversation = null;
			((ConversationOpener) getActivity()).openConversation(nick);
		}
	}

	/**
	 * Reads the conversations from the store again.
	 */
	public void reload() {
		if (adapter == null) {
			return;
		}
		conversations.clear();
		try {
			conversations.addAll(store().getConversations());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	private static String otherNick(ChatMessageBatch conversation) {
		return conversation.getOtherNick(LoginSession.getInstance().getNick());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (getActivity() instanceof ConversationOpener) {
			((ConversationOpener) getActivity()).openConversation(otherNick(conversations.get(position)));
		}
	}

	/**
	 * Asks the server for the private messages newer than the last caught-up one.
	 */
	private void requestNewMessages() {
		if (connection().getState() != ConnectionService.ConnectionState.LOGGED_IN) {
			return;
		}
		try {
			ProtocolMessage request = connection().createMessage(ChatMessage.REQUEST_PRIVATE_MESSAGES);
			request.putLong(ChatMessage.KEY_ID, store().getLastMessageId());
			catchUpSent = connection().send(request);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void connectionServiceAvailable() {
		requestNewMessages();
	}

	@Override
	public void connectionConnected() {
		catchUpSent = false;
	}

	@Override
	public void connectionLoggedIn() {
		requestNewMessages();
	}

	@Override
	public void connectionOffline() {
	}

	@Override
	public void connectionNoInternet() {
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.singletonList(ChatMessage.PRIVATE_MESSAGE);
	}

	@Override
	public void processReceived(ProtocolMessage message) {
		try {
			ChatMessage received = store().savePrivateMessage(message);
			if (catchUpSent) {
				store().markCaughtUp(received.getId());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		reload();
	}

	private class ConversationAdapter extends ArrayAdapter<ChatMessageBatch> {

		ConversationAdapter(Context context) {
			super(context, R.layout.conversation_row, conversations);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.conversation_row, parent, false);
			ChatMessageBatch conversation = getItem(position);
			String nick = otherNick(conversation);
			((TextView) row.findViewById(R.id.conversation_nick)).setText(nick);
			ChatMessage last = conversation.getLastMessage();
			((TextView) row.findViewById(R.id.conversation_text)).setText(last == null ? "" : last.getText());
			((TextView) row.findViewById(R.id.conversation_time)).setText(last == null ? ""
					: DateUtils.getRelativeTimeSpanString(last.getTimestamp(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
			TextView unread = (TextView) row.findViewById(R.id.conversation_unread);
			unread.setVisibility(conversation.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
			unread.setText(String.valueOf(conversation.getUnreadCount()));
			row.setActivated(nick.equalsIgnoreCase(selectedConversation));
			return row;
		}
	}
}
