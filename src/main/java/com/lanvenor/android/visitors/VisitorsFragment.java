/*
 * Lists the profile visitors the server reports and opens a visitor's profile on tap. While
 * resumed, the fragment is registered with the connection manager and asks only for VISITORS
 * messages. processReceived rebuilds both the visitors list and the adapter's text rows from each
 * answer, in the same order. The refresh item sends REQUEST_VISITORS and shows the host's progress
 * bar, which the next answer hides.
 */
package com.lanvenor.android.visitors;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.ActivityUser;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.data.UserEntry;
import com.lanvenor.android.util.MessageReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Who visited the user's profile, latest first, with when; a tap opens the visitor's profile. The
 * host (ActivityVisitors) asks for the list on each login; the menu item menu_visitors_refresh
 * asks again.
 */
public class VisitorsFragment extends Fragment implements MessageReceiver {

	/** Request: the latest KEY_COUNT visitors of the user's profile. */
	public static final String REQUEST_VISITORS = "+HqRE";
	public static final String KEY_COUNT = "Pu7WPA";
	/** Answer: the visitors under KEY_VISITS, each a user message with the time of the visit. */
	public static final String VISITORS = "vS8tsA";
	public static final String KEY_VISITS = "vI3stB";
	public static final String KEY_USER = "rjmk?A";
	public static final String KEY_TIME = "vT5mA";

	/**
	 * Kept in step with the adapter's rows, so entry i is the user shown in row i; the click
	 * listener relies on this.
	 */
	private final List<UserEntry> visitors = new ArrayList<UserEntry>();
	private ArrayAdapter<String> adapter;
	private View empty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_users, container, false);
		empty = view.findViewById(R.id.users_empty);
		// The fragment shows no spinner of its own, and the host activity's progressbar_container
		// is used while a request runs.
		view.findViewById(R.id.users_progress).setVisibility(View.GONE);
		adapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView list = (ListView) view.findViewById(R.id.users_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				startActivity(ActivityUser.createCallerStackIntent(visitors.get(position).getNick(), requireActivity(), null));
				BaseActivity.applyForwardTransition(requireActivity());
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed, when the views and activity that processReceived uses are
		// in place; onPause removes it again.
		KApplication.getInstance().getConnectionManager().addHandler(this);
	}

	@Override
	public void onPause() {
		KApplication.getInstance().getConnectionManager().removeHandler(this);
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_visitors_refresh) {
			ConnectionClient connection = KApplication.getInstance().getConnectionManager();
			if (connection.isConnected()) {
				// Nothing is sent while offline, and then the progress bar stays hidden, but the
				// item still counts as handled.
				connection.send(connection.createMessage(REQUEST_VISITORS).putInt(KEY_COUNT, 20));
				View progress = requireActivity().findViewById(R.id.progressbar_container);
				if (progress != null) {
					progress.setVisibility(View.VISIBLE);
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.singletonList(VISITORS);
	}

	@Override
	public void processReceived(ProtocolMessage message) {
		// Each answer replaces the whole list rather than adding to it.
		visitors.clear();
		List<String> rows = new ArrayList<String>();
		long now = System.currentTimeMillis();
		for (Object item : message.getList(KEY_VISITS)) {
			ProtocolMessage visit = (ProtocolMessage) item;
			// A visit whose user cannot be read (null) is left out of both lists, which keeps rows
			// and visitors aligned.
			UserEntry visitor = UserEntry.fromMessage(visit.getMessage(KEY_USER), true);
			if (visitor != null) {
				visitors.add(visitor);
				// The visit time is shown relative to now at minute resolution, e.g. a visit
				// 300000 ms ago reads as 5 minutes ago.
				rows.add(visitor.getNick() + " – " + DateUtils.getRelativeTimeSpanString(visit.getLong(KEY_TIME), now,
						DateUtils.MINUTE_IN_MILLIS));
			}
		}
		adapter.clear();
		adapter.addAll(rows);
		// The empty view shows when no readable visitor came back, including when KEY_VISITS is an
		// empty list.
		empty.setVisibility(visitors.isEmpty() ? View.VISIBLE : View.GONE);
		View progress = requireActivity().findViewById(R.id.progressbar_container);
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
	}
}
