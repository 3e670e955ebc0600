/*
 * Opens a dynamic's detail screen from its feed row and checks its text, comments, like and follow
 * toggles, pull-to-refresh and comment button. openDetail scrolls the feed until the row shows,
 * taps it and starts the intent it produced. The test then clicks views and reads both the screen
 * and the stub server's stored dynamic, so each toggle is checked as persisted.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.valvozo.widget.view.ValvozoPullRefreshContainerView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A dynamic's detail (119), opened from its row in the feed. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	/**
	 * Text of the seeded dynamic with id 3; it both finds the feed row and is expected on the
	 * detail screen.
	 */
	static final String LAUNCH = "新产品发布会顺利举行，感谢各位同事的付出！";

	/** Logs in as a user and opens the detail of the feed row showing a text. */
	static Activity openDetail(String user, String password, String text) {
		Activity main = AppDriver.login(user, password);
		FeedTest.row(main, text);
		AppDriver.tapRow(main, text);
		Activity detail = AppDriver.start(AppDriver.nextStarted(0));
		AppDriver.idle(1000);
		return detail;
	}

	@Test
	public void theDetailShowsItsCommentsAndALikeOrFollowPersists() throws Exception {
		Activity detail = openDetail("zhangwei", "123456", LAUNCH);
		List<String> texts = AppDriver.texts(detail);
		assertEquals("动态详情", AppDriver.title(detail));
		assertTrue(texts.toString(), texts.contains(LAUNCH));
		assertTrue(texts.toString(), texts.contains("王芳"));
		assertTrue(texts.toString(), texts.contains("恭喜恭喜！"));

		detail.findViewById(R.id.ll_like).performClick();
		AppDriver.idle(800);
		// One earlier like in the seed plus this one give the count 2, and 10001 is the id
		// expected in the stored praises.
		assertEquals("赞 2", FeedTest.text(detail.getWindow().getDecorView(), R.id.tv_like));
		assertEquals("李娜，张伟", FeedTest.text(detail.getWindow().getDecorView(), R.id.tv_commenter));
		assertTrue(FeedTest.has(FeedTest.dynamic(3).getJSONArray("praises"), 10001));
		// the seed has him following his own dynamic: a tap ends that
		detail.findViewById(R.id.ll_attention).performClick();
		AppDriver.idle(800);
		assertFalse(FeedTest.has(FeedTest.dynamic(3).getJSONArray("focus"), 10001));

		// pulling down fetches it again and closes the indicator
		ValvozoPullRefreshContainerView pull = (ValvozoPullRefreshContainerView) detail.findViewById(R.id.detail_container);
		pull.refresh();
		// The loading text shows right after refresh() and is gone after the pause; the count
		// still reading 2 shows the refetched data kept the like.
		assertTrue(AppDriver.texts(detail).contains("正在加载数据..."));
		AppDriver.idle(800);
		assertFalse(AppDriver.texts(detail).contains("正在加载数据..."));
		assertTrue(AppDriver.texts(detail).contains("赞 2"));

		detail.findViewById(R.id.ll_comment).performClick();
		Intent comment = AppDriver.nextStarted(0);
		assertEquals(1421, AppDriver.column(comment).getInt("function"));
		assertEquals(3, AppDriver.column(comment).getLong("itemid"));
	}
}
