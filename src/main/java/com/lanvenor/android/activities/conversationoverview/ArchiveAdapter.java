package com.lanvenor.android.activities.conversationoverview;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.data.AppInitializer;
import com.lanvenor.android.data.ChatMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rows of FragmentArchive: date headers (id -1), the load-more row (id -2) and archived
 * conversations, each shown by its newest message (layout archive_row, or archive_row_unread with unread
 * messages; both swipeable).
 */
public class ArchiveAdapter extends BaseAdapter {

	static final long ID_DATE_HEADER = -1;
	static final long ID_LOAD_MORE = -2;
	/** The conversation row layouts: read and with unread messages. */
	static final int LAYOUT_ROW = R.layout.archive_row;
	static final int LAYOUT_ROW_UNREAD = R.layout.archive_row_unread;

	private static final int TYPE_HEADER = 0, TYPE_LOAD_MORE = 1, TYPE_ROW = 2, TYPE_ROW_UNREAD = 3;

	/**
	 * A conversation row's state: the message it shows, its position, and whether it is being
	 * swiped or animated.
	 */
	public static class ViewHolder {
		public int position;
		long id;
		View front;
		boolean animating;

		public boolean isAnimating() {
			return animating;
		}

		/**
		 * Stops the row's animation and puts it back in place.
		 */
		public void cancel() {
			front.animate().cancel();
			front.setTranslationX(0);
			front.setAlpha(1f);
			animating = false;
		}
	}

	private final FragmentArchive fragment;
	private final AppInitializer store;
	private final List<ChatMessage> items = new ArrayList<ChatMessage>();

	public ArchiveAdapter(FragmentArchive fragment, AppInitializer store) {
		this.fragment = fragment;
		this.store = store;
	}

	/**
	 * True when the store it was made for is no longer the session's (another account logged in).
	 */
	public boolean needsReload() {
		return store != AppInitializer.getInstance(null);
	}

	public void setItems(ChatMessage[] messages) {
		items.clear();
		items.addAll(Arrays.asList(messages));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMessage item = items.get(position);
		if (item.getId() == ID_DATE_HEADER) {
			return TYPE_HEADER;
		}
		if (item.getId() == ID_LOAD_MORE) {
			return TYPE_LOAD_MORE;
		}
		return item.isRead() ? TYPE_ROW : TYPE_ROW_UNREAD;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) >= TYPE_ROW;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		ChatMessage item = items.get(position);
		switch (getItemViewType(position)) {
			case TYPE_HEADER: {
				TextView header = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.archive_date_header, parent, false));
				header.setText(item.getText());
				return header;
			}
			case TYPE_LOAD_MORE: {
				View more = convertView != null ? convertView : inflater.inflate(R.layout.archive_load_more, parent, false);
				more.setOnClickListener(fragment.createLoadMoreListener());
				return more;
			}
			default: {
				View row = convertView;
				if (row == null) {
					int layout = getItemViewType(position) == TYPE_ROW ? LAYOUT_ROW : LAYOUT_ROW_UNREAD;
					row = inflater.inflate(layout, parent, false);
					row.setTag(R.id.archive_row_layout, layout);
					ViewHolder holder = new ViewHolder();
					holder.front = row.findViewById(R.id.archive_row_front);
					row.setTag(holder);
				}
				ViewHolder holder = getViewHolder(row);
				holder.position = position;
				fragment.bindSwipeRow((ViewGroup) row, item);
				fragment.onItemBound(row, position);
				return row;
			}
		}
	}

	public ViewHolder getViewHolder(View view) {
		return (ViewHolder) view.getTag();
	}

	/**
	 * Shows item in the conversation row cellView (in place, not swiped).
	 */
	public void updateRow(ViewGroup cellView, int position, ChatMessage item) {
		ViewHolder holder = getViewHolder(cellView);
		holder.position = position;
		holder.id = item.getId();
		holder.front.setTranslationX(0);
		holder.front.setAlpha(1f);
		String nick = item.getBatch() != null ? item.getBatch().getOtherNick(LoginSession.getInstance().getNick()) : "";
		((TextView) cellView.findViewById(R.id.archive_row_nick)).setText(nick);
		((TextView) cellView.findViewById(R.id.archive_row_text)).setText(item.getText());
		((TextView) cellView.findViewById(R.id.archive_row_time)).setText(DateUtils.formatDateTime(cellView.getContext(),
				item.getTimestamp(), DateUtils.FORMAT_SHOW_TIME));
	}

	/**
	 * Removes the entry with this id.
	 */
	public void removeById(long id) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getId() == id) {
				items.remove(i);
				notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * Removes the entry with this id, and its date header when no entry of that day is left.
	 */
	public void removeItem(long id) {
		removeById(id);
		for (int i = items.size() - 1; i >= 0; i--) {
			boolean header = items.get(i).getId() == ID_DATE_HEADER;
			boolean nextIsEntry = i + 1 < items.size() && items.get(i + 1).getId() >= 0;
			if (header && !nextIsEntry) {
				items.remove(i);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * The row on screen that shows the entry with this id, or null.
	 */
	public View findViewForId(long id) {
		View root = fragment.getView();
		if (root == null) {
			return null;
		}
		ListView list = (ListView) root.findViewById(R.id.chatlist);
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child.getTag() instanceof ViewHolder && ((ViewHolder) child.getTag()).id == id) {
				return child;
			}
		}
		return null;
	}
}
