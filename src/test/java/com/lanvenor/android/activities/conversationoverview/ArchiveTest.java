/*
 * Drives the archive screen under Robolectric. A user logs in and the conversation overview
 * fetches her messages. The test then stores 21 more private conversations, marks each archived
 * and opens ActivityArchiveOverview to check its list. The list's adapter holds ChatMessage rows
 * in which a negative id marks a row that is not a conversation, such as the load-more row with id
 * -2, so the helpers count only rows with an id of 0 or more. The steps build on each other in
 * order: paging, unarchiving, hiding, then a swipe start at a position past the end.
 */
package com.lanvenor.android.activities.conversationoverview;

import static com.lanvenor.android.TestSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.TestApp;
import com.lanvenor.android.TestSession;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.data.AppInitializer;
import com.lanvenor.android.data.ChatMessage;
import com.lanvenor.android.data.ChatMessageBatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;


/** The archive (job C3): the server's archive state listed, a page and load more, unarchive and hide. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ArchiveTest {

	private static ChatMessage item(ListView list, int position) {
		return (ChatMessage) list.getAdapter().getItem(position);
	}

	/**
	 * Counts only the conversation rows. Rows with a negative id are skipped, so the load-more row
	 * never adds to the count.
	 */
	private static int conversations(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			n += item(list, i).getId() >= 0 ? 1 : 0;
		}
		return n;
	}

	/**
	 * Builds each row's view fresh through the adapter and matches its nick label. A row without
	 * that label gives null and is passed over. The test fails if no row shows the nick.
	 */
	private static View row(ListView list, String nick) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = row.findViewById(R.id.archive_row_nick);
			if (name != null && nick.equals(name.getText().toString())) {
				return row;
			}
		}
		throw new AssertionError(nick + " not listed");
	}

	@Test
	public void archivedConversationsAreListedPagedUnarchivedAndHidden() throws Exception {
		TestSession.login("Dora", "dora123"); // her conversation with Emil is archived on the server
		ListView overview = TestSession.start(ActivityConversationOverviewFragments.class, new Intent())
				.findViewById(R.id.conversation_list); // fetches her messages; the archive marks come later
		AppInitializer store = AppInitializer.getInstance(null);
		// The overview must hold its two rows before more messages are stored, so the fetched ones
		// are already in the store.
		await(() -> overview.getAdapter().getCount() == 2);
		// Each added message has id 1000+i and is one hour older than the one before it, so i=20
		// lies 20 hours before the base time and all of them sort after the newest conversation.
		for (int i = 0; i < 21; i++) { // older conversations she archived herself
			store.savePrivateMessage(new ProtocolMessage(ChatMessage.PRIVATE_MESSAGE).putLong(ChatMessage.KEY_ID, 1000 + i)
					.putString(ChatMessage.KEY_FROM, "Pen" + i).putString(ChatMessage.KEY_TO, "Dora")
					.putString(ChatMessage.KEY_TEXT, "Hi " + i).putLong(ChatMessage.KEY_TIME, 1600000000000L - i * 3600000L));
			AppInitializer.updateArchiveState(KApplication.getInstance(), 1000 + i, true);
		}

		ActivityArchiveOverview screen = TestSession.start(ActivityArchiveOverview.class, new Intent());
		ListView list = screen.findViewById(R.id.chatlist);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1
				&& "Sorry, not this time.".equals(item(list, 1).getText())); // Emil's, the newest
		// There are 22 conversations in all: 21 stored here plus the one the server archived. The
		// first page shows 20 of them and ends with the load-more row.
		assertEquals(20, conversations(list));
		assertEquals(-2, item(list, list.getAdapter().getCount() - 1).getId()); // load more
		// Clicking the load-more row fetches the rest. After that the last row is a conversation
		// again, so no further page is offered.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		await(() -> conversations(list) == 22);
		assertTrue(item(list, list.getAdapter().getCount() - 1).getId() >= 0);

		// Unarchiving puts the conversation back among the store's conversations, and this is
		// checked at once without waiting.
		row(list, "Pen3").findViewById(R.id.bUnarchive).performClick();
		assertTrue(store.getConversations().stream().anyMatch(c -> c.getOtherNick("Dora").equals("Pen3")));

		// The batch is read before hiding, because the row leaves the list afterwards.
		ChatMessageBatch emil = item(list, 1).getBatch();
		row(list, "Emil").findViewById(R.id.bHide).performClick();
		// The wait ends only when both the list has reloaded and the server's archive entry for
		// the pair holds a positive second value.
		await(() -> conversations(list) == 20 && TestApp.server.archive.archives.get("dora").get("emil")[1] > 0);
		assertEquals(20, conversations(list)); // the reload after hiding leaves out both
		assertEquals(emil.getArchivedMessageId(), TestApp.server.archive.archives.get("dora").get("emil")[1]);

		FragmentArchive archive = (FragmentArchive) screen.getSupportFragmentManager().findFragmentById(R.id.archive_fragment);
		// Passes a position equal to the count, one past the last row. After the looper runs for a
		// second, the list must still hold the same 20 conversations.
		archive.onItemSwipeStarted(null, list.getAdapter().getCount()); // the list shrank while the finger was down
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(20, conversations(list));
	}
}
