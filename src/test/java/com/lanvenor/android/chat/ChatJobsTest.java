/*
 * Runs the chat jobs against TestApp.server over a real local socket. loginAnna logs the app's
 * ConnectionClient in and returns the ChannelListManager, whose active channel, nicks and lines
 * the tests poll. Raw acts as a second user speaking the server's length-prefixed ProtocolMessage
 * frames directly. It reads lines sent from the room and injects lines of its own. Menus, results,
 * scrolling and layout are pushed along by hand. await(() -> false) always waits its full ten
 * seconds as a fixed settle pause. The last two tests use TextParser and BlobSyntaxView without
 * any server.
 */
package com.lanvenor.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.TestApp;
import com.lanvenor.android.activities.chat.ActivityChannelList;
import com.lanvenor.android.activities.chat.ActivityChannelListImproved;
import com.lanvenor.android.activities.chat.ActivityHelp;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.chat.userActions.ActivityUserActions;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ConnectionService.ConnectionState;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.connection.ServerEnvironment.ServerConfig;
import com.lanvenor.android.connection.ServerEnvironment.ServerId;
import com.lanvenor.android.parsing.ParsingUtils;
import com.lanvenor.android.parsing.TextParser;
import com.lanvenor.android.util.FragmentUtils;
import com.lanvenor.android.view.BlobSyntaxData;
import com.lanvenor.android.view.BlobSyntaxView;
import com.lanvenor.android.webview.WebviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Chat jobs H1-H4 as the app starts them, against the stand-in server, logged in as Anna. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ChatJobsTest {

	/**
	 * The application context used for intents, resources and the parser.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private static void await(BooleanSupplier condition) throws Exception {
		// This wait never fails: it idles until the condition holds or ten seconds pass, then
		// idles once more. Callers assert afterwards, and with () -> false it always runs the
		// whole ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ChannelListManager loginAnna() throws Exception {
		LoginSession session = LoginSession.getInstance();
		session.setNickname("Anna");
		session.setPassword("anna123");
		// The credentials and login flag must be set before setServer. The wait then expects the
		// connection to reach LOGGED_IN.
		session.setLoginActive(true);
		ConnectionClient client = KApplication.getInstance().getConnectionManager();
		ServerConfig.setServer(ServerId.LOCALSERVER);
		await(() -> client.getState() == ConnectionState.LOGGED_IN);
		// Asserts separately because await returns quietly on timeout.
		assertEquals(ConnectionState.LOGGED_IN, client.getState());
		return KApplication.getInstance().getChatManager();
	}

	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		// Appends each adapter item's toString followed by ';'. Three channels would read
		// "[Flirt];[Plaudern];[Quiz];".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.append(list.getAdapter().getItem(i)).append(';');
		}
		return names.toString();
	}

	private ActivityChannelFragments join(String channel) throws Exception {
		ActivityChannelFragments room = Robolectric.buildActivity(ActivityChannelFragments.class,
				ActivityChannelFragments.createIntent(app, channel, true, true)).setup().get();
		// The room is ready once the chat manager reports an active channel. This wait gives the
		// server's join answer time to arrive.
		await(() -> KApplication.getInstance().getChatManager().getActiveChannel() != null);
		return room;
	}

	/** A second user on a raw socket of the stand-in's framing. */
	private static class Raw {
		final DataOutputStream out;
		final DataInputStream in;

		Raw(String nick, String password) throws Exception {
			Socket socket = new Socket("127.0.0.1", TestApp.server.getPort());
			out = new DataOutputStream(socket.getOutputStream());
			in = new DataInputStream(socket.getInputStream());
			send(new ProtocolMessage(ConnectionClient.LOGIN).putString(ConnectionClient.KEY_NICK, nick)
					.putString(ConnectionClient.KEY_PASSWORD, password));
		}

		void send(ProtocolMessage message) throws Exception {
			// Serializes into a buffer first so the length is known. DataOutputStream.writeInt
			// then writes it as 4 big-endian bytes ahead of the body.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			message.write(new DataOutputStream(bytes));
			out.writeInt(bytes.size());
			bytes.writeTo(out);
			out.flush();
		}

		ProtocolMessage read(String type) throws Exception {
			// Blocks on the socket, reading one length-prefixed frame at a time. Frames of other
			// types are discarded until one of the given type arrives.
			while (true) {
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				ProtocolMessage message = ProtocolMessage.read(new DataInputStream(new ByteArrayInputStream(frame)));
				if (message.isType(type)) {
					return message;
				}
			}
		}
	}

	/** H1: the tabbed list opens on Recommended; the All tab's search filters; a tap opens the room. */
	@Test
	public void channelListTabsSearchAndOpen() throws Exception {
		loginAnna();
		ActivityChannelListImproved list = Robolectric.buildActivity(ActivityChannelListImproved.class,
				ActivityChannelListImproved.createIntent(app)).setup().get();
		// Waits a fixed ten seconds for the channel lists to load.
		await(() -> false);
		// Pager index 1 is the Recommended tab, where the list opens.
		assertEquals(1, list.getViewPager().getCurrentItem());
		ListView recommended = FragmentUtils.findPagerFragment(list.getSupportFragmentManager(), list.getViewPager(), 1)
				.getView().findViewById(R.id.channelListView);
		assertEquals("[Flirt];[Plaudern];[Quiz];", names(recommended));

		// The tab strip's first child holds the tab views, and index 3 is the All tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) list.findViewById(R.id.sliding_tabs)).getChildAt(0);
		tabs.getChildAt(3).performClick(); // tab ALL; the pager's scroll then runs to its end as frames would
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.getViewPager().computeScroll();
		list.getViewPager().computeScroll();
		await(() -> false);
		MenuBuilder menu = new MenuBuilder(list); // the action bar's part
		list.onCreateOptionsMenu(menu);
		list.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.search).isVisible());
		SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
		// The query "ber" narrows the All list to the Berlin entry.
		search.setQuery("ber", false);
		ListView all = FragmentUtils.findPagerFragment(list.getSupportFragmentManager(), list.getViewPager(), 3)
				.getView().findViewById(R.id.channelListView);
		assertEquals("[null];[Berlin];", names(all));

		// Position 0 of Recommended is Flirt, so its room is started with ChannelName "Flirt".
		recommended.performItemClick(null, 0, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ActivityChannelFragments.class.getName(), next.getComponent().getClassName());
		assertEquals("Flirt", next.getStringExtra("ChannelName"));
	}

	/** H1: the older list shows one channel type, or the sub-channels of one channel. */
	@Test
	public void channelListOfOneTypeOrSubChannels() throws Exception {
		loginAnna();
		ActivityChannelList games = Robolectric.buildActivity(ActivityChannelList.class, new Intent(app, ActivityChannelList.class)
				.putExtra("ShowAll", ChannelInfo.ChannelType.Game)).setup().get();
		await(() -> false);
		assertEquals("[null];[Quiz, Wortspiel];", names(games.findViewById(R.id.channelListView)));
		ActivityChannelList subs = Robolectric.buildActivity(ActivityChannelList.class, new Intent(app, ActivityChannelList.class)
				.putExtra("ShowSubChannel", "Flirt")).setup().get();
		await(() -> false);
		assertEquals("[null];[Flirt];[Flirt 2];[Flirt 3];", names(subs.findViewById(R.id.channelListView)));
	}

	/**
	 * H2: join, send a line that another user gets, receive his line, the nick list from the menu,
	 * a smiley put in at the cursor, and back: the box closes first, then the list opens.
	 */
	@Test
	public void chatRoomJoinTalkNicksSmileysBack() throws Exception {
		ChannelListManager chat = loginAnna();
		ActivityChannelFragments room = join("Flirt");
		assertEquals("Flirt", room.getTitle().toString());
		Raw ben = new Raw("Ben", "ben123");
		ben.send(new ProtocolMessage(ChannelListManager.JOIN_CHANNEL).putString(ChannelListManager.KEY_CHANNEL, "Flirt")
				.putBoolean(ChannelListManager.KEY_ALLOW_SUB_CHANNELS, true));
		// Two nicks in the channel show that Ben's join reached the app.
		await(() -> chat.getActiveChannel().getNicks().size() == 2);

		EditText input = room.findViewById(R.id.chat_input);
		input.setText("Hallo _alle_");
		room.findViewById(R.id.chat_send).performClick();
		assertEquals("Hallo _alle_", ben.read(ChannelListManager.CHANNEL_LINE).getString(ChannelListManager.KEY_TEXT));
		assertEquals("", input.getText().toString());
		ben.send(new ProtocolMessage(ChannelListManager.SEND_LINE).putString(ChannelListManager.KEY_CHANNEL, "Flirt")
				.putString(ChannelListManager.KEY_TEXT, "Hi Anna"));
		await(() -> chat.getActiveChannel().getLines().size() == 2);
		ListView lines = room.findViewById(R.id.list);
		// getView is called directly, so the text rendered through the adapter can be checked
		// without a layout pass.
		assertEquals("Anna: Hallo alle", ((TextView) lines.getAdapter().getView(0, null, lines)).getText().toString());
		assertEquals("Ben: Hi Anna", ((TextView) lines.getAdapter().getView(1, null, lines)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a layout pass
		View row = lines.getChildAt(0);
		// A one-element array lets the lambda count touches.
		int[] touches = {0};
		row.setOnTouchListener((v, e) -> { touches[0]++; return false; });
		((View) lines.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getLeft() + 1, row.getTop() + 1, 0));
		assertEquals(1, touches[0]); // a tap on the list reaches it once

		shadowOf(room).clickMenuItem(R.id.chat_menu_nicklist);
		await(() -> false);
		assertEquals(2, ((ListView) room.findViewById(R.id.nicklist)).getAdapter().getCount());
		// This first back press closes the nick list and leaves the room open.
		room.onBackPressed();
		await(() -> false);

		input = room.findViewById(R.id.chat_input);
		input.setText("Hallo Ben");
		// Index 6 is just before "Ben". The smiley code goes in there with a trailing space,
		// giving "Hallo ;) Ben".
		input.setSelection(6);
		room.findViewById(R.id.chat_smiley_button).performClick();
		((GridView) room.findViewById(R.id.smileybox_grid)).performItemClick(null, 1, 1);
		assertEquals("Hallo ;) Ben", input.getText().toString());
		View content = room.findViewById(android.R.id.content); // the keyboard opens: the content shrinks
		// Shrinking the content to 100 px, as the keyboard would, limits the smiley box to two
		// rows of its row-height dimension.
		content.getLayoutParams().height = 100;
		content.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(2 * app.getResources().getDimensionPixelSize(R.dimen.smileybox_row_height),
				room.findViewById(R.id.smileybox_grid).getLayoutParams().height);
		room.onBackPressed();
		// With the smiley box open, back closes it and starts nothing; only the next back opens
		// the channel list.
		assertNull(shadowOf(room).getNextStartedActivity());
		room.onBackPressed();
		assertEquals(ActivityChannelListImproved.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
	}

	/** H2: a channel with a campaign shows its web view, which goes full screen and back. */
	@Test
	public void campaignWebviewFullscreenAndBack() throws Exception {
		loginAnna();
		ActivityChannelFragments room = join("Plaudern");
		await(() -> false);
		// The fragment tagged FragmentWebview is shown for this channel, whose status line shows
		// the campaign name.
		WebviewFragment web = (WebviewFragment) room.getSupportFragmentManager().findFragmentByTag("FragmentWebview");
		assertEquals(View.VISIBLE, web.getView().getVisibility());
		assertEquals("Sommeraktion", ((TextView) room.findViewById(R.id.ChatStatusLine)).getText().toString());
		web.getView().findViewById(R.id.webview_fullscreen).performClick();
		await(() -> false);
		// Full screen hides the chat fragment; back shows it again.
		assertFalse(room.getSupportFragmentManager().findFragmentByTag("CHAT_CHANNEL").isVisible());
		room.onBackPressed();
		await(() -> false);
		assertTrue(room.getSupportFragmentManager().findFragmentByTag("CHAT_CHANNEL").isVisible());
	}

	/** H2 error path: a join the server refuses (age) closes the room with the server's reason. */
	@Test
	public void refusedJoinClosesRoom() throws Exception {
		loginAnna();
		ActivityChannelFragments room = Robolectric.buildActivity(ActivityChannelFragments.class,
				ActivityChannelFragments.createIntent(app, "Teens", true, true)).setup().get();
		// A refused join finishes the room, and the toast repeats the server's reason word for
		// word.
		await(room::isFinishing);
		assertTrue(room.isFinishing());
		assertEquals("Der Channel Teens ist für Mitglieder von 14 bis 17 Jahren.", ShadowToast.getTextOfLatestToast());
	}

	/** H2 tablet: the nick list sits beside the chat, and survives a rotation without a second join. */
	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletNickListBesideChat() throws Exception {
		loginAnna();
		ActivityController<ActivityChannelFragments> controller = Robolectric.buildActivity(ActivityChannelFragments.class,
				ActivityChannelFragments.createIntent(app, "vip", true, true)).setup();
		await(() -> KApplication.getInstance().getChatManager().getActiveChannel() != null);
		// The FragmentSeparator fragment exists only with the sw600dp-land layout, where the nick
		// list sits beside the chat.
		assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("FragmentSeparator"));
		controller.recreate();
		await(() -> false);
		assertEquals(1, ((ListView) controller.get().findViewById(R.id.nicklist)).getAdapter().getCount());
		// The server still has exactly one member in vip, so recreating the activity did not join
		// again.
		assertEquals(1, TestApp.server.channels.get("vip").members.size());
	}

	/** H3: a help topic; a rose and a user action said in the open channel. */
	@Test
	public void helpRoseUserActions() throws Exception {
		ChannelListManager chat = loginAnna();
		ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class, new Intent(app, ActivityHelp.class)
				.putExtra("HELP", "Weltreise FAQ")).setup().get();
		// The HELP extra names the topic. The screen's title and text come from it.
		assertEquals("Weltreise-FAQ", help.getTitle().toString());
		assertTrue(((TextView) help.findViewById(R.id.textview_help)).getText().toString().startsWith("Wie komme ich weiter?"));

		join("Quiz");
		ActivityRose rose = Robolectric.buildActivity(ActivityRose.class, new Intent(app, ActivityRose.class)
				.putExtra("Nick", "Ben")).setup().get();
		((EditText) rose.findViewById(R.id.EditText01)).setText("Fuer dich\nBen");
		rose.findViewById(R.id.Button03_Send).performClick();
		await(() -> chat.getActiveChannel().getLines().size() == 1);
		assertEquals("°>rose.gif<° _Ben_ bekommt eine Rose: \"Fuer dich#Ben\"", chat.getActiveChannel().getLines().get(0).text);

		ActivityUserActions actions = Robolectric.buildActivity(ActivityUserActions.class, new Intent(app, ActivityUserActions.class)
				.putExtra("Nickname", "Ben").putExtra("Butler", "James")).setup().get();
		GridView grid = actions.findViewById(R.id.ua_gridview);
		assertEquals("Begrüßen", grid.getAdapter().getItem(2).toString());
		// Item 2 is "Begrüßen". It sends "Hallo Ben!" to the open channel and finishes the actions
		// screen.
		grid.performItemClick(null, 2, 2);
		await(() -> chat.getActiveChannel().getLines().size() == 2);
		assertEquals("Hallo Ben!", chat.getActiveChannel().getLines().get(1).text);
		assertTrue(actions.isFinishing());
	}

	/** H4: chat markup: bold, italics, line breaks, links, hidden images, doubled markers, trimming; a parser used again. */
	@Test
	public void textParserMarkup() {
		TextParser parser = new TextParser(app);
		// The output shows each rule. _x_ becomes bold and "x" italic. "__" stays as one
		// underscore and '#' becomes a line break. °>Home|url<° becomes a link that shows "Home",
		// °>rose.gif<° is hidden, and trailing characters are trimmed.
		Spanned text = parser.parse("_fett_ \"kurz\" _a_ __ #°>Home|www.example.org<° °>rose.gif<°# ");
		assertEquals("fett kurz a _ \nHome", text.toString());
		StyleSpan[] styles = text.getSpans(0, text.length(), StyleSpan.class);
		// There are three style spans: bold "fett", italic "kurz" and the span over "a".
		assertEquals(3, styles.length);
		assertEquals(Typeface.BOLD, styles[0].getStyle());
		assertEquals("fett", text.subSequence(text.getSpanStart(styles[0]), text.getSpanEnd(styles[0])).toString());
		assertEquals(Typeface.ITALIC, styles[1].getStyle());
		assertEquals("a", text.subSequence(text.getSpanStart(styles[2]), text.getSpanEnd(styles[2])).toString());
		URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
		assertEquals("http://www.example.org", link.getURL());
		Spanned plain = parser.parse("kein Markup in dieser Zeile _hier");
		// An underscore that is never closed produces no spans at all, even when the same parser
		// is used again.
		assertEquals(0, plain.getSpans(0, plain.length(), Object.class).length);
		assertEquals("a", parser.parse("a_").toString());
	}

	/** H4: a table of parsed cells: one row layout per row, the view's styling in every cell. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void blobSyntaxTable() {
		// The textSize attribute is given in px, so the cell size stays 10 at any density.
		BlobSyntaxView view = new BlobSyntaxView(app, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.textSize, "10px").build());
		// The true argument makes every cell bold.
		view.setTypeface(null, true);
		view.setHighlightColor(0xFF3366CC);
		BlobSyntaxData table = new BlobSyntaxData(1);
		// The first column is 100 wide. Under the xhdpi qualifier (density 2) its cells come out
		// 100 × 2 = 200 px wide.
		table.setColSettings(new BlobSyntaxData.ColSetting[] {new BlobSyntaxData.ColSetting(100, -1, -1, 0, 0),
				new BlobSyntaxData.ColSetting(true)});
		for (String cell : new String[] {"Nick", "_Punkte_", "Anna", "12", "", ""}) {
			table.addCell(ParsingUtils.create(app, null).parse(cell));
		}
		table.addRow();
		view.setData(Collections.singletonList(table));
		// Child 1 of the view is the row layout that holds "Anna" in its first cell.
		assertEquals(2, view.getChildCount());
		TextView cell = (TextView) ((LinearLayout) view.getChildAt(1)).getChildAt(0);
		assertEquals("Anna", cell.getText().toString());
		assertEquals(200, cell.getLayoutParams().width);
		assertEquals(10f, cell.getTextSize(), 0.01f);
		assertEquals(Typeface.BOLD, cell.getTypeface().getStyle());
		// The highlight colour set on the view is copied into every cell.
		assertEquals(0xFF3366CC, cell.getHighlightColor());
	}
}
