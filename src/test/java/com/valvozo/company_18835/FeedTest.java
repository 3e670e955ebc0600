/*
 * Tests the main screen's company feed: row order and contents, like and follow toggles, the @me
 * tab's unread mark, the picture viewer, the detail intent and the menu overlay. Static helpers,
 * also used by other tests, find a text's list row and read views in it, while dynamic() and has()
 * read what the stub server stored, so each tap is checked against server data.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.valvozo.android.view.AnimationMenuItem;
import com.valvozo.android.view.RedPointView;
import com.valvozo.android.view.TitleBar;
import com.valvozo.stubserver.StubServer;
import com.valvozo.widget.image.SmartImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.senab.photoview.ViewPagerActivity;

/** The company feed (tab 0, function 118): its rows, likes and follows, @me, pictures, details, the menu overlay. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	/** The list row that shows a text, scrolling the shown list down to it as a user does. */
	static View row(Activity a, String text) {
		for (View l : AppDriver.views(a, AbsListView.class)) {
			AbsListView list = (AbsListView) l;
			// Selects one position at a time with a short pause, stopping once the text shows
			// anywhere, at the list's end, or at once for a list that is not shown.
			for (int pos = 0; list.isShown() && shown(a, text) == null && pos < list.getCount(); pos++) {
				list.setSelection(pos);
				AppDriver.idle(50);
			}
		}
		View v = AppDriver.find(a, text);
		// Climbs to the ancestor whose parent is the list, so callers get the whole row and can
		// find its other views by id.
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/**
	 * Returns the first shown TextView whose text equals the given one exactly, or null if there
	 * is none.
	 */
	static View shown(Activity a, String text) {
		for (View v : AppDriver.views(a, TextView.class)) {
			if (v.isShown() && text.equals(((TextView) v).getText().toString())) {
				return v;
			}
		}
		return null;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The stored dynamic of the server with this id. */
	static JSONObject dynamic(long id) throws Exception {
		// Linear scan of the server's stored companytalk items; null when no item has the id.
		for (JSONObject d : StubServer.items("companytalk")) {
			if (d.getLong("id") == id) {
				return d;
			}
		}
		return null;
	}

	static boolean has(JSONArray ids, long id) throws Exception {
		// Compares each entry as a long; an empty array gives false.
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getLong(i) == id) {
				return true;
			}
		}
		return false;
	}

	static final String ARTICLE = "年终总结会议定于下周五下午两点召开，请各部门提前准备汇报材料。";

	@Test
	public void theFeedShowsTheDynamicsAndALikeOrFollowPersists() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		List<String> texts = AppDriver.texts(main);
		// newest first: who, to whom, what; an article shows its title with its poster's name in the time line
		assertTrue(texts.toString(), texts.indexOf("张总，客户拜访的报告已经发您了，请查收。") < texts.indexOf("新产品发布会顺利举行，感谢各位同事的付出！"));
		assertTrue(text(row(main, "张总，客户拜访的报告已经发您了，请查收。"), R.id.tv_datetime).endsWith("，发送至：张伟"));
		assertEquals("恭喜恭喜！", text(row(main, "新产品发布会顺利举行，感谢各位同事的付出！"), R.id.tv_comment_1));
		assertEquals("年终总结会议安排", text(row(main, ARTICLE), R.id.tv_username));
		assertTrue(text(row(main, ARTICLE), R.id.tv_datetime).startsWith("王芳，"));
		assertEquals("张江大厦", text(row(main, ARTICLE), R.id.tv_addr));

		// The row is looked up again after every tap rather than kept, since a list can rebind or
		// recycle its row views when it refreshes.
		row(main, ARTICLE).findViewById(R.id.ll_like).performClick();
		AppDriver.idle(800);
		assertEquals("赞 1", text(row(main, ARTICLE), R.id.tv_like));
		assertEquals("张伟", text(row(main, ARTICLE), R.id.tv_commenter));
		assertTrue(has(dynamic(2).getJSONArray("praises"), 10001));

		row(main, ARTICLE).findViewById(R.id.ll_attention).performClick();
		AppDriver.idle(800);
		assertTrue(has(dynamic(2).getJSONArray("focus"), 10001));
		// a second tap takes the like back
		row(main, ARTICLE).findViewById(R.id.ll_like).performClick();
		AppDriver.idle(800);
		// trim() lets the check ignore any spacing left around the label once the count is gone.
		assertEquals("赞", text(row(main, ARTICLE), R.id.tv_like).trim());
		assertFalse(has(dynamic(2).getJSONArray("praises"), 10001));
	}

	@Test
	public void theAtMeTabShowsWhatWasSentToMeMarkedUnread() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		AppDriver.find(main, "@我的").performClick();
		AppDriver.idle(1000);
		List<String> texts = AppDriver.texts(main);
		assertTrue(texts.toString(), texts.contains("张总，客户拜访的报告已经发您了，请查收。"));
		// sent to everyone, or mine: not here
		assertFalse(texts.toString(), texts.contains(ARTICLE));
		assertFalse(texts.toString(), texts.contains("新产品发布会顺利举行，感谢各位同事的付出！"));
		View unread = row(main, "张总，客户拜访的报告已经发您了，请查收。");
		// Becomes true if any shown red point lies inside the unread row; |= keeps a true once
		// found.
		boolean point = false;
		for (View v : AppDriver.views(main, RedPointView.class)) {
			point |= v.isShown() && isInside(v, unread);
		}
		assertTrue(point);
		// opening it marks it read for the server too
		AppDriver.tapRow(main, "张总，客户拜访的报告已经发您了，请查收。");
		AppDriver.start(AppDriver.nextStarted(0));
		AppDriver.idle(800);
		assertTrue(has(dynamic(4).getJSONArray("readers"), 10001));
	}

	@Test
	public void aDynamicSentToSomeoneElseIsNotInMyFeed() throws Exception {
		// 李娜's report went to 张伟 alone
		Activity main = AppDriver.login("wangfang", "abc123");
		List<String> texts = AppDriver.texts(main);
		assertFalse(texts.toString(), texts.contains("张总，客户拜访的报告已经发您了，请查收。"));
		assertEquals("新产品发布会顺利举行，感谢各位同事的付出！", text(row(main, "张伟"), R.id.tv_content));
	}

	@Test
	public void aPictureOpensTheViewerAndARowItsDetail() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		View article = row(main, ARTICLE);
		List<View> pictures = AppDriver.views(main, SmartImageView.class);
		View first = null;
		for (View p : pictures) {
			// Only image views tagged with a JSONObject inside the article's row count, so the
			// first such picture is clicked.
			if (p.getTag() instanceof JSONObject && isInside(p, article)) {
				first = p;
				break;
			}
		}
		first.performClick();
		Intent viewer = AppDriver.nextStarted(0);
		assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("http://images.example/dynamic/meeting-room.png", viewer.getStringExtra("cur_image"));
		assertEquals("companyhomedynamic", viewer.getStringExtra("functionName"));
		// it pages through the feed's pictures
		ViewPager pages = (ViewPager) AppDriver.views(AppDriver.start(viewer), ViewPager.class).get(0);
		// The viewer opens on page 0, the clicked picture, with two pictures to page through.
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(0, pages.getCurrentItem());

		AppDriver.tapRow(main, ARTICLE);
		Intent detail = AppDriver.nextStarted(0);
		assertEquals(119, AppDriver.column(detail).getInt("function"));
		assertEquals(2, AppDriver.column(detail).getLong("contentId"));
	}

	static boolean isInside(View v, View parent) {
		// Walks up from v itself through View parents, stopping at a parent that is not a View, so
		// v counts as inside itself.
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p == parent) {
				return true;
			}
		}
		return false;
	}

	/** The title bar shown (the current tab's). */
	static TitleBar bar(Activity a) {
		for (View v : AppDriver.views(a, TitleBar.class)) {
			if (v.isShown()) {
				return (TitleBar) v;
			}
		}
		throw new AssertionError("no title bar shown");
	}

	/** The overlay item of the feed's menu button whose id is given (1 考勤打卡 … 5 publish). */
	static View menuItem(Activity main, int id) {
		for (View v : AppDriver.views(main, AnimationMenuItem.class)) {
			if (v.getId() == id) {
				return v;
			}
		}
		throw new AssertionError("no menu item " + id);
	}

	/** Opens the feed's menu overlay and taps one of its items; returns what it started. */
	static Intent menu(Activity main, int id) {
		// The right button opens the overlay; it must be open before menuItem() can find the item.
		bar(main).right().performClick();
		menuItem(main, id).performClick();
		return AppDriver.nextStarted(0);
	}

	@Test
	public void theMenuOpensReportsNewsNoticesAndPublishing() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		assertEquals(110, AppDriver.column(menu(main, 2)).getInt("function"));
		// the overlay is gone after a choice
		assertTrue(AppDriver.views(main, AnimationMenuItem.class).isEmpty());
		assertEquals(101, AppDriver.column(menu(main, 3)).getInt("function"));
		assertEquals(11, AppDriver.column(menu(main, 4)).getInt("function"));
		assertEquals(1421, AppDriver.column(menu(main, 5)).getInt("function"));
	}
}
