package com.lanvenor.android.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvenor.android.R;

/**
 * ViewGroup for the channel fragment background. Touch events are also passed to the list
 * child until a scroll gesture is detected.
 */
public class ChannelBackgroundLayout extends FrameLayout {

  private boolean interceptTouches = true;

  private GestureDetector gestureDetector;

  /** Whether the list got the event being dispatched from the normal dispatch. */
  private boolean listTouched;

  private final GestureDetector.OnGestureListener scrollListener = new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
          // Stops forwarding to the list for the rest of this gesture. Returning false leaves the
          // scroll unconsumed by the detector.
          interceptTouches = false;
          return false;
      }
  };

  public ChannelBackgroundLayout(Context context) {
    super(context);

    gestureDetector = new GestureDetector(context, scrollListener);
  }

  public ChannelBackgroundLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);

    gestureDetector = new GestureDetector(context, scrollListener);
  }

  public ChannelBackgroundLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    gestureDetector = new GestureDetector(context, scrollListener);
  }

  public ChannelBackgroundLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    gestureDetector = new GestureDetector(context, scrollListener);
  }

  @Override
  public void onViewAdded(View child) {
    super.onViewAdded(child);
    if (child.getId() == R.id.list) {
      child.setOnTouchListener(new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          listTouched = true;
          return false;
        }
      });
    }
  }

  /**
   * After the normal dispatch, the same event also goes to the first child when it is R.id.list
   * and did not get it already. This lasts from each ACTION_DOWN until a scroll is detected, so
   * the list sees taps even when another child consumed them.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    listTouched = false;
    boolean result = super.dispatchTouchEvent(ev);

    View listChild = getChildAt(0);
    if (listChild == null || listChild.getId() != R.id.list) {
      return result;
    }

    int action = ev.getActionMasked();
    // Forwarding is re-enabled at the start of each gesture.
    if (action == MotionEvent.ACTION_DOWN) {
        interceptTouches = true;
    }

    if (interceptTouches) {
      gestureDetector.onTouchEvent(ev);
      if (!listTouched) {
        result |= listChild.dispatchTouchEvent(ev);
      }
    }

    return result;
  }
}
