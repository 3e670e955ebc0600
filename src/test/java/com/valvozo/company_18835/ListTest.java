/*
 * Checks what the lists do, shown on the news list. A list loads its next page when scrolled to
 * the end, shows its cache on reopening until pulled down, and fetches again once the cache is
 * more than a day old. The cache tests add a news item to the server after the first open;
 * firstRow then tells whether a reopened list shows that new item or the cached first row.
 * published builds the item with the current time, so it sorts first once fetched.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.ListView;

import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.stubserver.StubServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What every list does (shown on the news list): the next page at the end, the 24 h cache, pull-down. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

	/**
	 * Every test runs against the server this rule provides, which serves the news items.
	 */
	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		Activity news = NewsTest.openMore("新闻");
		ListView list = (ListView) news.findViewById(R.id.product_list_view);
		// The adapter counts one row more than the items, so the first page holds 10.
		assertEquals(10, list.getAdapter().getCount() - 1);
		list.setSelection(10);
		AppDriver.idle(1000);
		// Selecting row 10 reaches the end and loads the last page of 2 items, 12 in all.
		assertEquals(12, list.getAdapter().getCount() - 1);
		// the last page: no more to load
		assertFalse(news.findViewById(R.id.refresh_list_footer_text).isShown());
	}

	@Test
	public void aReopenedListShowsItsCacheUntilPulledDown() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		AppDriver.openMore(main, "新闻");
		AppDriver.idle(1500);
		StubServer.addItem("news", published());
		Activity again = AppDriver.openMore(main, "新闻");
		AppDriver.idle(1500);
		// The item added after the first open is missing, because the reopened list shows its
		// cached first row.
		assertEquals("新员工入职培训开班", firstRow(again));
		AppDriver.pullDown(again.findViewById(R.id.result_list_container));
		AppDriver.idle(1500);
		// Pulling down fetches again, and the new item comes first.
		assertEquals("季度销售冠军揭晓", firstRow(again));
	}

	@Test
	public void aListCachedMoreThanADayAgoIsFetchedAgain() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		AppDriver.openMore(main, "新闻");
		AppDriver.idle(1500);
		StubServer.addItem("news", published());
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(RuntimeEnvironment.getApplication());
		JSONObject categories = d.getFunctionCategory("news", 0);
		// The time is set 25 h back: 25 * 3600 * 1000 = 90,000,000 ms, more than a day's
		// 86,400,000, so the next open does not use the cache.
		categories.put("lastupdatetime", System.currentTimeMillis() - 25 * 3600 * 1000L);
		// The category entry is written back so the reopened list reads the older time.
		d.setFunctionCategory("news", 0, categories.toString());
		Activity again = AppDriver.openMore(main, "新闻");
		AppDriver.idle(1500);
		assertEquals("季度销售冠军揭晓", firstRow(again));
	}

	/** A news item a colleague publishes. */
	static JSONObject published() throws Exception {
		// createtime is now, which puts this item ahead of the older ones.
		return new JSONObject().put("catid", 1).put("title", "季度销售冠军揭晓").put("shortcontent", "销售部李娜获得本季度销售冠军。")
				.put("image", "").put("imageurl", "").put("createtime", System.currentTimeMillis()).put("content", "<p>恭喜！</p>");
	}

	static String firstRow(Activity a) {
		List<String> texts = AppDriver.texts(a);
		// The first row is the text right after the pull-down header's "下拉刷新...".
		return texts.get(texts.indexOf("下拉刷新...") + 1);
	}
}
