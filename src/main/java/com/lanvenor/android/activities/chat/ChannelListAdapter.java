package com.lanvenor.android.activities.chat;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.chat.ActiveChannel;
import com.lanvenor.android.chat.ChannelInfo;
import com.lanvenor.android.chat.ChannelListManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rows of a channel list: a title row, a loading row while the list is asked for, optional
 * type headers, and rows of one or more channels (the display mode's columns). Every row is a
 * list of channels; rows that are no channel hold a single null.
 */
public class ChannelListAdapter extends BaseAdapter {

	/**
	 * How a channel is shown in a list.
	 */
	public enum ChannelItemKind {
		/** One channel of its own (not a group of sub-channels). */
		CHANNEL_ITEM_SINGLE
	}

	private static final int ROW_TITLE = 0, ROW_LOADING = 1, ROW_HEADER = 2, ROW_CHANNELS = 3;

	private static class Row {
		final int kind;
		final String header;
		final List<ChannelInfo> channels;

		Row(int kind, String header, List<ChannelInfo> channels) {
			this.kind = kind;
			this.header = header;
			this.channels = channels;
		}
	}

	private final BaseActivity activity;
	private final boolean groupByType;
	private final boolean showTitle;
	private ChannelListManager channelListManager;
	private List<ChannelInfo> channels = new ArrayList<>();
	private final List<Row> rows = new ArrayList<>();
	private int columns = 1;
	private int maxRows = 0;
	private boolean subChannelMode;
	private boolean loading;
	private String title;
	private String subtitle;

	/**
	 * @param groupByType a header row before each channel type
	 * @param showTitle   the first row shows the title and subtitle
	 */
	public ChannelListAdapter(BaseActivity activity, ChannelListManager channelListManager, boolean groupByType,
			boolean showTitle) {
		this.activity = activity;
		this.channelListManager = channelListManager;
		this.groupByType = groupByType;
		this.showTitle = showTitle;
		buildRows();
	}

	/**
	 * The manager whose channel the list marks as the one the user is in.
	 */
	public void setChannelListManager(ChannelListManager channelListManager) {
		this.channelListManager = channelListManager;
		refresh();
	}

	/**
	 * @param columns channels in a row (0 counts as 1)
	 * @param maxRows at most that many channel rows, 0 for all
	 */
	public void setDisplayMode(int columns, int maxRows) {
		this.columns = Math.max(1, columns);
		this.maxRows = maxRows;
		refresh();
	}

	/**
	 * Sub-channels show their user count instead of who is in them.
	 */
	public void setSubChannelMode(boolean subChannelMode) {
		this.subChannelMode = subChannelMode;
		refresh();
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		refresh();
	}

	public void setTitle(String title) {
		this.title = title;
		refresh();
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
		refresh();
	}

	public void setChannels(List<ChannelInfo> channels) {
		this.channels = new ArrayList<>(channels);
		refresh();
	}

	/**
	 * Builds the rows again and redraws the list (on the main thread).
	 */
	public void refresh() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				buildRows();
				notifyDataSetChanged();
			}
		});
	}

	private void buildRows() {
		rows.clear();
		if (showTitle && (title != null || subtitle != null)) {
			rows.add(new Row(ROW_TITLE, null, null));
		}
		if (loading) {
			rows.add(new Row(ROW_LOADING, null, null));
			return;
		}
		String type = null;
		List<ChannelInfo> row = null;
		int channelRows = 0;
		for (ChannelInfo info : channels) {
			if (groupByType && info.typeText != null && !info.typeText.equals(type)) {
				type = info.typeText;
				rows.add(new Row(ROW_HEADER, type, null));
				row = null;
			}
			if (row == null || row.size() >= columns) {
				if (maxRows > 0 && channelRows >= maxRows) {
					break;
				}
				row = new ArrayList<>();
				rows.add(new Row(ROW_CHANNELS, null, row));
				channelRows++;
			}
			row.add(info);
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public List<ChannelInfo> getItem(int position) {
		Row row = rows.get(position);
		return row.kind == ROW_CHANNELS ? row.channels : Collections.<ChannelInfo>singletonList(null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position).kind;
	}

	@Override
	public boolean isEnabled(int position) {
		return rows.get(position).kind == ROW_CHANNELS;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Row row = rows.get(position);
		LayoutInflater inflater = LayoutInflater.from(activity);
		switch (row.kind) {
			case ROW_TITLE: {
				View view = convertView != null ? convertView : inflater.inflate(R.layout.channel_list_title, parent, false);
				TextView titleView = view.findViewById(R.id.channel_list_title);
				TextView subtitleView = view.findViewById(R.id.channel_list_subtitle);
				titleView.setText(title);
				titleView.setVisibility(title != null ? View.VISIBLE : View.GONE);
				subtitleView.setText(subtitle);
				subtitleView.setVisibility(subtitle != null ? View.VISIBLE : View.GONE);
				return view;
			}
			case ROW_LOADING:
				return convertView != null ? convertView : inflater.inflate(R.layout.channel_list_loading, parent, false);
			case ROW_HEADER: {
				View view = convertView != null ? convertView : inflater.inflate(R.layout.channel_list_header, parent, false);
				((TextView) view.findViewById(R.id.channel_list_header)).setText(row.header);
				return view;
			}
			default: {
				LinearLayout view = (LinearLayout) (convertView != null ? convertView
						: inflater.inflate(R.layout.channel_list_row, parent, false));
				view.removeAllViews();
				for (ChannelInfo info : row.channels) {
					view.addView(bindCell(inflater.inflate(R.layout.channel_list_cell, view, false), info));
				}
				return view;
			}
		}
	}

	private View bindCell(View cell, ChannelInfo info) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cell.getLayoutParams();
		params.width = 0;
		params.weight = 1;
		TextView name = cell.findViewById(R.id.channel_name);
		TextView details = cell.findViewById(R.id.channel_details);
		name.setText(info.name);
		ActiveChannel active = channelListManager != null ? channelListManager.getActiveChannel() : null;
		boolean isActive = active != null && active.getChannelData().name.equals(info.name);
		name.setTypeface(null, isActive ? Typeface.BOLD : Typeface.NORMAL);
		if (info.textColor != 0) {
			name.setTextColor(info.textColor);
		}
		if (info.backgroundColor != 0) {
			cell.setBackgroundColor(info.backgroundColor);
		}
		String text;
		if (subChannelMode || info.usersOnline == null || info.usersOnline.isEmpty()) {
			text = activity.getString(R.string.channel_user_count).replace("$COUNT", String.valueOf(info.userCount));
		} else {
			text = info.usersOnline;
		}
		if (info.crowded) {
			text += " · " + activity.getString(R.string.channel_crowded);
		}
		details.setText(text);
		return cell;
	}
}
