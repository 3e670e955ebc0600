/*
 * Publishes to the company feed through the screen at menu entry 5 and checks both what the server
 * stored and what the feed shows after a pull-down. picture() writes a noisy gallery PNG,
 * publish() taps the title bar's right button and polls until the screen finishes, and pullDown()
 * refreshes the visible feed. stored() counts the server's stored companytalk items. The tests
 * cover emoji entry, a picture upload split into pieces, an article title, colleague and
 * department audiences, a comment on an existing article, and an empty post that is refused.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.valvozo.android.utils.ZSEmojiParser;
import com.valvozo.stubserver.StubServer;
import com.valvozo.widget.view.ValvozoPullRefreshContainerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing (1421): a dynamic with emoji, a picture, an article title and chosen readers; a comment; nothing. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	/**
	 * The server's companytalk store starts with four items; the assertions below depend on that
	 * count.
	 */
	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	/** A picture as a phone's gallery holds it: a photo-like (noisy) PNG of some 30 KB. */
	static File picture() throws Exception {
		Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		// A fixed seed gives the same pixels on every run, and random noise keeps PNG compression
		// from shrinking the file: 120 × 120 × 3 colour bytes is 43,200 bytes of barely
		// compressible data.
		Random r = new Random(7);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 120; y++) {
				b.setPixel(x, y, Color.rgb(r.nextInt(256), r.nextInt(256), r.nextInt(256)));
			}
		}
		File f = File.createTempFile("gallery", ".png");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** The user taps the publish screen's 发表 and the upload runs to its end. */
	static void publish(Activity publish) {
		FeedTest.bar(publish).right().performClick();
		// Polls in 100 ms steps up to 100 times, about ten seconds, and returns quietly if the
		// screen never finishes, so callers assert isFinishing() themselves.
		for (int i = 0; i < 100 && !publish.isFinishing(); i++) {
			AppDriver.idle(100);
		}
	}

	/** Pulls the feed down, as a user does to see what is new. */
	static void pullDown(Activity main) {
		// Only shown containers are refreshed, since the main screen can hold several pull-refresh
		// views and only the visible one is the current feed.
		for (View v : AppDriver.views(main, ValvozoPullRefreshContainerView.class)) {
			if (v.isShown()) {
				((ValvozoPullRefreshContainerView) v).refresh();
			}
		}
		AppDriver.idle(1500);
	}

	static int stored() throws Exception {
		return StubServer.items("companytalk").size();
	}

	@Test
	public void aDynamicWithEmojiPictureTitleAndReadersIsPublishedAndShowsInTheFeed() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		Intent started = FeedTest.menu(main, 5);
		Activity publish = AppDriver.start(started);
		assertEquals("发布动态", AppDriver.title(publish));

		EditText text = (EditText) publish.findViewById(R.id.et_publish);
		text.setText("周五下午开会");
		// The cursor goes to the end so the emoji is appended after the typed text.
		text.setSelection(text.length());
		publish.findViewById(R.id.iv_emoji).performClick();
		AppDriver.idle(100);
		GridView emoji = null;
		// The last shown GridView is taken as the emoji panel; if none is shown, emoji stays null
		// and the click below throws.
		for (View v : AppDriver.views(publish, GridView.class)) {
			if (v.isShown()) {
				emoji = (GridView) v;
			}
		}
		emoji.performItemClick(emoji.getChildAt(0), 0, 0);
		// A picked emoji enters the text as its name from emojiNameList, so the expected content
		// is the text plus the first name.
		String content = "周五下午开会" + ZSEmojiParser.emojiNameList.get(0);
		assertEquals(content, text.getText().toString());

		// a picture from the gallery
		publish.findViewById(10001).performClick();
		// After the view with id 10001 is tapped, item 1 of the chooser starts a gallery pick.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = AppDriver.nextStarted(0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = picture();
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		AppDriver.idle(200);

		// an article, with its title
		publish.findViewById(R.id.rl_iswork).performClick();
		((EditText) publish.findViewById(R.id.et_publish_title)).setText("周例会");

		// for 李娜 alone: the colleague picker hands back its choice
		publish.findViewById(R.id.rl_permission).performClick();
		// The audience dialog's rl_2 row opens the colleague picker, which must be function 105 in
		// group-creating mode.
		Dialog who = ShadowDialog.getLatestDialog();
		who.findViewById(R.id.rl_2).performClick();
		Intent picker = AppDriver.nextStarted(0);
		assertEquals(105, AppDriver.column(picker).getInt("function"));
		assertEquals(1, AppDriver.column(picker).getInt("creategroup"));
		// Hands back result code 1 with lists ending in an underscore or comma; the label shows
		// the name list as given, trailing comma included.
		shadowOf(publish).receiveResult(picker, 1, new Intent().putExtra("userlist", "10002_").putExtra("usernamelist", "李娜,").putExtra("namelist", "lina,"));
		assertEquals("李娜,", ((TextView) publish.findViewById(R.id.tv_permission)).getText().toString());

		publish(publish);
		assertTrue(publish.isFinishing());
		// Index 4 is the fifth stored item: the four seeded ones and this new one.
		JSONObject d = StubServer.items("companytalk").get(4);
		assertEquals(content, d.getString("content"));
		assertEquals("周例会", d.getString("title"));
		// A chosen colleague is stored as power 2, with the id 10002 taken from the userlist
		// "10002_".
		assertEquals(2, d.getInt("power"));
		assertEquals(10002, d.getJSONArray("ownerid").getLong(0));
		// the picture arrived whole, in its 10 KB pieces
		assertTrue(photo.length() > 20 * 1024);
		// The stored image URL is fetched and compared byte for byte; since the file is over 20 KB
		// it needed at least three 10 KB pieces, so the comparison also checks that they were
		// joined in order.
		try (InputStream in = new URL(d.getJSONArray("images").getString(0)).openStream()) {
			assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
		}

		pullDown(main);
		// The row is found by its content; for an article the title shows in the username field,
		// and the time line ends with its recipients.
		View row = FeedTest.row(main, content);
		assertEquals("周例会", FeedTest.text(row, R.id.tv_username));
		assertTrue(FeedTest.text(row, R.id.tv_datetime).endsWith("，发送至：李娜"));
		assertTrue(row.findViewById(R.id.ll_imagetable).isShown());
	}

	@Test
	public void theEmojiDeleteKeyRemovesABracketThatOpensNoEmoji() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity publish = AppDriver.start(FeedTest.menu(main, 5));
		EditText text = (EditText) publish.findViewById(R.id.et_publish);
		// A closing bracket with no opening one before it is not part of an emoji name, so one
		// delete removes just that bracket and leaves "a".
		text.setText("a]");
		text.setSelection(text.length());
		publish.findViewById(R.id.iv_emoji).performClick();
		AppDriver.idle(100);
		publish.findViewById(R.id.emoji_del).performClick();
		assertEquals("a", text.getText().toString());
	}

	@Test
	public void aDepartmentChosenInThePickerIsWhereItGoes() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity publish = AppDriver.start(FeedTest.menu(main, 5));
		((EditText) publish.findViewById(R.id.et_publish)).setText("销售部下周一例会");
		publish.findViewById(R.id.rl_permission).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_3).performClick();
		Intent picker = AppDriver.nextStarted(0);
		// The rl_3 row opens the department picker, function 115.
		assertEquals(115, AppDriver.column(picker).getInt("function"));
		// the department picker hands back its choice
		shadowOf(publish).receiveResult(picker, 2, new Intent().putExtra("departmentid", "2").putExtra("departmentname", "销售部").putExtra("rank", -1));
		// Result code 2 returns the department id as a string, yet the server stores it as the
		// number 2, with power 1.
		assertEquals("销售部", ((TextView) publish.findViewById(R.id.tv_permission)).getText().toString());
		publish(publish);
		JSONObject d = StubServer.items("companytalk").get(4);
		assertEquals(1, d.getInt("power"));
		assertEquals(2, d.getLong("department"));
	}

	@Test
	public void aCommentIsPublishedTheSameWayAndShowsUnderItsDynamic() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		FeedTest.row(main, FeedTest.ARTICLE).findViewById(R.id.ll_comment).performClick();
		Activity publish = AppDriver.start(AppDriver.nextStarted(0));
		assertEquals("发表评论", AppDriver.title(publish));
		// The comment screen hides the title and audience options that the dynamic screen shows.
		assertFalse(publish.findViewById(R.id.ll_hidden).isShown());
		((EditText) publish.findViewById(R.id.et_publish)).setText("收到，我准备一下");
		publish(publish);
		assertTrue(publish.isFinishing());
		// A comment is not stored as a companytalk item, so the count stays at the seeded four.
		assertEquals(4, stored());

		pullDown(main);
		View row = FeedTest.row(main, FeedTest.ARTICLE);
		assertEquals("张伟：", FeedTest.text(row, R.id.tv_person_1));
		assertEquals("收到，我准备一下", FeedTest.text(row, R.id.tv_comment_1));
		// After a refresh the article's row shows the comment's author, its text and a count of
		// one.
		assertEquals("评论 1", FeedTest.text(row, R.id.tv_comment));
	}

	@Test
	public void nothingToPublishIsRefused() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity publish = AppDriver.start(FeedTest.menu(main, 5));
		// Tapped directly rather than through publish(), since a refused post never finishes and
		// the polling would only waste time.
		FeedTest.bar(publish).right().performClick();
		AppDriver.idle(500);
		assertEquals("没有内容可发表", ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());
		assertEquals(4, stored());
		List<String> texts = AppDriver.texts(publish);
		// The default audience label shows; the full text list is the failure message so a changed
		// label is easy to see.
		assertTrue(texts.toString(), texts.contains("所有人可见"));
	}
}
