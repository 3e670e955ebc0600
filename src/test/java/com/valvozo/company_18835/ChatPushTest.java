/*
 * Checks that a message which a second user sends through OtherDevice reaches the logged-in user's
 * app with no action on that phone. With a chat open in front, the message appears in that chat as
 * the other person's bubble. With the main screen in front, it rings, badges the chat tab and
 * posts no notification. With the app left, it posts notification 100 instead.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.util.DataSource;

/** Two users: what one says reaches the other's phone through the chat server's push. */
@RunWith(RobolectricTestRunner.class)
public class ChatPushTest {
	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	@Test
	public void aMessageFromAnotherUserShowsInTheOpenChat() throws Exception {
		Activity chat = ChatTest.openChat(ChatTest.chatTab("zhangwei", "123456"), "产品讨论组");
		AppDriver.inFront(chat);
		new OtherDevice("lina", "654321").say(2, "我五分钟后到会议室");
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(chat).contains("我五分钟后到会议室"), 5000));
		// shown as hers, without reopening the chat
		assertEquals(R.id.other_chat_text, AppDriver.find(chat, "我五分钟后到会议室").getId());
	}

	@Test
	public void inFrontANewMessageRingsAndCountsOnTheChatTab() throws Exception {
		// Taken before login; later the test reads the last entry as the player for the message
		// sound.
		List<MediaPlayer> sounds = AppDriver.sounds();
		Activity main = AppDriver.login("zhangwei", "123456");
		AppDriver.inFront(main);
		// The badge is looked up inside the tab widget by the id 2 + 10000 = 10002, and it starts
		// hidden.
		View chatTabBadge = main.findViewById(android.R.id.tabs).findViewById(2 + 10000);
		assertEquals(View.GONE, chatTabBadge.getVisibility());
		new OtherDevice("lina", "654321").say(2, "报价单改好了");
		assertTrue(AppDriver.waitFor(() -> chatTabBadge.getVisibility() == View.VISIBLE, 5000));
		// The expected source is the app's raw message sound, named by an android.resource Uri
		// built from the package name and the resource id.
		DataSource ring = DataSource.toDataSource(main, Uri.parse("android.resource://" + main.getPackageName() + "/" + R.raw.message));
		assertTrue(sounds.get(sounds.size() - 1).isPlaying());
		assertEquals(ring, Shadows.shadowOf(sounds.get(sounds.size() - 1)).getDataSource());
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		AppDriver.waitFor(() -> AppDriver.texts(main).contains("报价单改好了"), 3000);
		List<String> texts = AppDriver.texts(main);
		// In a conversation row the unread count is the third text after the conversation name, so
		// index + 3 must read 1 for the single new message.
		assertEquals("1", texts.get(texts.indexOf("产品讨论组") + 3));
		// in front, the app posts no notification
		assertNull(AppDriver.notification(100, 0));
	}

	@Test
	public void awayFromTheAppAPushedMessageIsNotified() throws Exception {
		AppDriver.leave(AppDriver.login("zhangwei", "123456"));
		new OtherDevice("lina", "654321").say(2, "明天上午开会");
		// Unlike the in-front test, which passes 0 and expects null, this call passes 5000 and
		// needs a notification back.
		android.app.Notification n = AppDriver.notification(100, 5000);
		// The notification's custom content view is inflated against the application so that the
		// text it would show can be read, in the form sender:message.
		View shown = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
		assertEquals("李娜:明天上午开会", ((TextView) shown.findViewById(R.id.textContent)).getText().toString());
	}
}
