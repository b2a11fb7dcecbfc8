package com.lanvenor.android.messaging.snaps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.snaps.ActivitySnapImage;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.core.BitmapCache;
import com.lanvenor.android.image.DrawableHolder;
import com.lanvenor.android.image.ImageLoader;
import com.lanvenor.android.util.MessageReceiver;
import com.lanvenor.android.view.SnapImageView;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Snaps (photos that show for a limited time) received in private messages, by message id: loads
 * their pictures (the server says whether the snap may still be seen and where its picture is),
 * starts the display timer the first time a timed snap is shown and reports it to the server,
 * draws the countdown, and drops a snap when its time is up. Listeners (SnapTimerListener,
 * SnapDownloadListener) are called on the main thread.
 */
public class SnapManager implements MessageReceiver {

	/** Request: the picture of the snap in private message KEY_ID; answered with SNAP. */
	public static final String REQUEST_SNAP = "Sv4ldA";
	/**
	 * A snap: whether it may be seen (KEY_ALLOWED), its type, the end of its display time
	 * (KEY_END_TIME, 0 while it was never shown) and the address of its picture (KEY_URL).
	 */
	public static final String SNAP = "Sd9imB";
	/** Report: the timed snap KEY_ID is shown now, its display time runs. */
	public static final String SNAP_VIEWED = "Sw7vwB";
	/** Report: the display time of snap KEY_ID is over. */
	public static final String SNAP_EXPIRED = "Se2xpA";
	public static final String KEY_ID = "mI7dzB", KEY_ALLOWED = "sA6lwB", KEY_SNAP_TYPE = "sT1ypB",
			KEY_END_TIME = "sE8ndA", KEY_URL = "sU3rlA";

	/** How often the countdown is redrawn. */
	private static final long TIMER_TICK_MS = 200L;

	/**
	 * Told when a timed snap's display time started.
	 */
	public interface SnapTimerListener {
		void onSnapTimerStarted(long messageId, SnapOption snapType, long endTime);
	}

	/**
	 * Told when the server answered for a snap's picture: allowed false when it may not be seen
	 * (any more).
	 */
	public interface SnapDownloadListener {
		void onSnapDownloaded(long messageId, boolean allowed);
	}

	/**
	 * The display time of a shown timed snap.
	 */
	public static class SnapInfo {
		public final long endTime;
		public final SnapOption option;

		SnapInfo(long endTime, SnapOption option) {
			this.endTime = endTime;
			this.option = option;
		}
	}

	private final ConnectionClient connection;
	private final BitmapCache cache;
	private final SnapSendManager sendManager;
	private ImageLoader loader;
	private final List<Object> listeners = new CopyOnWriteArrayList<Object>();
	private final Map<Long, Drawable> pictures = new HashMap<Long, Drawable>();
	private final Map<Long, SnapOption> types = new HashMap<Long, SnapOption>();
	private final Map<Long, SnapInfo> timers = new HashMap<Long, SnapInfo>();
	private final Set<Long> downloading = new HashSet<Long>();
	/** Views waiting for the picture of a photo (untimed). */
	private final Map<Long, ImageView> waitingViews = new HashMap<Long, ImageView>();

	public SnapManager(ConnectionClient connection, BitmapCache cache) {
		this.connection = connection;
		this.cache = cache;
		this.sendManager = new SnapSendManager(connection);
	}

	/**
	 * The snap being sent from the send screen.
	 */
	public SnapSendManager getSendManager() {
		return sendManager;
	}

	/**
	 * listener: a SnapTimerListener and/or SnapDownloadListener.
	 */
	public void addListener(Object listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(Object listener) {
		listeners.remove(listener);
	}

	public synchronized boolean isDownloading(long messageId) {
		return downloading.contains(messageId);
	}

	/**
	 * The display time of the snap, or null while it was never shown.
	 */
	public synchronized SnapInfo getSnapInfo(long messageId) {
		return timers.get(messageId);
	}

	/**
	 * Loads the snap's picture; an untimed one (a photo) is shown in view as soon as it is there.
	 */
	public void loadSnap(long messageId, ImageView view, boolean timed) {
		Drawable picture;
		synchronized (this) {
			picture = pictures.get(messageId);
			if (picture == null && !timed) {
				waitingViews.put(messageId, view);
			}
		}
		if (picture == null) {
			download(messageId);
		} else if (!timed) {
			view.setImageDrawable(picture);
		}
	}

	/**
	 * Shows the snap's picture in view. The first time a timed snap is shown its display time
	 * starts (the server is told, the listeners get onSnapTimerStarted).
	 *
	 * @return the end of the display time, or -1 when there is none (a photo, or the picture is
	 *         not loaded yet: its download starts)
	 */
	public long displaySnap(long messageId, ImageView view, SnapTimerListener listener) {
		Drawable picture;
		SnapOption option;
		SnapInfo info;
		boolean started = false;
		synchronized (this) {
			picture = pictures.get(messageId);
			option = types.get(messageId);
			info = timers.get(messageId);
			if (picture != null && option != null && option.seconds > 0 && info == null) {
				info = new SnapInfo(System.currentTimeMillis() + option.seconds * 1000L, option);
				timers.put(messageId, info);
				started = true;
			}
		}
		if (picture == null) {
			download(messageId);
			return -1;
		}
		view.setImageDrawable(picture);
		if (info == null) {
			return -1;
		}
		if (started) {
			connection.send(connection.createMessage(SNAP_VIEWED).putLong(KEY_ID, messageId));
			listener.onSnapTimerStarted(messageId, option, info.endTime);
			for (Object l : listeners) {
				if (l != listener && l instanceof SnapTimerListener) {
					((SnapTimerListener) l).onSnapTimerStarted(messageId, option, info.endTime);
				}
			}
		}
		return info.endTime;
	}

	/**
	 * Draws the countdown of the snap's display time into clockView (the clock with the seconds
	 * left as a white sector, 6 degrees a second) and, if given, into secondsView as text, until
	 * the time is up or clockView shows another message (its tag R.id.messageId).
	 */
	public void showTimer(final long messageId, final SnapInfo info, final SnapImageView secondsView, final ImageView clockView) {
		final Bitmap clock = BitmapFactory.decodeResource(clockView.getResources(), R.drawable.lanvenor_clock);
		final Drawable clockDrawable = clockView.getResources().getDrawable(R.drawable.lanvenor_clock);
		final int padding = (int) clockView.getResources().getDimension(R.dimen.snap_padding);
		Runnable tick = new Runnable() {
			@Override
			public void run() {
				Object shown = clockView.getTag(R.id.messageId);
				if (shown != null && !shown.equals(messageId)) {
					return;
				}
				long left = Math.max(0L, info.endTime - System.currentTimeMillis());
				int seconds = (int) ((left + 999) / 1000);
				Bitmap frame = Bitmap.createBitmap(clock.getWidth(), clock.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(frame);
				canvas.drawBitmap(clock, 0, 0, null);
				Paint paint = new Paint();
				paint.setARGB(255, 255, 255, 255);
				canvas.drawArc(ActivitySnapImage.arcBounds(clockDrawable, padding), -90, left * 6f / 1000f, true, paint);
				clockView.setImageDrawable(new BitmapDrawable(clockView.getResources(), frame));
				if (secondsView != null) {
					secondsView.setDisplaySeconds(seconds);
				}
				if (left > 0) {
					clockView.postDelayed(this, TIMER_TICK_MS);
				}
			}
		};
		clockView.post(tick);
	}

	/**
	 * The snap's display time is over: its picture is dropped (its timer stays, so it shows as
	 * seen) and the server is told.
	 */
	public void expireSnap(long messageId) {
		synchronized (this) {
			pictures.remove(messageId);
			waitingViews.remove(messageId);
		}
		connection.send(connection.createMessage(SNAP_EXPIRED).putLong(KEY_ID, messageId));
	}

	private void download(long messageId) {
		synchronized (this) {
			if (!downloading.add(messageId)) {
				return;
			}
		}
		if (!connection.send(connection.createMessage(REQUEST_SNAP).putLong(KEY_ID, messageId))) {
			synchronized (this) {
				downloading.remove(messageId);
			}
		}
	}

	private synchronized ImageLoader loader() {
		if (loader == null) {
			loader = new ImageLoader(cache, KApplication.getInstance().getResources());
		}
		return loader;
	}

	private void downloaded(long messageId, boolean allowed) {
		ImageView view;
		Drawable picture;
		synchronized (this) {
			downloading.remove(messageId);
			view = waitingViews.remove(messageId);
			picture = pictures.get(messageId);
		}
		if (view != null && picture != null) {
			view.setImageDrawable(picture);
		}
		for (Object listener : listeners) {
			if (listener instanceof SnapDownloadListener) {
				((SnapDownloadListener) listener).onSnapDownloaded(messageId, allowed);
			}
		}
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.singletonList(SNAP);
	}

	/**
	 * The server's answer for a snap: its type and display time are kept, and a picture that may
	 * be seen is loaded (not into the cache: a snap must go when its time is up).
	 */
	@Override
	public void processReceived(ProtocolMessage message) {
		final long messageId = message.getLong(KEY_ID);
		SnapOption option = SnapOption.options.get(message.getString(KEY_SNAP_TYPE));
		long endTime = message.getLong(KEY_END_TIME);
		synchronized (this) {
			if (option != null) {
				types.put(messageId, option);
				if (endTime > 0 && !timers.containsKey(messageId)) {
					timers.put(messageId, new SnapInfo(endTime, option));
				}
			}
		}
		if (!message.getBoolean(KEY_ALLOWED)) {
			downloaded(messageId, false);
			return;
		}
		ImageLoader.ImageRequestOptions options = new ImageLoader.ImageRequestOptions(false,
				KApplication.getInstance().getResources().getDisplayMetrics().widthPixels,
				KApplication.getInstance().getResources().getDisplayMetrics().heightPixels, true);
		loader().load(message.getString(KEY_URL), new DrawableHolder() {
			@Override
			public void setImage(Drawable drawable) {
				if (drawable != null) {
					synchronized (SnapManager.this) {
						pictures.put(messageId, drawable);
					}
				}
				downloaded(messageId, drawable != null);
			}
		}, options);
	}
}
