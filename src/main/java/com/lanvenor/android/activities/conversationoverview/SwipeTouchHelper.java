package com.lanvenor.android.activities.conversationoverview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lanvenor.android.R;
import com.lanvenor.android.data.ChatMessage;

/**
 * Lets the conversation rows of a list (the rows of the two given layouts) be swiped sideways: a
 * swipe past a third of the row's width to the right flings it out and reports
 * onItemSwipeStarted, to the left onItemRemoved; a shorter one snaps back. Starting to scroll the
 * list reports onRefresh. Also plays the row animations of the list's screen.
 */
public class SwipeTouchHelper implements View.OnTouchListener, AbsListView.OnScrollListener {

	/**
	 * The list's screen.
	 */
	public interface Callback {
		void onItemRemoved(View view, int position);

		void bindSwipeRow(ViewGroup cellView, ChatMessage item);

		void onItemSwipeStarted(View view, int position);

		void onRefresh();

		void onItemBound(View view, int position);
	}

	private static final long ANIM_DURATION_MS = 250L;

	private final ListView list;
	private final Callback callback;
	private final int rowLayout;
	private final int rowLayoutAlt;
	private final int touchSlop;
	private View swipedRow;
	private ArchiveAdapter.ViewHolder swipedHolder;
	private int swipedPosition;
	private float downX;
	private float downY;
	private boolean swiping;

	public SwipeTouchHelper(ListView list, Callback callback, int rowLayout, int rowLayoutAlt) {
		this.list = list;
		this.callback = callback;
		this.rowLayout = rowLayout;
		this.rowLayoutAlt = rowLayoutAlt;
		this.touchSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
	}

	public long getAnimDuration() {
		return ANIM_DURATION_MS;
	}

	private boolean isSwipeable(View row) {
		Object layout = row.getTag(R.id.archive_row_layout);
		return layout != null && ((Integer) layout == rowLayout || (Integer) layout == rowLayoutAlt)
				&& row.getTag() instanceof ArchiveAdapter.ViewHolder;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				swiping = false;
				swipedRow = null;
				int position = list.pointToPosition((int) event.getX(), (int) event.getY());
				if (position != ListView.INVALID_POSITION) {
					View row = list.getChildAt(position - list.getFirstVisiblePosition());
					if (row != null && isSwipeable(row) && !((ArchiveAdapter.ViewHolder) row.getTag()).isAnimating()) {
						swipedRow = row;
						swipedHolder = (ArchiveAdapter.ViewHolder) row.getTag();
						swipedPosition = position;
						downX = event.getX();
						downY = event.getY();
					}
				}
				return false;
			}
			case MotionEvent.ACTION_MOVE: {
				if (swipedRow == null) {
					return false;
				}
				float dx = event.getX() - downX;
				if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
					swiping = true;
					list.requestDisallowInterceptTouchEvent(true);
				}
				if (swiping) {
					swipedHolder.front.setTranslationX(dx);
					swipedHolder.front.setAlpha(Math.max(0f, 1f - Math.abs(dx) / swipedRow.getWidth()));
					return true;
				}
				return false;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				if (!swiping) {
					swipedRow = null;
					return false;
				}
				float dx = event.getX() - downX;
				final View row = swipedRow;
				final int position = swipedPosition;
				swiping = false;
				swipedRow = null;
				if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > row.getWidth() / 3f) {
					if (dx > 0) {
						callback.onItemSwipeStarted(row, position);
						animateSwipe(swipedHolder, row, null);
					} else {
						animateOut(swipedHolder, -row.getWidth(), new Runnable() {
							@Override
							public void run() {
								callback.onItemRemoved(row, position);
							}
						});
					}
				} else {
					swipedHolder.cancel();
				}
				return true;
			}
			default:
				return false;
		}
	}

	/**
	 * Stops a swipe in progress; the row goes back in place.
	 */
	public void cancelSwipe() {
		if (swiping && swipedHolder != null) {
			swipedHolder.cancel();
		}
		swiping = false;
		swipedRow = null;
	}

	private void animateOut(final ArchiveAdapter.ViewHolder holder, float toX, final Runnable endAction) {
		holder.animating = true;
		holder.front.animate().translationX(toX).alpha(0f).setDuration(ANIM_DURATION_MS).withEndAction(new Runnable() {
			@Override
			public void run() {
				holder.animating = false;
				if (endAction != null) {
					endAction.run();
				}
			}
		});
	}

	/**
	 * Slides the row out to the left (back to the conversations), then runs endAction.
	 */
	public void animateUnarchive(View cellView, Runnable endAction, ChatMessage item) {
		ArchiveAdapter.ViewHolder holder = (ArchiveAdapter.ViewHolder) cellView.getTag();
		animateOut(holder, -cellView.getWidth(), endAction);
	}

	/**
	 * Slides the row out to the right, then runs endAction (if any); holder null: the row's own.
	 */
	public void animateSwipe(ArchiveAdapter.ViewHolder holder, View view, Runnable endAction) {
		animateOut(holder != null ? holder : (ArchiveAdapter.ViewHolder) view.getTag(), view.getWidth(), endAction);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			cancelSwipe();
			callback.onRefresh();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
