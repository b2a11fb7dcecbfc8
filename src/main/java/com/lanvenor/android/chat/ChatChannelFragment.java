/*
 * Shows the chat room and the input for the channel the user is in. When the fragment resumes it
 * either joins a channel, shows the channel already joined, or joins again by name. It then takes
 * the manager's join, join-refused and line messages until it pauses. The manager stores the state
 * before it forwards a message, so each handler here reads the active channel and its lines from
 * the manager. The visible lines are always a fresh copy of the channel's lines, not a list kept
 * up to date one line at a time.
 */
package com.lanvenor.android.chat;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.parsing.TextParser;
import com.lanvenor.android.smileybox.SmileyBox;
import com.lanvenor.android.util.MessageReceiver;
import com.lanvenor.android.webview.WebviewParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The chat room: the lines said in the channel, the input with its smiley box. It joins the
 * channel named in its arguments (the extras of ActivityChannelFragments.createIntent) when
 * "Connect" is set, else it shows the channel the user is in.
 */
public class ChatChannelFragment extends Fragment implements MessageReceiver {

	/**
	 * Saved-state key that carries joinSent across recreation, such as a rotation.
	 */
	private static final String STATE_JOIN_SENT = "JoinSent";

	/**
	 * A copy of the channel's lines that the adapter reads; it is replaced in full on every
	 * update.
	 */
	private final List<ActiveChannel.Line> lines = new ArrayList<>();
	private LineAdapter adapter;
	private ListView listView;
	private EditText input;
	private ViewGroup smileyBoxContainer;
	/**
	 * Set once a join is sent, so another resume of the same fragment does not send the "Connect"
	 * join again.
	 */
	private boolean joinSent;

	/**
	 * @param extras "ChannelName", "Connect", "AllowSubChannels", "ChannelAdsCampaignId"
	 */
	public static ChatChannelFragment newInstance(Bundle extras) {
		ChatChannelFragment fragment = new ChatChannelFragment();
		// A copy of the extras, or an empty bundle for null, so getArguments is never null in
		// onResume. Later writes to "ChannelName" also change only this copy.
		fragment.setArguments(extras != null ? new Bundle(extras) : new Bundle());
		return fragment;
	}

	private ChannelListManager getChannelListManager() {
		return KApplication.getInstance().getChatManager();
	}

	private ActivityChannelFragments getChatActivity() {
		return (ActivityChannelFragments) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// A new fragment starts with false; a recreated one keeps the saved value.
		joinSent = savedInstanceState != null && savedInstanceState.getBoolean(STATE_JOIN_SENT);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_JOIN_SENT, joinSent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_channel, container, false);
		listView = view.findViewById(R.id.list);
		adapter = new LineAdapter();
		listView.setAdapter(adapter);
		input = view.findViewById(R.id.chat_input);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's send action goes through the same send() as the button.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					send();
					return true;
				}
				return false;
			}
		});
		view.findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		smileyBoxContainer = view.findViewById(R.id.chat_smileybox);
		view.findViewById(R.id.chat_smiley_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SmileyBox smileyBox = SmileyBox.getInstance();
				// Toggles the box, then lets the activity change its layout to the new visibility.
				smileyBox.setVisible(!smileyBox.isVisible());
				getChatActivity().updateSmileyBoxLayout(smileyBox);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The box is attached on resume and detached in onPause, so it is bound to the input only
		// while the room is in front.
		SmileyBox.getInstance().attach(smileyBoxContainer, input);
		ChannelListManager manager = getChannelListManager();
		// Registered again on every resume; the manager ignores a listener it already holds.
		manager.addListener(this);
		Bundle args = getArguments();
		String channelName = args.getString("ChannelName");
		ActiveChannel active = manager.getActiveChannel();
		// The branches are tried in order. On the first resume with "Connect" set, the join is
		// sent and joinSent becomes true. On later resumes, an active channel is just shown. If
		// there is no active channel, the fragment joins again by name.
		if (args.getBoolean("Connect", false) && !joinSent) {
			joinSent = true;
			manager.joinChannel(channelName, args.getBoolean("AllowSubChannels", false),
					args.getInt("ChannelAdsCampaignId", 0));
		} else if (active != null) {
			showChannel(active);
		} else if (channelName != null) {
			// not in the channel (any more): join it again
			joinSent = true;
			manager.joinChannel(channelName, args.getBoolean("AllowSubChannels", false),
					args.getInt("ChannelAdsCampaignId", 0));
		}
	}

	@Override
	public void onPause() {
		// Removed before the pause so that messages stop updating this fragment while it is not in
		// front.
		getChannelListManager().removeListener(this);
		// The box is hidden first, so it is not still shown when it is attached on the next
		// resume.
		SmileyBox.getInstance().setVisible(false);
		SmileyBox.getInstance().detach(smileyBoxContainer);
		super.onPause();
	}

	/**
	 * Title, lines and, if the channel has a campaign, its page.
	 */
	private void showChannel(ActiveChannel channel) {
		// The title uses the joined channel's name, which can be a sub-channel the server chose.
		requireActivity().setTitle(channel.getChannelData().name);
		lines.clear();
		// getLines returns a copy, so this list does not change when the manager adds new lines.
		lines.addAll(channel.getLines());
		adapter.notifyDataSetChanged();
		scrollToEnd();
	}

	private void scrollToEnd() {
		if (!lines.isEmpty()) {
			// Selecting the last row scrolls to the newest line; with 5 lines, row 4 is selected.
			// An empty list is skipped so there is no selection of -1.
			listView.setSelection(lines.size() - 1);
		}
	}

	private void send() {
		// The text is trimmed first, so input that is only spaces sends nothing.
		String text = input.getText().toString().trim();
		if (text.isEmpty()) {
			return;
		}
		// The input is cleared only when the line went out. Otherwise the text stays for another
		// try, and the manager shows a toast because notifyOnError is true.
		if (getChannelListManager().sendMessage(text, requireActivity(), true)) {
			input.setText("");
		}
	}

	@Override
	public Collection<String> getReceiveWishes() {
		// The manager forwards only these three types here; nick-list updates are not among them.
		return Arrays.asList(ChannelListManager.CHANNEL_JOINED, ChannelListManager.JOIN_FAILED,
				ChannelListManager.CHANNEL_LINE);
	}

	@Override
	public void processReceived(ProtocolMessage message) {
		// The manager stored the new state before passing the message on, so this already shows
		// the joined channel or the added line.
		ActiveChannel channel = getChannelListManager().getActiveChannel();
		if (message.isType(ChannelListManager.CHANNEL_JOINED) && channel != null) {
			// the name may be that of a sub-channel the server chose
			getArguments().putString("ChannelName", channel.getChannelData().name);
			showChannel(channel);
			ChannelAds ads = getChannelListManager().getChannelAds();
			if (ads != null && ads.getCampaign().url != null) {
				// A campaign page opens in the activity's web view only when the campaign has a
				// URL.
				getChatActivity().showWebview(ads.getCampaign().url, ads.getCampaign().title, new WebviewParams(), null);
			}
		} else if (message.isType(ChannelListManager.JOIN_FAILED)) {
			Toast.makeText(requireContext(), message.getString(ChannelListManager.KEY_TEXT), Toast.LENGTH_LONG).show();
			// After a refused join the room has no channel to show, so the channel list opens.
			getChatActivity().openChannelList();
		} else if (message.isType(ChannelListManager.CHANNEL_LINE) && channel != null
				&& channel.getChannelData().name.equals(message.getString(ChannelListManager.KEY_CHANNEL))) {
			// Lines of another channel are ignored; for this channel the whole copy is reloaded
			// and scrolled to the newest line.
			lines.clear();
			lines.addAll(channel.getLines());
			adapter.notifyDataSetChanged();
			scrollToEnd();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The nick-list item is hidden when a fragment with the nick-list tag already exists.
		inflater.inflate(R.menu.chat_channel, menu);
		// the tablet layout shows the nick list beside the channel
		menu.findItem(R.id.chat_menu_nicklist).setVisible(
				requireActivity().getSupportFragmentManager().findFragmentByTag("CHAT_NICKLIST") == null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.chat_menu_nicklist) {
			// The nick list replaces the chat fragment, and the back-stack entry lets Back return
			// to the room.
			requireActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.FragmentChat, new NickListFragment(), "CHAT_NICKLIST")
					.addToBackStack("Nicklist")
					.commit();
			return true;
		}
		if (id == R.id.chat_menu_channellist) {
			getChatActivity().openChannelList();
			return true;
		}
		if (id == R.id.chat_menu_leave) {
			// Closing the channel makes the manager send a leave request and forget the active
			// channel and its campaign, before the list opens.
			getChannelListManager().setChannelOpen(false);
			getChatActivity().openChannelList();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A line: the nick in bold, then the text with its chat markup.
	 */
	private class LineAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lines.size();
		}

		@Override
		public ActiveChannel.Line getItem(int position) {
			return lines.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no ids of their own, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused; otherwise the row layout is inflated, and its root must be
			// a TextView for this cast.
			TextView view = (TextView) (convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_line, parent, false));
			ActiveChannel.Line line = getItem(position);
			SpannableStringBuilder text = new SpannableStringBuilder();
			text.append(line.nick).append(": ");
			// The bold span is set before the message text is added, so it covers only the nick
			// and ": ". For the nick "anna" that is characters 0 to 6. The exclusive flags keep
			// the text added after it from becoming bold.
			text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// A new parser is created for each row that is drawn, using the list's context.
			text.append(new TextParser(parent.getContext()).parse(line.text));
			view.setText(text);
			return view;
		}
	}
}
