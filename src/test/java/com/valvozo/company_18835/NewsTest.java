/*
 * Exercises the news column. openMore logs in as the first seeded user, opens a more-tab column by
 * title and waits for its list; other test classes reuse it. One test walks from list to article
 * (function 1001) to video player (1409), checking each started intent's column JSON before
 * starting it. The other checks that a category radio button reloads the list with only that
 * category.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.VideoView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** News (101) from the "more" tab: the list, its category filter, an article (1001), its video (1409). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	/** Logs in and opens a column of the "more" tab by its title, as a user does; returns its screen. */
	static Activity openMore(String title) {
		Activity column = AppDriver.openMore(AppDriver.login("zhangwei", "123456"), title);
		// 1.5 s lets the column's first list request return before callers read its texts.
		AppDriver.idle(1500);
		return column;
	}

	@Test
	public void theNewsListOpensAnArticleAndItsVideo() throws Exception {
		Activity list = openMore("新闻");
		// newest first, one page of ten
		assertEquals(10, ((ListView) list.findViewById(R.id.product_list_view)).getAdapter().getCount() - 1);
		AppDriver.tapRow(list, "新员工入职培训开班");
		Intent i = AppDriver.nextStarted(0);
		assertEquals(1001, AppDriver.column(i).getInt("function"));
		// contentId 12 identifies the tapped article for the article screen.
		assertEquals(12, AppDriver.column(i).getLong("contentId"));
		Activity article = AppDriver.start(i);
		AppDriver.idle(1000);
		List<String> texts = AppDriver.texts(article);
		assertTrue(texts.toString(), texts.contains("新员工入职培训开班"));
		// Index 4 of the article's texts is its body. This position depends on the layout's order
		// of text views.
		assertTrue(texts.toString(), texts.get(4).startsWith("本期培训为期两周"));
		article.findViewById(R.id.video_button).performClick();
		Intent v = AppDriver.nextStarted(0);
		assertEquals(1409, AppDriver.column(v).getInt("function"));
		Activity player = AppDriver.start(v);
		VideoView video = (VideoView) player.findViewById(R.id.news_videoview);
		// The player is given the video address from the article's data, read back through
		// Robolectric's VideoView shadow.
		assertEquals("http://images.example/video/training.mp4", shadowOf(video).getVideoURIString());
		// A dialog is showing once the player screen has started.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theCategoryFilterShowsOnlyThatCategory() {
		Activity list = openMore("新闻");
		RadioButton industry = (RadioButton) AppDriver.find(list, "行业动态");
		// Checking the radio button triggers the filter; the idle lets the filtered request
		// return.
		industry.setChecked(true);
		AppDriver.idle(1000);
		List<String> texts = AppDriver.texts(list);
		assertTrue(texts.toString(), texts.contains("节能改造项目通过验收"));
		assertFalse(texts.toString(), texts.contains("新员工入职培训开班"));
		// Four items belong to that category, plus the same extra adapter row.
		assertEquals(4, ((ListView) list.findViewById(R.id.product_list_view)).getAdapter().getCount() - 1);
	}
}
