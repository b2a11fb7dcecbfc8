/*
 * Shows a chat channel list filled from server replies. Intent extras decide what to request: a
 * ShowAll channel type or a ShowSubChannel name, which connectionLoggedIn turns into one of two
 * requests. processReceived parses the two list reply types into ChannelInfo rows for the adapter,
 * and refreshes the adapter on a third type. The activity registers with the ChannelListManager
 * once the connection service is available and re-registers across pause and resume. Its menu can
 * close the open channel and return to the conversation overview.
 */
package com.lanvenor.android.activities.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.conversationoverview.ActivityConversationOverviewFragments;
import com.lanvenor.android.chat.ActivityChannelFragments;
import com.lanvenor.android.chat.ChannelInfo;
import com.lanvenor.android.chat.ChannelListManager;
import com.lanvenor.android.chat.util.ChannelCodes;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class ActivityChannelList extends BaseActivity implements AdapterView.OnItemClickListener, ChannelJoinListener {
	private ChannelListAdapter adapter;
	/**
	 * Set from the ShowAll extra. It selects the type request after login and supplies the name
	 * used in the grouped reply's title.
	 */
	private ChannelInfo.ChannelType channelType;
	private ChannelListManager channelListManager;
	/**
	 * Holds "", ShowAll or SubChannel, and is only passed on to the tracking calls.
	 */
	private String channelMode;
	/**
	 * Set from the ShowSubChannel extra. It drives the sub-channel request and the header text,
	 * and supplies the subChannel == null flag passed when a channel is opened.
	 */
	private String subChannel;

	public ActivityChannelList() {
		super("ChannelList");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.createWithLayout(savedInstanceState, R.layout.channellist, getUserSettings().getScreenConfig());
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}
		// The adapter starts with whatever chat manager the app holds now;
		// connectionServiceAvailable hands it the manager again once the service is up.
		adapter = new ChannelListAdapter(this, getKApp().getChatManager(), false, true);
		final ListView listView = (ListView) findViewById(R.id.channelListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		final View header = findViewById(R.id.channel_list_title_wrapper);
		ViewTreeObserver observer = header.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

			}
		});

		SharedPreferences settings = getSharedPreferences("Chat", Context.MODE_PRIVATE);
		boolean isFirstTime = settings.getBoolean("isFirstTime", true);
		if (isFirstTime) {
			settings.edit().putBoolean("isFirstTime", false).apply();
		}


		channelMode = "";
		if(getIntent().getExtras()!=null){

			if(getIntent().hasExtra("ShowAll")){
				channelType = (ChannelInfo.ChannelType) getIntent().getSerializableExtra("ShowAll");
				channelMode = "ShowAll";
			}

			// This is checked after ShowAll. When both extras are present, channelMode ends as
			// SubChannel while channelType stays set, so connectionLoggedIn still sends the type
			// request.
			if (getIntent().hasExtra("ShowSubChannel")){
				subChannel = getIntent().getStringExtra("ShowSubChannel");
				channelMode = "SubChannel";
			}

			// When any extras are present, a list reply is expected, so the progress bar is shown
			// until that reply hides it.
			getMainHandler().post(new Runnable() {
				public void run() {
					View progress = getActivity().findViewById(R.id.progressbar_container);
					progress.setVisibility(View.VISIBLE);
				}
			});
		}


	}

	@Override
	public void connectionServiceAvailable() {
		super.connectionServiceAvailable();
		this.adapter.setChannelListManager(getKApp().getChatManager());
		channelListManager = getKApp().getChatManager();
		channelListManager.addListener(this);
		// The menu is rebuilt on the main thread, because the close item's visibility depends on
		// the manager that has just become available.
		invalidateOptionsMenuLater();
	}

	private void invalidateOptionsMenuLater() {
		getMainHandler().post(new Runnable() {
			public void run() {
				supportInvalidateOptionsMenu();
			}
		});
	}

	@Override
	public Collection<String> getReceiveWishes() {
		// These are the three message types handled in processReceived: two list replies and a
		// refresh signal.
		return Arrays.asList(new String[]{ "ddgXBA", "ZgFia", "Aa9!CB"});
	}

	@Override
	public void connectionLoggedIn() {
		super.connectionLoggedIn();
		// A non-null channelType wins over subChannel; an empty subChannel sends nothing.
		if(channelType!=null){
			ProtocolMessage msg = getConnection().createMessage("fgkBg");
			ProtocolMessage subMsg = getConnection().createMessage("GcUFB");
			subMsg.putEnum("Gzcrd", channelType.getProtocolEnumType());
			subMsg.putInt("k6mLYB", 200);
			subMsg.putBoolean("K!ymtB", true);
			subMsg.putInt("vLAXs", 50);
			msg.putMessage("GcUFB", subMsg);
			// The top-level key 5vFyuB is 0 here and 1 in the sub-channel request. processReceived
			// reads the same key from the flat reply as requestKind.
			msg.putInt("5vFyuB", 0);
			getConnection().send(msg);
		}else if(subChannel!=null && !"".equals(subChannel)){
			ProtocolMessage msg = getConnection().createMessage("K2Z9Y");
			msg.putString("zXzrc", subChannel);
			msg.putInt("5vFyuB", 1);
			getConnection().send(msg);
		}
	}

	@Override
	public void processReceived(ProtocolMessage msg) {
		if (msg.isType("ddgXBA")) {
			// In the flat reply, every entry becomes a single-row ChannelInfo with the Favorites
			// category, the Flirt type and an empty type text.
			List<ChannelInfo> channels = new ArrayList<>();
			for (ProtocolMessage entry : msg.<ProtocolMessage>getList("lMzCR")) {
				String channelId = entry.getString("zXzrc");
				int userCount = entry.getInt("=c9Q3B");
				ProtocolMessage details = entry.getMessage("9uPy3B");
				short minAge = details.getShort("Pka2G");
				short maxAge = details.getShort("CjUJt");
				int textColor = ChannelCodes.parse(details.getString("fjtXLB"), null);
				int backgroundColor = ChannelCodes.parse(details.getString("S_JVjB"), null);
				String usersOnline = details.getString("m?t2VB");
				List<Integer> categories = new ArrayList();
				// Categories and tags are optional in the details; when they are absent, the
				// arrays are empty rather than null, and tags are turned into strings whatever
				// their type.
				if (details.has("qIrQ9B")) {
					for (Object o : details.getList("qIrQ9B")) {
						categories.add((Integer) o);
					}
				}
				List<String> tagStrings = new ArrayList<>();
				if (details.has("4On1zB")) {
					final ProtocolMessage tagsBag = details.getMessage("4On1zB");
					for (Object o : tagsBag.getList("S9+PpB")) {
						tagStrings.add("" + o);
					}
				}
				ProtocolMessage extra = details.getMessage("u8ZeO");
				boolean isCrowded = extra.getBoolean("AJykSB");
				int wishId = extra.getInt("zFxXZB");

				ChannelInfo info = new ChannelInfo(channelId,
						ChannelInfo.ChannelCategory.Favorites,
						"",
						ChannelInfo.ChannelType.Flirt,
						minAge,
						maxAge,
						textColor,
						backgroundColor,
						categories.toArray(new Integer[categories.size()]),
						tagStrings.toArray(new String[tagStrings.size()]),
						usersOnline,
						isCrowded,
						wishId,
						ChannelListAdapter.ChannelItemKind.CHANNEL_ITEM_SINGLE,
						userCount);
				channels.add(info);
			}

			int requestKind = msg.getInt("5vFyuB");
			adapter.setDisplayMode(0, 0);
			// Any requestKind other than 0 puts the adapter in sub-channel mode; for example, 1
			// from the sub-channel request.
			adapter.setSubChannelMode(requestKind != 0);
			adapter.setLoading(false);
			String headerString = getResources().getString(R.string.chat_public_header);
			// Without a sub-channel, the $CHANNEL_NAME placeholder stays in the header.
			if(subChannel != null){
				headerString = headerString.replace("$CHANNEL_NAME", subChannel);
			}
			adapter.setTitle(headerString);
			adapter.setChannels(channels);
			// Only the progress view change goes through the main handler; the adapter updates
			// above run on the calling thread.
			getMainHandler().post(new Runnable() {
				public void run() {
					View progress = findViewById(R.id.progressbar_container);
					progress.setVisibility(View.GONE);
				}
			});
		} else if (msg.isType("ZgFia")) {
			List<ChannelInfo> channels = new ArrayList<>();
			for (ProtocolMessage group : msg.<ProtocolMessage>getList("q9US4A")) {
				ChannelInfo.ChannelCategory category = ChannelInfo.ChannelCategory.Favorites;
				// This local shadows the channelType field, but only inside the group loop.
				ChannelInfo.ChannelType channelType = CollectionUtils.fromProtocol(ChannelInfo.ChannelType.values(), group, "Gzcrd");
				String channelTypeText = group.getString("F?r+uA");

				// A type that resolves replaces the group's text with its localized name.
				if(channelType!=null){
					channelTypeText = KApplication.getInstance().getResources().getString(channelType.nameResId);
				}

				final String channelGroup = group.getString("qbbT2A");

				for (ProtocolMessage entry : group.<ProtocolMessage>getList("lMzCR")) {
					String channelId = entry.getString("zXzrc");
					int userCount = entry.getInt("=c9Q3B");
					ProtocolMessage details = entry.getMessage("9uPy3B");
					short minAge = details.getShort("Pka2G");
					short maxAge = details.getShort("CjUJt");
					int textColor = ChannelCodes.parse(details.getString("fjtXLB"), null);
					int backgroundColor = ChannelCodes.parse(details.getString("S_JVjB"), null);
					String usersOnline = details.getString("m?t2VB");
					List<Integer> categories = new ArrayList();
					if (details.has("qIrQ9B")) {
						for (Object o : details.getList("qIrQ9B")) {
							categories.add((Integer) o);
						}
					}
					List<String> tagStrings = new ArrayList<>();
					if (details.has("4On1zB")) {
						final ProtocolMessage tagsBag = details.getMessage("4On1zB");
						for (Object o : tagsBag.getList("S9+PpB")) {
							tagStrings.add("" + o);
						}
					}
					ProtocolMessage extra = details.getMessage("u8ZeO");
					boolean isCrowded = extra.getBoolean("AJykSB");
					int wishId = extra.getInt("zFxXZB");

					ChannelInfo info = new ChannelInfo(channelId,
							category,
							channelTypeText,
							channelType,
							minAge,
							maxAge,
							textColor,
							backgroundColor,
							categories.toArray(new Integer[categories.size()]),
							tagStrings.toArray(new String[tagStrings.size()]),
							usersOnline,
							isCrowded,
							wishId,
							ChannelListAdapter.ChannelItemKind.CHANNEL_ITEM_SINGLE,
							userCount);
					channels.add(info);
				}
			}





		adapter.setDisplayMode(2, 99);
		adapter.setSubChannelMode(false);
		adapter.setLoading(false);

			String queryString = "";

			// Here channelType is the field set from the ShowAll extra, because the loop's local
			// is out of scope.
			if(channelType!=null){
				queryString = KApplication.getInstance().getResources().getString(channelType.nameResId);
			}


			String noResultsWithQueryString = getResources().getString(R.string.chat_flirt_no_result_x);
			String headerString = getResources().getString(R.string.chat_public_header);
			String allSuffix = getResources().getString(R.string.search_keyword_empty_string);
			// For example, if the query name lacks the suffix, the suffix is appended to both
			// templates, and each $CHANNEL_NAME then becomes the query name. If the name already
			// contains the suffix, the templates stay as they are.
			if (!queryString.contains(allSuffix)) {
				noResultsWithQueryString += allSuffix;
				headerString += allSuffix;
			}
			String title = noResultsWithQueryString.replace("$CHANNEL_NAME", queryString);
			String subtitle = headerString.replace("$CHANNEL_NAME", queryString);
			adapter.setTitle(title);
			adapter.setSubtitle(subtitle);
			adapter.setChannels(channels);
			getMainHandler().post(new Runnable() {
				public void run() {
					View progress = getActivity().findViewById(R.id.progressbar_container);
					progress.setVisibility(View.GONE);
				}
			});
		} else if (msg.isType("Aa9!CB")) {
			// On the refresh signal, the adapter reloads on the main thread without reading
			// anything from the message.
			getMainHandler().post(new Runnable() {
				public void run() {
					adapter.refresh();
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.channellist_options, menu);

		// The close item shows only when the manager is known and reports an open channel; the
		// search item is always hidden.
		if (channelListManager != null && channelListManager.isChannelOpen()){
			MenuItem closeItem = menu.findItem(R.id.close);
			closeItem.setVisible(true);
		}

		MenuItem searchItem = menu.findItem(R.id.search);
		searchItem.setVisible(false);

		return true;
	}

	@Override
	public void onChannelJoin(ChannelInfo info) {
		ActivityChannelListImproved.trackEvent(channelMode, info.trackingName);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Closing marks the channel closed. It then starts the conversation overview as the task
		// root with ChangeRoot set, records that class as rootActivityClass, and finishes this
		// screen.
		if (item.getItemId() == R.id.close) {
			if (channelListManager != null) {
				channelListManager.setChannelOpen(false);
				adapter.refresh();
			}
			KApplication.getEventTracker().trackEvent("User-Function", "MenuItemUsage", "ChannelCloseIcon",1L, true);
			Intent intent = new Intent(this, ActivityConversationOverviewFragments.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			rootActivityClass = ActivityConversationOverviewFragments.class;
			intent.putExtra("ChangeRoot", true);
			startActivity(intent);
			applyBackTransition(this);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onPause() {
		// Listener registration follows the screen's visibility: it is removed on pause and added
		// back on resume once the manager exists.
		super.onPause();
		if(channelListManager!=null){
			channelListManager.removeListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(channelListManager!=null){
			channelListManager.addListener(this);
		}
	}

	@Override
	public BaseActivity getActivity() {
		return this;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int pos, long id) {
		// Each adapter item is a list of channels, and only its first element is opened.
		List<ChannelInfo> item = adapter.getItem(pos);
		ChannelInfo info = item.get(0);
		if (info != null) {
			ActivityChannelListImproved.trackEvent(channelMode, info.trackingName);
			// A channel switch is requested unless the active channel has the same name. For
			// example, having no manager or no active channel both count as a switch.
			boolean switchChannel = channelListManager == null || channelListManager.getActiveChannel() == null
					|| !channelListManager.getActiveChannel().getChannelData().name.equals(info.name);

			// The last flag is true whenever this list was not opened with ShowSubChannel.
			startActivity(ActivityChannelFragments.createIntentWithCampaign(getApplicationContext(), info.name, switchChannel, subChannel == null, info.campaign));
			BaseActivity.applyForwardTransitionAlt(this);
		}
	}
}
