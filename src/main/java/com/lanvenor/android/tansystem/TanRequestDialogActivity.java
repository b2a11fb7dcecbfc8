/*
 * Dialog-style activity that asks the user to enter a TAN for a pending request. createIntent
 * packs the request id, the current TanInfo and an optional previous TanInfo, and onCreate unpacks
 * them before initViews fills the placeholder texts. The confirm button sends the entered TAN
 * together with the request id and closes the dialog, while the other button records an abort and
 * closes it. onResume and onPause register the activity as the application's current one and
 * unregister it.
 */
package com.lanvenor.android.tansystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.ToastHelper;

public class TanRequestDialogActivity extends Activity {
	private String requestId;
	private TanInfo currentAction, lastAction;

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application context
	 * rather than an activity. LastAction is left out when null, which is why onCreate checks
	 * containsKey.
	 */
	public static Intent createIntent(String requestId, TanInfo currentAction, TanInfo lastAction) {
		Intent intent = new Intent(KApplication.getInstance().getApplicationContext(), TanRequestDialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("RequestID", requestId);
		intent.putExtra("CurrentAction", currentAction);
		if (lastAction != null)
			intent.putExtra("LastAction", lastAction);
		return intent;
	}

	private void initViews() {
		getLayoutInflater();

		// current action
		setContentView(R.layout.activity_tanrequest);

		// Replaces the $TANNR, $BLOCKNR and $ACTION placeholders of the resource text with values
		// from the current action.
		String message = getResources().getString(R.string.dialog_tanrequest_text)
				.replace("$TANNR", "" + currentAction.getTanNumber()).replace("$BLOCKNR", "" + currentAction.getBlockNumber())
				.replace("$ACTION", currentAction.getAction());
		((TextView) findViewById(R.id.text1)).setText(message);

		message = getString(R.string.dialog_tanrequest_title).replace("$TANNR", "" + currentAction.getTanNumber());

		((TextView) findViewById(R.id.tanrequest_title)).setText(message);

		final EditText tanInput = ((EditText) findViewById(R.id.tan));

		findViewById(R.id.button_hide_keyboard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// More than one character is required, so "7" only shows a toast while "72" is
				// sent along with the request id before the dialog closes.
				if (tanInput.getText().length() > 1) {
					String inputString = tanInput.getText().toString();
					ConnectionClient cc = KApplication.getInstance().getConnectionManager();

					ProtocolMessage pm = cc.createMessage("wlu_V");
					pm.putString("rM3ZAB", requestId);
					pm.putString("Z0r06A", inputString);

					cc.send(pm);

					finish();
				} else
					ToastHelper.show(KApplication.getInstance(), R.string.dialog_tanrequest_enter_tan, Toast.LENGTH_SHORT);
			}
		});

		findViewById(R.id.button_hide_tan_keyboard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing this way sends nothing to the server and only records the abort event.
				KApplication
						.getEventTracker()
						.trackEvent("User-Function", "SmileymarketEnterTan", "aborted", 1L,
								false);
				finish();
			}
		});

		// last action
		TextView lastActionView = (TextView) findViewById(R.id.lastAction);
		// INVISIBLE rather than GONE keeps the layout space when there is no previous action.
		if (lastAction != null) {
			message = getString(R.string.dialog_tanrequest_old_tan).replace("$ACTION", lastAction.getAction())
					.replace("$DATE", lastAction.getDate()).replace("$TAN_NR", "" + lastAction.getTanNumber())
					.replace("$TAN_CODE", lastAction.getTanCode());
			lastActionView.setText(message);
		} else
			lastActionView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Relies on the extras written by createIntent, where RequestID and CurrentAction are
		// always present.
		requestId = getIntent().getExtras().getString("RequestID");
		currentAction = (TanInfo) getIntent().getExtras().get("CurrentAction");
		if (getIntent().getExtras().containsKey("LastAction")) {
			lastAction = (TanInfo) getIntent().getExtras().get("LastAction");
		}

		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the registration only if this activity is still the current one, so a newer
		// activity that has already registered is left alone.
		KApplication.getInstance().clearActivityIfCurrent(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		KApplication.getInstance().setCurrentActivity(this);
	}

}
