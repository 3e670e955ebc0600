/*
 * Checks the two personal feeds opened from the slide menu: the followed dynamics and the user's
 * own posts. Each test logs in as the second seeded user and opens a list through openFromMenu,
 * then compares the list's visible texts. Following and unfollowing go through a row's attention
 * view, and FeedTest's helpers read the server's focus list afterwards.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "我关注的" (121) and "我发布的" (122), from the slide menu. */
@RunWith(RobolectricTestRunner.class)
public class MyDynamicsTest {

	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	/**
	 * Clicks a slide-menu item and starts by hand the intent that click fired. It then idles a
	 * second so the list's request returns before the caller reads the screen.
	 */
	static Activity openFromMenu(Activity main, int item) {
		main.findViewById(item).performClick();
		Activity list = AppDriver.start(AppDriver.nextStarted(0));
		AppDriver.idle(1000);
		return list;
	}

	@Test
	public void myFollowedListsWhatIFollowUntilIUnfollowIt() throws Exception {
		Activity main = AppDriver.login("lina", "654321");
		// she follows the article from the feed, then finds it under 我关注的
		FeedTest.row(main, FeedTest.ARTICLE).findViewById(R.id.ll_attention).performClick();
		// Gives the follow request time to reach the server before the followed list is opened;
		// otherwise the article would not be listed yet.
		AppDriver.idle(800);
		Activity followed = openFromMenu(main, R.id.slide_collect);
		List<String> texts = AppDriver.texts(followed);
		assertTrue(texts.toString(), texts.contains("我关注的"));
		assertTrue(texts.toString(), texts.contains(FeedTest.ARTICLE));
		// A post from the feed that was not followed must be absent.
		assertFalse(texts.toString(), texts.contains("本月销售目标已经完成[开心]，感谢大家的支持！"));
		FeedTest.row(followed, FeedTest.ARTICLE).findViewById(R.id.ll_attention).performClick();
		// Unfollowing from inside the followed list removes the row once the request returns.
		AppDriver.idle(1500);
		assertFalse(AppDriver.texts(followed).contains(FeedTest.ARTICLE));
		// The server side agrees: dynamic 2's focus array no longer holds 10002, the id the saved
		// login info gets for this user.
		assertFalse(FeedTest.has(FeedTest.dynamic(2).getJSONArray("focus"), 10002));
	}

	@Test
	public void myPublishedListsOnlyMine() throws Exception {
		Activity main = AppDriver.login("lina", "654321");
		Activity mine = openFromMenu(main, R.id.slide_publish);
		List<String> texts = AppDriver.texts(mine);
		assertTrue(texts.toString(), texts.contains("我发布的"));
		assertTrue(texts.toString(), texts.contains("张总，客户拜访的报告已经发您了，请查收。"));
		assertEquals("李娜", FeedTest.text(FeedTest.row(mine, "本月销售目标已经完成[开心]，感谢大家的支持！"), R.id.tv_username));
		// Posts by other users are excluded from the published list.
		assertFalse(texts.toString(), texts.contains(FeedTest.ARTICLE));
		assertFalse(texts.toString(), texts.contains("新产品发布会顺利举行，感谢各位同事的付出！"));
	}
}
