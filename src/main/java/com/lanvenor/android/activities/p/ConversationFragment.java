package com.lanvenor.android.activities.p;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.ActivityUser;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.activities.snaps.ActivitySnapImage;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.data.AppInitializer;
import com.lanvenor.android.data.ChatMessage;
import com.lanvenor.android.data.ChatMessageBatch;
import com.lanvenor.android.messaging.snaps.ActivitySendSnap;
import com.lanvenor.android.messaging.snaps.SnapOption;
import com.lanvenor.android.util.MessageReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The conversation page of ActivityUser: the private messages of one conversation from the local
 * message store, oldest first, and an input that sends a new one. Messages arriving from the
 * server are stored and shown at once; while the page is in front they count as read. A photo
 * picked there goes to the snap send screen; the row of a received snap opens it.
 */
public class ConversationFragment extends Fragment implements MessageReceiver {

	private static final int PICK_PHOTO = 1;

	private long cid = -1;
	private String message;
	private ChatMessageBatch conversation;
	private final List<ChatMessage> messages = new ArrayList<>();
	private MessageAdapter adapter;

	/**
	 * Arguments of the page: conversation id (-1 while unknown), a text to put into the input, and
	 * whether the profile was opened from the spotlight and whether archived messages are wanted.
	 */
	public static Bundle createArguments(long cid, String message, boolean spotlightClick, boolean loadArchive) {
		Bundle args = new Bundle();
		args.putLong("Cid", cid);
		args.putString("Message", message);
		args.putBoolean("SpotlightClick", spotlightClick);
		args.putBoolean("LoadArchive", loadArchive);
		return args;
	}

	/**
	 * The screen may set the arguments later, once it has found the conversation; a page already
	 * showing then loads it.
	 */
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		readArguments(args);
		final View view = getView();
		if (view != null) {
			view.post(new Runnable() {
				@Override
				public void run() {
					reload();
				}
			});
		}
	}

	private void readArguments(Bundle args) {
		if (args != null) {
			cid = args.getLong("Cid", -1);
			message = args.getString("Message");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments(getArguments());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_conversation, container, false);
		adapter = new MessageAdapter(inflater.getContext());
		ListView list = (ListView) view.findViewById(R.id.conversation_messages);
		list.setAdapter(adapter);
		list.setEmptyView(view.findViewById(R.id.conversation_empty));
		list.setOnItemClickListener((parent, row, position, id) -> openSnap(messages.get(position)));
		view.findViewById(R.id.conversation_photo).setOnClickListener(
				v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO));
		final EditText input = (EditText) view.findViewById(R.id.conversation_input);
		if (message != null && savedInstanceState == null) {
			input.setText(message);
		}
		view.findViewById(R.id.conversation_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (send(input.getText().toString())) {
					input.setText("");
				}
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		connection().addHandler(this);
		reload();
	}

	@Override
	public void onResume() {
		super.onResume();
		markRead();
	}

	@Override
	public void onStop() {
		super.onStop();
		connection().removeHandler(this);
	}

	private static ConnectionClient connection() {
		return KApplication.getInstance().getConnectionManager();
	}

	private static AppInitializer store() {
		return AppInitializer.getInstance(null);
	}

	/**
	 * The nick the messages of this page go to: the screen's user, else the conversation's other
	 * participant.
	 */
	private String recipient() {
		if (getActivity() instanceof ActivityUser) {
			String nick = ((ActivityUser) getActivity()).getNick();
			if (nick != null && !nick.isEmpty()) {
				return nick;
			}
		}
		return conversation == null ? null : conversation.getOtherNick(LoginSession.getInstance().getNick());
	}

	/**
	 * Sends text to the recipient; false (nothing sent) for blank text, no recipient or no
	 * connection. The server's confirmation puts the message into the store and the list.
	 */
	private boolean send(String text) {
		String to = recipient();
		if (text.trim().isEmpty() || to == null || !connection().isConnected()) {
			return false;
		}
		ProtocolMessage request = connection().createMessage(ChatMessage.SEND_PRIVATE_MESSAGE);
		request.putString(ChatMessage.KEY_TO, to);
		request.putString(ChatMessage.KEY_TEXT, text.trim());
		return connection().send(request);
	}

	/**
	 * A snap's row opens it.
	 */
	private void openSnap(ChatMessage item) {
		SnapOption option = item.getSnapType() == null ? null : SnapOption.options.get(item.getSnapType());
		if (option != null) {
			startActivity(ActivitySnapImage.createIntent(requireActivity(), item.getId(), option));
		}
	}

	/**
	 * The picked photo goes to the send screen as a snap for the page's recipient.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_PHOTO || resultCode != Activity.RESULT_OK || data == null || recipient() == null) {
			return;
		}
		try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData())) {
			Bitmap photo = BitmapFactory.decodeStream(in);
			if (photo != null) {
				KApplication.getInstance().getSnapManager().getSendManager().prepare(recipient(), photo);
				startActivity(ActivitySendSnap.createIntent(requireActivity()));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void reload() {
		if (adapter == null) {
			return;
		}
		messages.clear();
		if (cid != -1) {
			try {
				conversation = store().getConversation(cid);
				messages.addAll(store().getMessages(cid));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
		if (isResumed()) {
			markRead();
		}
	}

	private void markRead() {
		if (cid != -1) {
			try {
				store().markRead(cid);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.singletonList(ChatMessage.PRIVATE_MESSAGE);
	}

	@Override
	public void processReceived(ProtocolMessage m) {
		try {
			ChatMessage received = store().savePrivateMessage(m);
			String other = recipient();
			String from = m.getString(ChatMessage.KEY_FROM);
			String to = m.getString(ChatMessage.KEY_TO);
			// A first message of a conversation not stored before makes it this page's one.
			if (cid == -1 && other != null && (other.equalsIgnoreCase(from) || other.equalsIgnoreCase(to))) {
				cid = received.getBatch().getId();
			}
			if (received.getBatch().getId() == cid) {
				reload();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private class MessageAdapter extends ArrayAdapter<ChatMessage> {

		MessageAdapter(Context context) {
			super(context, R.layout.conversation_message_row, messages);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.conversation_message_row, parent, false);
			ChatMessage item = getItem(position);
			((TextView) row.findViewById(R.id.message_sender)).setText(item.getSender().getNick());
			((TextView) row.findViewById(R.id.message_text)).setText(item.getText());
			((TextView) row.findViewById(R.id.message_time)).setText(
					DateUtils.formatDateTime(getContext(), item.getTimestamp(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
			return row;
		}
	}
}
