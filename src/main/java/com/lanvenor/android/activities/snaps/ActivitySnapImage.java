/*
 * Displays a time-limited image message identified by a message id and a snap option. "Foto" snaps
 * load straight into the image view, and a tap toggles the action bar. Any other type stays hidden
 * until the user presses and holds, and each press asks the snap manager to display it and return
 * an end time. Once an end time is known, a HideSnapTask is posted for the remaining time. The
 * activity listens for timer and download callbacks only while resumed, and it shares hideTask
 * with those callbacks under lock so a new task is posted only when none is pending.
 */
package com.lanvenor.android.activities.snaps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.messaging.snaps.SnapManager;
import com.lanvenor.android.messaging.snaps.SnapOption;
import com.lanvenor.android.util.ScreenUtils;
import com.lanvenor.android.view.SnapImageView;

public class ActivitySnapImage extends BaseActivity implements SnapManager.SnapTimerListener, SnapManager.SnapDownloadListener
{
	// Closes the activity once the display time of the snap has run out
	private class HideSnapTask implements Runnable
	{
		/**
		 * onPause clears this instead of removing the posted runnable, so a task that fires after
		 * a pause does nothing.
		 */
		public transient boolean	active	= true;

		@Override
		public void run()
		{
			if (active)
			{
				snapView.setVisibility(View.GONE);
				finish();
				KApplication.getInstance().getSnapManager().expireSnap(messageId);
			}
		}
	}

	/**
	 * Builds the oval for the clock wedge from the drawable's intrinsic size inset by radius; for
	 * a 100 by 100 drawable and radius 10, the bounds run from 10,10 to 90,90.
	 */
	public static RectF arcBounds(final Drawable drawable, final int radius)
	{
		final int width = drawable.getIntrinsicWidth();
		final int height = drawable.getIntrinsicHeight();
		return new RectF(width - width + radius, height - width + radius, width - radius, height - radius);
	}

	/**
	 * The snap option travels as a Serializable extra and is cast back in onCreate, so SnapOption
	 * has to stay serializable.
	 */
	public static Intent createIntent(final Activity context, final long messageId, final SnapOption snapType)
	{
		final Intent intent = new Intent(context, ActivitySnapImage.class);
		intent.putExtra("MessageID", messageId);
		intent.putExtra("SnapType", snapType);
		return intent;
	}

	private long					messageId;
	private ImageView				snapView;
	private ImageView				timerView;
	private SnapOption				snapType;

	/**
	 * The pending HideSnapTask, or null when none is scheduled; it is guarded by lock because the
	 * listener callbacks also set it.
	 */
	private ActivitySnapImage.HideSnapTask	hideTask;
	/**
	 * Becomes false in onResume once the countdown has ended; after that, touches no longer reveal
	 * the snap, and hideSnap shows the placeholder background instead of blanking the view.
	 */
	private transient boolean		peekAllowed	= true;
	private Object					lock		= new Object();

	/**
	 * True while a finger is held on a non-Foto snap; showSnap reveals the image only while this
	 * is set.
	 */
	private transient boolean		peeking		= false;
	/**
	 * Tracks the action bar state, so showSnap hides the bar once per reveal and the Foto tap
	 * listener can toggle it.
	 */
	private boolean					actionBarHidden = false;
	/**
	 * Set while the snap is still downloading; key, pause and touch handling skip peeking until
	 * onSnapDownloaded clears it.
	 */
	private boolean					waitingForDownload = false;

	public ActivitySnapImage()
	{
		super("SnapImage");
	}

	/**
	 * Reveals the image for the current press: it clears the overlays, asks the snap manager to
	 * display it, hides the action bar once an end time other than -1 comes back, and schedules
	 * the hide task. If peeking was already cleared, as when the call posted by onSnapTimerStarted
	 * runs after the finger lifted, it hides the snap instead.
	 */
	private void showSnap(final ImageView snapView)
	{
		if (peeking)
		{
			findViewById(R.id.help_overlay).setVisibility(View.GONE);
			findViewById(R.id.pressButtonOverlay).setVisibility(View.GONE);
			
			snapView.setTag(R.id.messageId, messageId);
			snapView.setVisibility(View.VISIBLE);
			timerView.setVisibility(View.VISIBLE);
			
			((TextView)findViewById(R.id.text)).setText(R.string.snap_text2);

			final long endTime = getKApp().getSnapManager().displaySnap(messageId, snapView, this);
			if (endTime != -1 && !actionBarHidden) {
				actionBarHidden = true;
				if (getSupportActionBar() != null)
				{
					getSupportActionBar().hide();
				}
			}
			synchronized (lock)
			{
				// The end time check avoids posting a task with a zero or negative delay; an end
				// time 4000 ms ahead posts the task 4000 ms out.
				if (hideTask == null && endTime > System.currentTimeMillis())
					snapView.postDelayed(hideTask = new HideSnapTask(), endTime - System.currentTimeMillis());
			}

		} else
			hideSnap(snapView);
	}

	/**
	 * Brings back the press prompt and resets the view tag to 0. While peeking is allowed, the
	 * image is dropped and both views become invisible, ready for the next press. After expiry,
	 * the view shows the placeholder background instead, and a SnapImageView's seconds counter is
	 * set to -1.
	 */
	private void hideSnap(final ImageView snapView)
	{
		findViewById(R.id.pressButtonOverlay).setVisibility(View.VISIBLE);

		snapView.setTag(R.id.messageId, (long) 0);
		if (peekAllowed)
		{
			snapView.setImageBitmap(null);
			snapView.setVisibility(View.INVISIBLE);
			timerView.setVisibility(View.INVISIBLE);
		} else
		{
			timerView.setVisibility(View.INVISIBLE);
			snapView.setImageResource(R.drawable.snap_image_background);
			if (snapView instanceof SnapImageView)
				((SnapImageView) snapView).setDisplaySeconds(-1);
		}
	}

	/**
	 * Reacts only to this activity's message and only when the manager reports it allowed; the
	 * overlay changes are posted to the main handler. Non-Foto snaps then show the press prompt,
	 * while Foto snaps hide both overlays.
	 */
	@Override
	public void onSnapDownloaded(long messageId, boolean allowed)
	{
		if (messageId == this.messageId && allowed)
		{
			waitingForDownload = false;
			if(!snapType.type.equals("Foto"))
			{
				getMainHandler().post(new Runnable() {

					@Override
					public void run() {
						findViewById(R.id.help_overlay).setVisibility(View.GONE);
						findViewById(R.id.pressButtonOverlay).setVisibility(View.VISIBLE);
					}
					
				});
			}
			else
				getMainHandler().post(new Runnable() {

					@Override
					public void run() {
						findViewById(R.id.help_overlay).setVisibility(View.GONE);
						findViewById(R.id.pressButtonOverlay).setVisibility(View.GONE);
					}
					
				});
		}
	}

	/**
	 * Schedules the hide task once the countdown has an end time, and re-posts showSnap to the
	 * main handler if the finger is still down. It then refreshes the timer view from the stored
	 * snap info.
	 */
	@Override
	public void onSnapTimerStarted(long messageId, SnapOption snapType, long endTime)
	{
		synchronized (lock)
		{
			if (hideTask == null && snapView != null)
				snapView.postDelayed(hideTask = new HideSnapTask(), endTime - System.currentTimeMillis());
			if (snapView != null && peeking)
			{
				getMainHandler().post(new Runnable() {

					@Override
					public void run() {
						showSnap(snapView);
					}
					
				});
			}
		}
		// This lookup runs outside lock; a null info leaves the timer view unchanged.
		SnapManager.SnapInfo snapInfos = getKApp().getSnapManager().getSnapInfo(messageId);
		if (snapInfos != null)
			getKApp().getSnapManager().showTimer(messageId, snapInfos, null, timerView);
	}

	/**
	 * Reads the message id and snap option; without extras the view fields stay null. A non-Foto
	 * snap locks the current orientation and starts in one of three states: countdown running,
	 * countdown over, or not yet opened. A Foto snap starts loading at once.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_snap_image);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			messageId = extras.getLong("MessageID");
			snapType = (SnapOption) extras.getSerializable("SnapType");
			snapView = (ImageView) (findViewById(R.id.imageView));
			timerView = (ImageView) findViewById(R.id.timerView);
			timerView.setTag(R.id.messageId, messageId);
			snapView.setTag(R.id.messageId, messageId);

			if (!snapType.type.equals("Foto"))
			{
				setRequestedOrientation(ScreenUtils.getCurrentScreenOrientation(this));
				final SnapManager.SnapInfo snapInfos = getKApp().getSnapManager().getSnapInfo(messageId);
				if (snapInfos != null)
				{
					// Reopened while the countdown is still running: the action bar is hidden, the
					// timer drawn and the hide task posted for the time left.
					if (snapInfos.endTime > System.currentTimeMillis())
					{
						if (getSupportActionBar() != null)
							getSupportActionBar().hide();
						getKApp().getSnapManager().showTimer(messageId, snapInfos, null, timerView);

						snapView.postDelayed(hideTask = new ActivitySnapImage.HideSnapTask(), snapInfos.endTime - System.currentTimeMillis());
					} else
					{
						// The countdown is already over, so only the press overlay and the expired
						// text are shown.
						findViewById(R.id.help_overlay).setVisibility(View.GONE);
						findViewById(R.id.pressButtonOverlay).setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.text)).setText(R.string.snap_text3);
					}
				} else
				{
					// No snap info means the snap has not been opened yet, so a static clock
					// preview is drawn with a white wedge from the top; a 10 second snap gets a 60
					// degree wedge.
					final Drawable clockDrawable = getResources().getDrawable(R.drawable.lanvenor_clock);
					final Bitmap clock = BitmapFactory.decodeResource(getResources(), R.drawable.lanvenor_clock);
					// The clock is copied into a new ARGB_8888 bitmap because a bitmap decoded
					// from resources is immutable and cannot back a Canvas.
					final Bitmap frame = Bitmap.createBitmap(clock.getWidth(), clock.getHeight(), Bitmap.Config.ARGB_8888);
					final Canvas canvas = new Canvas(frame);
					canvas.drawBitmap(clock, 0, 0, null);

					final Paint paint = new Paint();
					paint.setARGB(255, 255, 255, 255);

					// one second of display time per 6 degrees of the clock
					canvas.drawArc(arcBounds(clockDrawable, (int) getResources().getDimension(R.dimen.snap_padding)), -90, snapType.seconds * 6, true, paint);

					timerView.setImageDrawable(new BitmapDrawable(getResources(), frame));
					
					// While the file is still downloading, the help overlay replaces the press
					// prompt and touches are ignored until onSnapDownloaded.
					if (getKApp().getSnapManager().isDownloading(messageId))
					{
						waitingForDownload = true;
						findViewById(R.id.help_overlay).setVisibility(View.VISIBLE);
						findViewById(R.id.pressButtonOverlay).setVisibility(View.GONE);
					}
					else
					{
						findViewById(R.id.help_overlay).setVisibility(View.GONE);
						findViewById(R.id.pressButtonOverlay).setVisibility(View.VISIBLE);
					}
					// The $Time placeholder becomes the display seconds, for example 10 for a ten
					// second snap.
					final String snapHelp1Text = getResources().getString(R.string.snap_text1).replace("$Time", Integer.toString(snapType.seconds));
					((TextView)findViewById(R.id.text)).setText(snapHelp1Text);
				}
			} else
			{
				// In this branch the type is Foto, so the third argument is always false.
				getKApp().getSnapManager().loadSnap(messageId, snapView, !snapType.type.equals("Foto"));
				if(getKApp().getSnapManager().isDownloading(messageId))
				{
					waitingForDownload = true;
					findViewById(R.id.help_overlay).setVisibility(View.VISIBLE);
				}

				// Taps toggle the action bar, which overlays the image because of
				// FEATURE_ACTION_BAR_OVERLAY.
				snapView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(final View v) {
						actionBarHidden = !actionBarHidden;
						if (actionBarHidden)
	                        getSupportActionBar().hide();
						else
	                        getSupportActionBar().show();
					}
				});
			}
		}
	}

	/**
	 * Any key press on a non-Foto snap ends the peek and hides the image before the default key
	 * handling runs; while downloading, nothing changes.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		if (!snapType.type.equals("Foto") && !waitingForDownload)
		{
			peeking = false;
			hideSnap(snapView);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops timer and download callbacks while paused; onResume registers the listener again.
		getKApp().getSnapManager().removeListener(this);

		if (!snapType.type.equals("Foto") && !waitingForDownload)
		{
			peeking = false;
			hideSnap(snapView);
		}
		// The pending task is deactivated rather than removed, and the field is cleared so
		// onResume can post a fresh one for the remaining time.
		synchronized (lock)
		{
			if (hideTask != null)
			{
				hideTask.active = false;
				hideTask = null;
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		getKApp().getSnapManager().addListener(this);

		// Foto snaps reload into the view on every resume; only the download overlay depends on
		// state.
		if (snapType.type.equals("Foto"))
		{
			if(waitingForDownload)
				findViewById(R.id.help_overlay).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.help_overlay).setVisibility(View.GONE);
			findViewById(R.id.pressButtonOverlay).setVisibility(View.GONE);
			getKApp().getSnapManager().loadSnap(messageId, snapView, !snapType.type.equals("Foto"));
		} else
		{
			final SnapManager.SnapInfo snapInfos = getKApp().getSnapManager().getSnapInfo(messageId);
			if (snapInfos != null)
			{
				if (snapInfos.endTime > System.currentTimeMillis())
				{
					if (getSupportActionBar() != null)
                        getSupportActionBar().hide();
					getKApp().getSnapManager().showTimer(messageId, snapInfos, null, timerView);
					// The task onCreate posted is still active on the first resume.
					synchronized (lock)
					{
						if (hideTask == null)
							snapView.postDelayed(hideTask = new ActivitySnapImage.HideSnapTask(), snapInfos.endTime - System.currentTimeMillis());
					}
				} else
				{
					// The countdown ended while the activity was away, so peeking stays disabled
					// for the rest of this activity and the action bar returns.
					peekAllowed = false;
					((TextView)findViewById(R.id.text)).setText(R.string.snap_text3);
					if (getSupportActionBar() != null)
                        getSupportActionBar().show();
				}
			}
		}
	}

	/**
	 * Holding a finger on a non-Foto snap shows it and lifting hides it; other actions leave the
	 * state unchanged.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		if (!snapType.type.equals("Foto") && peekAllowed && !waitingForDownload)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				peeking = true;
				showSnap(snapView);
			} else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				peeking = false;
				hideSnap(snapView);
			}
		}
		return super.onTouchEvent(event);
	}
}
