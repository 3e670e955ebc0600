/*
 * Drives the notices and company-messages columns against the stub server. Each test opens a
 * column through NewsTest.openMore and reads its visible texts. The messages test then taps a row,
 * checks the column JSON of the started intent, and reads the server's stored companymessage items
 * to see which message's isUse flag changed.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valvozo.stubserver.StubServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Notices (11) and company messages (117) from the "more" tab. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * The rule gives each test the stub server the app talks to, and StubServer.items reads back
	 * what the app's requests changed there.
	 */
	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	@Test
	public void theNoticesShowTitleTextAndPictureBox() {
		Activity list = NewsTest.openMore("通知公告");
		List<String> texts = AppDriver.texts(list);
		assertTrue(texts.toString(), texts.contains("年度体检安排"));
		assertTrue(texts.toString(), texts.contains("元旦放假时间为1月1日至1月3日，共3天，请各部门做好值班安排。"));
		// only the drill notice has a picture
		int shown = 0;
		// Both the id and isShown are checked, so a picture box that exists in a row but is
		// hidden, or sits in a hidden parent, is not counted; exactly one must be visible.
		for (View box : AppDriver.views(list, View.class)) {
			if (box.getId() == R.id.itemImage_box && box.isShown()) {
				shown++;
			}
		}
		assertEquals(1, shown);
	}

	@Test
	public void aTappedMessageIsMarkedReadAndOpensItsTarget() throws Exception {
		Activity list = NewsTest.openMore("企业消息");
		List<String> texts = AppDriver.texts(list);
		assertTrue(texts.toString(), texts.contains("李娜共享了文件《产品报价单》"));
		// another user's message is not listed
		assertTrue(texts.toString(), !texts.contains("张伟邀请您加入群组“销售部”"));
		AppDriver.tapRow(list, "王芳评论了您的动态");
		Intent target = AppDriver.nextStarted(0);
		// The tapped message opens column 119 for content 3, both read from the column JSON
		// carried by the started intent.
		assertEquals(119, AppDriver.column(target).getInt("function"));
		assertEquals(3, AppDriver.column(target).getLong("contentId"));
		// Waits for the read-mark request to reach the stub server before its items are read.
		AppDriver.idle(500);
		// Item 1 of the server's messages is the tapped one and must now have isUse 1. Item 0 was
		// not tapped and must still be 0.
		JSONObject read = StubServer.items("companymessage").get(1);
		assertEquals(1, read.getInt("isUse"));
		assertEquals(0, StubServer.items("companymessage").get(0).getInt("isUse"));
	}
}
