/*
 * Shows a small untitled window of actions for one chat user, whose nickname and butler value
 * arrive as the "Nickname" and "Butler" intent extras. onCreate sizes the window through
 * ScreenUtils and fills a grid from UserActionsAdapter. A tap runs the chosen UserActionItem
 * against the application's ChannelListManager and then closes the window. The close button and a
 * touch-down outside the window's bounds also close it.
 */
package com.lanvenor.android.chat.userActions;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.chat.ChannelListManager;
import com.lanvenor.android.util.ScreenUtils;

public class ActivityUserActions extends Activity {
	
	private String nickname;
	String butler;
	private UserActionsAdapter adapter;
	private ChannelListManager channelListManager;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		
		// A touch outside the dialog window closes it
		if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())
				&& ev.getAction() == MotionEvent.ACTION_DOWN) {
			finish();
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_useractions);
		// getExtras() must be non-null and must carry "Nickname", because nickname is dereferenced
		// below when it is compared with the session nick.
		nickname = getIntent().getExtras().getString("Nickname");
		butler = getIntent().getExtras().getString("Butler");
		
		TextView tvNickname = ((TextView) findViewById(R.id.ua_title_nickname));
		
		tvNickname.setText(nickname);
		findViewById(R.id.ua_title_close_button).setOnClickListener(new CloseClickListener());
		// dims holds the width at index 0 and the height at index 1; both are truncated to whole
		// pixels for setLayout.
		float[] dims = ScreenUtils.getDialogSize(getResources().getDisplayMetrics());
		getWindow().setLayout((int) dims[0], (int) dims[1]);
		
		GridView mainMenuGrid = (GridView) findViewById(R.id.ua_gridview);
		channelListManager = ((KApplication) getApplication()).getChatManager();
		LoginSession loginSession = LoginSession.getInstance();
		
		// While the tutorial is unfinished, opening this window is recorded as
		// "TutorialMacroboxUsed" in the "Tutorial" preferences.
		if (!KApplication.getBadgeManager().tutorialFinished)
			this.getSharedPreferences("Tutorial", MODE_PRIVATE).edit()
					.putBoolean("TutorialMacroboxUsed", true).apply();
		
		// isMe tells the adapter whether the window is for the logged-in user; if the session has
		// no nick, equals(null) yields false.
		boolean isMe = nickname.equals(loginSession.getNick());
		
		adapter = new UserActionsAdapter(this, getApplicationContext(),
				nickname, butler, isMe);
		
		mainMenuGrid.setAdapter(adapter);
		mainMenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
			                        long id) {
				UserActionItem item = adapter
						.getItem(position);
				item.execute(v, nickname, channelListManager);
				
				// The window closes right after the action is started, whatever the action does.
				finish();
			}
		});
		
		KApplication.getInstance().getQuestManager().trackAction("androidMacroboxUsed");
		
	}
	
	private class CloseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
}
