/*
 * Drives the forum screens under Robolectric as a logged-in user: the forums list, one forum's
 * posts, a post with its follow-ups, the editor for new posts and follow-ups, and the separate
 * reply screen. It checks what each screen shows and what each started intent's column carries.
 * The helpers chain these steps. open starts a screen from an intent and waits for its list. board
 * walks from the main screen to the posts of one forum. publish fills an editor, sends it and
 * hands its result back to the screen that started it, which then shows the new entry.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.valvozo.android.view.ZSImageTableView;
import com.valvozo.stubserver.StubServer;
import com.valvozo.widget.image.SmartImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The forum (9, "论坛" of the "more" tab): forums → a forum's posts (1003) → a post with its
 * follow-ups (1301); writing a post and a follow-up (1302); a reply (1303, its own config column).
 */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

	/**
	 * Every test runs against the server this rule provides; the names, posts and counts asserted
	 * below are the data it serves.
	 */
	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	/** Opens the screen an intent names and lets its list load. */
	static Activity open(Intent i) {
		Activity a = AppDriver.start(i);
		// The list arrives after the start returns, so this wait lets it load before a caller
		// reads the screen's texts.
		AppDriver.idle(1500);
		return a;
	}

	/** The posts of the forum 技术交流, reached as a user does. */
	static Activity board(Activity main) {
		// The forums list is reached from the "more" tab, as a user opens it.
		Activity forums = AppDriver.openMore(main, "论坛");
		AppDriver.idle(1500);
		AppDriver.tapRow(forums, "技术交流");
		// The tapped row starts the posts screen; nextStarted(0) takes that intent so open can run
		// it.
		return open(AppDriver.nextStarted(0));
	}

	/** Writes the editor's text and sends it with "发布"; returns its result to the screen that opened it. */
	static void publish(Activity editor, Activity opener, Intent started, String title, String text) {
		((EditText) editor.findViewById(R.id.txt_title)).setText(title);
		((EditText) editor.findViewById(R.id.txt_content)).setText(text);
		AppDriver.find(editor, "发布").performClick();
		AppDriver.idle(2000);
		// The latest toast is the failure message, so a validation toast such as a missing title
		// shows up in the report.
		assertTrue(ShadowToast.getTextOfLatestToast(), editor.isFinishing());
		// The opener reloads only on receiving the editor's result; without this step the new
		// entry would not be listed there.
		AppDriver.returnResult(editor, opener, started);
		AppDriver.idle(1500);
	}

	@Test
	public void forumsOpenTheirPostsAndAPostItsFollowUps() throws Exception {
		Activity forums = AppDriver.openMore(AppDriver.login("zhangwei", "123456"), "论坛");
		AppDriver.idle(1500);
		List<String> texts = AppDriver.texts(forums);
		// A forum row shows its number of posts in the form "主帖：2".
		assertTrue(texts.toString(), texts.contains("主帖：2"));
		assertTrue(texts.toString(), texts.contains("员工生活"));
		AppDriver.tapRow(forums, "技术交流");
		Intent i = AppDriver.nextStarted(0);
		assertEquals(1003, AppDriver.column(i).getInt("function"));
		// The column names the function and, as category, the forum that was tapped.
		assertEquals(501, AppDriver.column(i).getLong("category"));
		Activity board = open(i);
		texts = AppDriver.texts(board);
		assertTrue(texts.toString(), texts.contains("张江实验室开放预约"));
		// a post shows its latest follow-up and who wrote it
		assertTrue(texts.toString(), texts.contains("建议再问问供应商的技术支持。"));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("王芳")));
		// A post row starts with its author and ends with its follow-up count, here 2.
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("李娜") && t.endsWith("回复：2")));
		// A post that is not of this forum does not show among its posts.
		assertFalse(texts.toString(), texts.contains("周末羽毛球活动报名"));
		AppDriver.tapRow(board, "高温工况下的密封圈选型");
		i = AppDriver.nextStarted(0);
		assertEquals(1301, AppDriver.column(i).getInt("function"));
		Activity post = open(i);
		texts = AppDriver.texts(post);
		// the post first, then its follow-ups numbered as they came
		assertEquals("高温工况下的密封圈选型", texts.get(texts.indexOf("李娜") + 3));
		// The post's header carries its follow-up count before the time.
		assertTrue(texts.toString(), texts.contains("回复：2 时间:"));
		// Each follow-up's text comes right after its number "#n".
		assertEquals("可以试试氟橡胶，耐温能到200度。", texts.get(texts.indexOf("#1") + 1));
		assertEquals("建议再问问供应商的技术支持。", texts.get(texts.indexOf("#2") + 1));
	}

	@Test
	public void aNewPostWithAPictureAndAFollowUpToItAreListed() throws Exception {
		Activity board = board(AppDriver.login("zhangwei", "123456"));
		AppDriver.find(board, "发帖").performClick();
		Intent started = AppDriver.nextStarted(0);
		// "发帖" opens the editor as function 1302.
		assertEquals(1302, AppDriver.column(started).getInt("function"));
		Activity editor = open(started);
		// a picture from the gallery
		editor.findViewById(10001).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = AppDriver.nextStarted(0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File png = File.createTempFile("post", ".png");
		// A real 30 x 20 PNG is written so that the editor decodes actual bytes and the width can
		// be checked.
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		Uri picture = Uri.parse("content://media/external/images/media/9");
		// The content resolver serves that file for the picked address, as a gallery would.
		shadowOf(editor.getContentResolver()).registerInputStream(picture, new FileInputStream(png));
		// The pick returns with the picture's address, as the gallery's result does.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		AppDriver.idle(500);
		List<View> cells = new ArrayList<View>();
		AppDriver.collect(editor.findViewById(R.id.layout_filelist), cells, SmartImageView.class);
		SmartImageView cell = (SmartImageView) cells.get(0);
		// The cell's bitmap is 30 wide, the file's width, so the picture was read and decoded
		// rather than left empty.
		assertEquals(30, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
		publish(editor, board, started, "新款阀门样品到货", "样品已放在三楼仓库，需要的同事请登记领取。");

		List<String> texts = AppDriver.texts(board);
		// newest first
		assertTrue(texts.toString(), texts.indexOf("新款阀门样品到货") >= 0
				&& texts.indexOf("新款阀门样品到货") < texts.indexOf("张江实验室开放预约"));
		// The new post's row shows its picture table, visible because the post has a picture.
		ZSImageTableView images = (ZSImageTableView) AppDriver.views(board, ZSImageTableView.class).get(0);
		assertTrue(images.isShown());
		String url = images.getImageArray().get(0).getString("image");
		assertTrue(url, url.startsWith("http://oa18835.company.example/downloadFile.jsp?fid="));
		// The downloaded bytes match the file's length, so the server kept the picture that was
		// sent.
		assertEquals(png.length(), new java.net.URL(url).openStream().readAllBytes().length);

		AppDriver.tapRow(board, "新款阀门样品到货");
		Activity post = open(AppDriver.nextStarted(0));
		AppDriver.find(post, "评论").performClick();
		started = AppDriver.nextStarted(0);
		JSONObject comment = AppDriver.column(started);
		// "评论" starts the same editor with isComment set to 1.
		assertEquals(1, comment.getInt("isComment"));
		editor = open(started);
		assertEquals("发布评论", AppDriver.title(editor));
		// A follow-up has no title field, which is why an empty title is passed below.
		assertFalse(editor.findViewById(R.id.txt_title).isShown());
		publish(editor, post, started, "", "我下午去领一个。");
		texts = AppDriver.texts(post);
		// The follow-up shows as #1, and the post's header count becomes 1.
		assertEquals("我下午去领一个。", texts.get(texts.indexOf("#1") + 1));
		assertTrue(texts.toString(), texts.contains("回复：1 时间:"));
	}

	@Test
	public void aReplyFromItsColumnIsListedUnderThePost() {
		Activity main = AppDriver.login("zhangwei", "123456");
		// The reply screen ("回帖", function 1303) opens directly from the "more" tab and names the
		// post it answers.
		Activity reply = AppDriver.openMore(main, "回帖");
		assertTrue(AppDriver.texts(reply).contains("张江实验室开放预约"));
		((EditText) reply.findViewById(R.id.txt_content)).setText("已登记，周三上午使用。");
		reply.findViewById(R.id.btn_submit).performClick();
		AppDriver.idle(1500);
		// On success the screen shows "发表成功" and closes.
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertTrue(reply.isFinishing());
		// Walking to the forum again shows the reply under its post.
		List<String> texts = AppDriver.texts(board(main));
		assertTrue(texts.toString(), texts.contains("已登记，周三上午使用。"));
	}

	@Test
	public void aPostNeedsTitleAndTextAndAReplyItsText() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity board = board(main);
		AppDriver.find(board, "发帖").performClick();
		Activity editor = open(AppDriver.nextStarted(0));
		AppDriver.find(editor, "发布").performClick();
		// The title is checked first: with both fields empty, only the title message shows.
		assertEquals("请输入帖子标题", ShadowToast.getTextOfLatestToast());
		((EditText) editor.findViewById(R.id.txt_title)).setText("只有标题");
		AppDriver.find(editor, "发布").performClick();
		// With a title but no text, the text message follows.
		assertEquals("请输入帖子内容", ShadowToast.getTextOfLatestToast());
		AppDriver.idle(1000);
		// After the wait the editor is still open, because nothing was sent.
		assertFalse(editor.isFinishing());
		// The server still lists its 5 posts, which confirms that no post was sent.
		assertEquals(5, StubServer.items("postlist").size());
		Activity reply = AppDriver.openMore(main, "回帖");
		reply.findViewById(R.id.btn_submit).performClick();
		AppDriver.idle(1000);
		// The reply screen refuses an empty text in the same way.
		assertEquals("请输入回帖内容", ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());
		// The server still lists its 3 follow-ups, so the empty reply was not sent.
		assertEquals(3, StubServer.items("postfollow").size());
	}
}
