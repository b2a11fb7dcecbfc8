/*
 * Lists archived messages with swipe gestures, paging, and unarchive and hide buttons on each row.
 * Each resume builds the adapter and swipe helper when needed and starts LoadArchiveTask. The task
 * reads archived messages off the UI thread, puts date header rows and possibly a load-more row
 * between them, and hands the array to the adapter on the UI thread. pendingRemovals holds the ids
 * of swiped or removed rows whose removal is still running; clicks on them are ignored, and
 * animatePendingRemovals clears them. Each action that changes archive or hidden state updates the
 * conversation in the store, reports the change through AppInitializer and reloads the list.
 */
package com.lanvenor.android.activities.conversationoverview;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.ActivityUser;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.BaseFragment;
import com.lanvenor.android.activities.conversationoverview.ArchiveAdapter.ViewHolder;
import com.lanvenor.android.data.ChatMessage;
import com.lanvenor.android.data.AppInitializer;
import com.lanvenor.android.util.ButtonTouchListener;
import com.lanvenor.android.util.DateFormatUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FragmentArchive extends BaseFragment implements AdapterView.OnItemClickListener, SwipeTouchHelper.Callback {

	private ArchiveAdapter adapter;
	private SwipeTouchHelper touchHelper;
	/**
	 * Array from the last finished load; a newly built adapter is filled with it so the list is
	 * not empty while the next load runs.
	 */
	private ChatMessage[] cachedItems;
	/**
	 * Used as the limit of every load; LoadMoreClickListener raises it, and nothing here lowers
	 * it.
	 */
	private int pageSize = 20; // Initial page size. Additional pages +10 per click on Show/LoadMore

	/**
	 * The adapter and helper are rebuilt only on the first call or when the adapter reports that
	 * it needs a reload, but a fresh load starts every time, so each resume refreshes the list.
	 */
	private void setupList() {
		if (adapter == null || adapter.needsReload()) {
			final AppInitializer appInitializer = AppInitializer.getInstance(null);
			adapter = new ArchiveAdapter(this,appInitializer);
			final ListView listView = (ListView) getView().findViewById(R.id.chatlist);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			// The helper receives the read and unread row layouts and serves as both the touch
			// listener and the scroll listener of the list.
			touchHelper = new SwipeTouchHelper(listView, this,
					ArchiveAdapter.LAYOUT_ROW,
					ArchiveAdapter.LAYOUT_ROW_UNREAD);
			listView.setOnTouchListener(touchHelper);
			listView.setOnScrollListener(touchHelper);

			if (cachedItems != null) {
				adapter.setItems(cachedItems);
			}
		}
		// Load & resume via task
		new LoadArchiveTask(pageSize, null).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		ChatMessage item = (ChatMessage) adapter.getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();

		// Avoid click on deleted and animating items
		if (item == null || holder.isAnimating() || pendingRemovals.contains(item.getId())) {
			return;
		}
		// Re-check with original position in case of scrolling
		if (holder.position == position) {
			// Opening marks the message read; rows without a batch are only marked read and open
			// no screen.
			item.setRead(true);
			if (item.getBatch() != null) {
				Intent intent = ActivityUser.createCidIntent(item.getBatch().getId(), getLifecycleActivity(), true);
				startActivity(intent);
				BaseActivity.applyForwardTransition(getLifecycleActivity());
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.setScreenName("ArchiveView");
                // Retaining the instance keeps adapter, cachedItems, pageSize and pendingRemovals
                // across recreation of the activity.
                setRetainInstance(true);
		return inflater.inflate(R.layout.fragment_archive, container, false);
	}
	
	@Override
	public String getTrackingName() {
		return "ARCHIVEOVERVIEW";
	}

	@Override
	public void onResume() {
		super.onResume();
		// setupList needs getView, so it runs here once the view exists.
		setupList();
	}
	
	@Override
	public void onItemRemoved(View view, int position) {
		// Clears the conversation's archived id, drops the row, keeps its id pending and reports
		// it to the archive state with true. A database failure is only printed, and the list and
		// archive state are updated anyway.
		ChatMessage item = (ChatMessage) adapter.getItem(position);
		if (item == null) {
			return;
		}
		final long id = item.getId();
		if (item.getBatch() != null) {
			AppInitializer appInitializer = AppInitializer.getInstance(null);
			item.getBatch().setArchivedMessageId(0);
			try {
				appInitializer.updateConversation(item.getBatch());
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		pendingRemovals.add(id);
		adapter.removeById(id);
		AppInitializer.updateArchiveState(getAppContext(), id, true);
	}

	/**
	 * limit counts rows, not messages: each date header raises it by one so that headers do not
	 * take room from messages.
	 */
	private class LoadArchiveTask extends AsyncTask<Void, Void, ChatMessage[]> {
		private int limit;
		private ChatMessage anchorItem;

		public LoadArchiveTask(int limit, ChatMessage anchorItem) {
			this.limit = limit;
			this.anchorItem = anchorItem;
		}

		/**
		 * A header row with id -1 is added only when the day label differs from the previous one,
		 * and the label is returned for the next comparison; e.g. three messages from one day
		 * followed by one from another day give two headers and raise limit by 2.
		 */
		private String addDateHeader(String lastDate, long timestamp, ArrayList<ChatMessage> items) {
			String formattedTimestamp = DateFormatUtils.toDateString(timestamp);
			String date = DateFormatUtils.formatDayLabel(formattedTimestamp, getResources());
			if (lastDate != null && lastDate.equals(date)) {
				return lastDate;
			}
			items.add(new ChatMessage(-1, date, timestamp, null, false));
			// Add one for the date header for proper accounting w.r.t. the amount of loaded items
			limit++;
			return date;
		}

		@Override
		protected ChatMessage[] doInBackground(Void... params) {
			AppInitializer appInitializer = AppInitializer.getInstance(null);
			// 1 more for loadMore indicator
			List<ChatMessage> items = appInitializer.loadArchivedMessages(limit + 1);
			// Used to prevent duplicate entries.
			HashSet<Long> seenItems = new HashSet<>();
			ArrayList<ChatMessage> cachedItems = new ArrayList<>();
			String lastDate = null;
			try {
				for (ChatMessage item : items) {
					// A message is kept only if its id is new and the row count has not reached
					// limit; any other message adds a load-more row with id -2. E.g. limit 20 with
					// 21 messages from one day: the header raises limit to 21, 20 messages fill
					// it, and the 21st becomes a load-more row, 22 rows in all. With only 20
					// messages, no load-more row appears.
					if (seenItems.add(item.getId()) && cachedItems.size() != limit) {
						lastDate = addDateHeader(lastDate, item.getTimestamp(), cachedItems);
						cachedItems.add(item);
						continue;
					}
					// Add load more indicator (will be skipped if actually all
					// entries could be loaded & fit
					cachedItems.add(new ChatMessage(-2, "", 0, null, false));
				}

				// For a swiped anchor, the archived id is cleared and reported on the background
				// thread after the list has been read.
				if (anchorItem != null && anchorItem.getBatch() != null) {
					anchorItem.getBatch().setArchivedMessageId(0);
					try {
						appInitializer.updateConversation(anchorItem.getBatch());
					} catch (SQLException e) {
						e.printStackTrace();
					}
					AppInitializer.updateArchiveState(getAppContext(), anchorItem.getId(), true);
				}

			} catch (IllegalStateException e) {
				// Keep the entries collected so far
			}
			return cachedItems.toArray(new ChatMessage[cachedItems.size()]);
		}

		@Override
		protected void onPostExecute(ChatMessage[] chatMessages) {
			// The result replaces the adapter rows and becomes the cache for the next setupList;
			// the no-chats view appears only for an empty result and is skipped once the view is
			// gone.
			adapter.setItems(chatMessages);
			cachedItems = chatMessages;
			View root = getView();
			if (root != null) {
				View noChats = root.findViewById(R.id.noChats);
				if (noChats != null) {
					if (chatMessages.length == 0) {
						noChats.setVisibility(View.VISIBLE);
					} else {
						noChats.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void bindSwipeRow(ViewGroup cellView, ChatMessage item) {
		// A running row animation is cancelled before the adapter rebinds the row at the holder's
		// position.
		ViewHolder holder = (ViewHolder) cellView.getTag();
		if (holder.isAnimating()) {
			holder.cancel();
		}
		adapter.updateRow(cellView, holder.position, item);
	}

	/**
	 * onItemClick ignores these ids, and animatePendingRemovals and the unarchive callback remove
	 * them.
	 */
	private final Set<Long> pendingRemovals = new HashSet<>();

	@Override
	public void onItemSwipeStarted(View view, int position) {
		// After one animation duration the swiped row is removed and a load runs with it as
		// anchor. The id becomes pending at once, so clicks on the row are ignored during the
		// delay.
		final ChatMessage item = (ChatMessage) adapter.getItem(position);
		// Animate out earlier pending removals first, without reloading
		animatePendingRemovals(false);

		if (item != null) {
			getHandler().postDelayed(new Runnable() {
				public void run() {
					adapter.removeById(item.getId());
					new LoadArchiveTask(pageSize, item).execute();
				}
			}, touchHelper.getAnimDuration());
			pendingRemovals.add(item.getId());
		}
	}


	private class LoadMoreClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each click adds ten and reloads from the start; e.g. two clicks load 40 messages.
			pageSize += 10;
			new LoadArchiveTask(pageSize, null).execute();
		}


	}

	private class UnarchiveClickListener implements View.OnClickListener {
		private ChatMessage item;
		// Trying to block against concurrency with animation
		private transient boolean enabled = true;

		public UnarchiveClickListener(ChatMessage item) {
			this.item = item;
		}


		@Override
		public void onClick(View v) {
			// enabled never turns true again, so one listener unarchives at most once; onItemBound
			// creates a fresh listener on every bind.
			if (!enabled) {
				return;
			}
			enabled = false;
			// Prevent double tap from cancelling the animation

			touchHelper.cancelSwipe();
			AppInitializer appInitializer = AppInitializer.getInstance(null);
			// Unarchiving sets the archived id to this message's id, while the swipe and removal
			// paths set it to 0.
			item.getBatch().setArchivedMessageId(item.getId());
			try {
				appInitializer.updateConversation(item.getBatch());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			AppInitializer.updateArchiveState(getAppContext(), item.getId(), false);
			// If the row is not on screen, no animation runs, so neither the row removal nor the
			// reload happens here.
			View cellView = adapter.findViewForId(item.getId());
			if (cellView != null) {
				touchHelper.animateUnarchive(cellView, new Runnable() {
					@Override
					public void run() {
						adapter.removeItem(item.getId());
						new LoadArchiveTask(pageSize, null).execute();


						pendingRemovals.remove(item.getId());
					}
				}, item);
			}
		}
	}

	public View.OnClickListener createLoadMoreListener() {
		return new LoadMoreClickListener();
	}

	@Override
	public void onRefresh() {
		animatePendingRemovals(true);
	}

	private void animatePendingRemovals(boolean reload) {
		// Animate out all pending removals; reload the list once the animation is over if requested
		if (pendingRemovals.size() > 0) {
			// The ids are copied first because the animation callbacks remove them from the set.
			Long[] pending = pendingRemovals.toArray(new Long[pendingRemovals.size()]);
			for (final long id : pending) {
				// Rows that are not on screen are skipped and keep their id pending.
				View view = adapter.findViewForId(id);
				if (view != null) {
					touchHelper.animateSwipe(null, view, new Runnable() {
						@Override
						public void run() {
							adapter.removeItem(id);
							pendingRemovals.remove(id);
						}
					});
				}
			}
		}
		if (reload) {
			// The reload starts one animation duration later so that it follows the row
			// animations.
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new LoadArchiveTask(pageSize, null).execute();
				}
			}, touchHelper.getAnimDuration());
		}
	}


	private class HideClickListener implements View.OnClickListener {
		private ChatMessage item;

		public HideClickListener(ChatMessage item) {
			this.item = item;
		}

		@Override
		public void onClick(View view) {
			AppInitializer appInitializer = AppInitializer.getInstance(null);
			// Sets the hidden id to this message and reports the hide; onRefresh then animates out
			// the pending rows and reloads.
			item.getBatch().setHiddenMessageId(item.getId());
			try {
				appInitializer.updateConversation(item.getBatch());
			} catch (SQLException ex) {
				ex.printStackTrace();
			}

			AppInitializer.hideConversation(getAppContext(), item.getId());

			onRefresh();
		}
	}

	public View.OnClickListener createHideListener(ChatMessage item) {
		return new HideClickListener(item);
	}

	public View.OnClickListener createUnarchiveListener(ChatMessage item) {
		return new UnarchiveClickListener(item);
	}

	@Override
	public void onItemBound(View convertView, int position) {
		// The listeners are rebuilt on every bind so they act on the row's current item; rows with
		// no item are left unchanged.
		ChatMessage item = (ChatMessage) adapter.getItem(position);
		if (item == null) {
			return;
		}
		View bUnarchive = convertView.findViewById(R.id.bUnarchive);
		View bHide = convertView.findViewById(R.id.bHide);

		if (item.getBatch() != null) {
			bUnarchive.setOnClickListener(createUnarchiveListener(item));
		} else {
			// This is so that only true archive-chats can be un-archived!
			bUnarchive.setOnClickListener(null);
		}
		bUnarchive.setOnTouchListener(new ButtonTouchListener(getLifecycleActivity(), bUnarchive, null));
		bHide.setOnClickListener(createHideListener(item));
		bHide.setOnTouchListener(new ButtonTouchListener(getLifecycleActivity(), bHide, null));
	}
}
