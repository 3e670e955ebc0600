/*
 * Tests the conversation list on the main screen's chat tab, and a single chat screen. The helpers
 * chatTab, chatList and openChat are reused by the other test classes: chatTab logs in and
 * switches to tab 2, chatList finds the list's column view, and openChat opens a conversation and
 * refreshes it from its title menu. The tests cover unread counts, the title menu's group entries,
 * sending text with an emoji, a voice note and a gallery picture, copying a message, and opening a
 * one-to-one chat from a sender's avatar.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.columnview.CV_CompanyChatList;
import com.valvozo.android.columnview.IColumnView;
import com.valvozo.widget.image.CircularImage;
import com.valvozo.widget.image.SmartImageView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The conversations (106) and a chat (1403). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	/** The main screen on its chat tab (消息). */
	static Activity chatTab(String user, String password) {
		// Tab index 2 is the chat tab; idle(1000) gives the list time to load before callers read
		// its texts.
		Activity main = AppDriver.login(user, password);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		AppDriver.idle(1000);
		return main;
	}

	static IColumnView chatList(Activity main) {
		// The first chat-list column view found under the main screen; get(0) throws if none has
		// been built yet.
		return (IColumnView) AppDriver.views(main, CV_CompanyChatList.class).get(0);
	}

	@Test
	public void theConversationsShowUnreadCountsAndTheMenuLeadsToTheGroups() throws Exception {
		Activity main = chatTab("zhangwei", "123456");
		List<String> texts = AppDriver.texts(main);
		// 王芳's message is unread
		int wangfang = texts.indexOf("王芳");
		assertEquals("张总，会议室已经订好了", texts.get(wangfang + 2));
		assertEquals("1", texts.get(wangfang + 3));
		assertTrue(texts.toString(), texts.contains("产品讨论组") && texts.contains("全体同事"));
		// a tap clears the count and opens the chat
		AppDriver.tapRow(main, "王芳");
		JSONObject chat = AppDriver.column(AppDriver.nextStarted(0));
		assertEquals(1403, chat.getInt("function"));
		assertEquals(3, chat.getLong("category"));
		assertEquals("USER_CONVERSATION", chat.getString("boardtype"));
		AppDriver.comeBack(main);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Switching to another tab and back makes the list redraw, so the cleared count can be
		// checked.
		tabs.setCurrentTab(0);
		tabs.setCurrentTab(2);
		AppDriver.pass(Duration.ofMillis(100));
		assertFalse(AppDriver.texts(main).contains("1"));
		// the title menu: the existing groups, a new group
		chatList(main).getTitleBar().right().performClick();
		AppDriver.chooseFromMenu("已有群组");
		Activity groups = AppDriver.start(AppDriver.nextStarted(0));
		AppDriver.idle(1000);
		assertEquals("已有群组", AppDriver.title(groups));
		assertTrue(AppDriver.texts(groups).contains("产品讨论组"));
		// The existing-groups list holds only group conversations, so a one-to-one partner's name
		// is absent.
		assertFalse(AppDriver.texts(groups).contains("王芳"));
		chatList(main).getTitleBar().right().performClick();
		AppDriver.chooseFromMenu("新建群组");
		// The new-group entry starts function 1406, the group screen that ChatGroupTest drives.
		assertEquals(1406, AppDriver.column(AppDriver.nextStarted(0)).getInt("function"));
	}

	/** Opens a conversation from the chat tab and loads its history with the title menu's 刷新. */
	static Activity openChat(Activity main, String title) {
		AppDriver.tapRow(main, title);
		Activity chat = AppDriver.start(AppDriver.nextStarted(0));
		((ValvozoBaseActivity) chat).getCurrentColumnView().getTitleBar().right().performClick();
		AppDriver.chooseFromMenu("刷新");
		AppDriver.waitFor(() -> AppDriver.texts(chat).size() > 6, 3000);
		return chat;
	}

	@Test
	public void aChatSendsTextWithEmojiAVoiceNoteThatPlaysAndAPicture() throws Exception {
		// Taken first, so that the voice note's player can later be found by comparing list sizes.
		List<MediaPlayer> sounds = AppDriver.sounds();
		Activity chat = openChat(chatTab("zhangwei", "123456"), "产品讨论组");
		assertTrue(AppDriver.texts(chat).contains("新版本的需求文档已经发到邮箱了"));
		// text, and an emoji from the emoji panel at the cursor
		EditText input = (EditText) chat.findViewById(R.id.editText);
		input.setText("好的");
		// The cursor is placed after the two characters, so the emoji is appended rather than put
		// in front.
		input.setSelection(2);
		chat.findViewById(R.id.expression).performClick();
		AppDriver.pass(Duration.ofMillis(100));
		GridView emojis = (GridView) AppDriver.views(chat, GridView.class).get(0);
		emojis.performItemClick(emojis.getChildAt(0), 0, 0);
		// The emoji is kept in the text as a bracketed code, while the view shows it as an image
		// span.
		assertEquals("好的[开心]", input.getText().toString());
		chat.findViewById(R.id.sendText).performClick();
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(chat).contains("好的[开心]"), 3000));
		// sent once: the push that follows brings the others' messages only
		AppDriver.idle(1000);
		// After the push that follows, the text must still appear once, because the push does not
		// add a second copy of the user's own message.
		assertEquals(1, Collections.frequency(AppDriver.texts(chat), "好的[开心]"));
		TextView sent = (TextView) AppDriver.find(chat, "好的[开心]");
		assertEquals(1, ((Spanned) sent.getText()).getSpans(0, sent.length(), ImageSpan.class).length);
		// a voice note: push to talk, then a tap plays it
		chat.findViewById(R.id.textOrVoice).performClick();
		View talk = chat.findViewById(R.id.recordVoice);
		// A press and a release with 1200 ms of real time between them give a note just over one
		// second long, whose length shows as 1”.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Thread.sleep(1200);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(chat).contains("1”"), 5000));
		View play = ((View) AppDriver.find(chat, "1”").getParent()).findViewById(R.id.my_chat_playVoice);
		// made records the player count before the tap, so a new player that is playing shows the
		// note was played.
		int made = sounds.size();
		play.performClick();
		assertTrue(AppDriver.waitFor(() -> sounds.size() > made && sounds.get(sounds.size() - 1).isPlaying(), 3000));
		// a picture from the gallery
		chat.findViewById(R.id.select_image).performClick();
		// Item 1 of the image-source dialog must start an ACTION_PICK for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File picked = new File(chat.getCacheDir(), "picked.png");
		// Copies a drawable from the app's resources into the cache, so that the result Uri points
		// at a real image file.
		Files.copy(Paths.get("src/main/res/drawable/defaltface_group.png"), picked.toPath());
		// Delivers RESULT_OK with the file Uri as the gallery's answer; the picture must then show
		// within 5000 ms.
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertTrue(AppDriver.waitFor(() -> picturesShown(chat) == 1, 5000));
	}

	/** The pictures the chat shows in messages, loaded from the server. */
	static int picturesShown(Activity chat) {
		// CircularImage views are left out of the count, as are hidden views and views with no
		// drawable yet.
		int n = 0;
		for (View v : AppDriver.views(chat, SmartImageView.class)) {
			if (!(v instanceof CircularImage) && v.isShown() && ((SmartImageView) v).getDrawable() != null) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void aMessageIsCopiedAndAnAvatarOpensAOneToOneChat() throws Exception {
		Activity chat = openChat(chatTab("zhangwei", "123456"), "产品讨论组");
		View message = AppDriver.find(chat, "新版本的需求文档已经发到邮箱了");
		message.performLongClick();
		// The copy entry of the long-press dialog must put the text on the clipboard and show a
		// toast.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.fuzhi).performClick();
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("新版本的需求文档已经发到邮箱了", clipboard.getText().toString());
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());
		// 李娜's face opens a conversation with her alone (chatto, 660)
		View row = (View) message.getParent().getParent();
		row.findViewById(R.id.other_header_view).performClick();
		Intent started = AppDriver.nextStarted(3000);
		JSONObject oneToOne = AppDriver.column(started);
		assertEquals(1403, oneToOne.getInt("function"));
		assertEquals("李娜", oneToOne.getString("title"));
		assertEquals("USER_CONVERSATION", oneToOne.getString("boardtype"));
		Activity withLina = AppDriver.start(started);
		assertEquals("李娜", AppDriver.title(withLina));
		// the same two users keep one conversation
		row.findViewById(R.id.other_header_view).performClick();
		// A second tap must give the same category, so the same two users share one conversation
		// instead of getting a new one each time.
		assertEquals(oneToOne.getLong("category"), AppDriver.column(AppDriver.nextStarted(3000)).getLong("category"));
	}
}
