package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.valvozo.android.view.RedPointView;
import com.valvozo.widget.image.SmartImageView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A menu page (103) from the "more" tab: its banner, grids and rows open what their items name. */
@RunWith(RobolectricTestRunner.class)
public class MenuPageTest {

	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	/** Scrolls the menu page's list until a text shows, as a user scrolls to it. */
	static void scrollTo(Activity menu, String text) {
		ListView list = (ListView) menu.findViewById(R.id.group_list_view);
		for (int p = 0; p < list.getCount() && !AppDriver.texts(menu).contains(text); p++) {
			list.setSelection(p);
			AppDriver.idle(50);
		}
	}

	/** Scrolls the menu page's list until the picture of an item shows; returns it. */
	static SmartImageView picture(Activity menu, String title) throws Exception {
		ListView list = (ListView) menu.findViewById(R.id.group_list_view);
		for (int p = 0; p < list.getCount(); p++) {
			list.setSelection(p);
			AppDriver.idle(50);
			for (View v : AppDriver.views(menu, SmartImageView.class)) {
				if (v.isShown() && v.getTag() instanceof JSONObject && title.equals(((JSONObject) v.getTag()).getString("title"))) {
					return (SmartImageView) v;
				}
			}
		}
		throw new AssertionError("no picture of " + title);
	}

	/** Taps the shown text as a finger does and returns what the app started. */
	static Intent tap(Activity menu, String text) {
		scrollTo(menu, text);
		AppDriver.tap(menu, text);
		return AppDriver.nextStarted(0);
	}

	@Test
	public void everyKindOfItemOpensItsTarget() throws Exception {
		Activity menu = NewsTest.openMore("企业导航");
		// the banner's pictures: a column given whole, a product
		ViewPager banner = (ViewPager) AppDriver.views(menu, ViewPager.class).get(0);
		Set<Integer> opened = new HashSet<Integer>();
		for (int c = 0; c < banner.getChildCount(); c++) {
			banner.getChildAt(c).performClick();
			opened.add(AppDriver.column(AppDriver.nextStarted(0)).getInt("function"));
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(13, 1002)), opened);
		// the grids: a column of the config, a column given whole
		assertEquals(101, AppDriver.column(tap(menu, "新闻")).getInt("function"));
		assertEquals(4, AppDriver.column(tap(menu, "留言板")).getInt("function"));
		// a row that dials
		Intent dial = tap(menu, "拨打客服电话");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-50808835", dial.getDataString());
		// a picture row: the album of the picture
		SmartImageView picture = picture(menu, "研发中心");
		picture.performClick();
		JSONObject album = AppDriver.column(AppDriver.nextStarted(0));
		assertEquals(1402, album.getInt("function"));
		assertEquals(2, album.getLong("category"));
		// the product rows: a product of the company, one sold on Tmall
		Intent product = tap(menu, "不锈钢球阀 DN50");
		assertEquals(1002, AppDriver.column(product).getInt("function"));
		assertEquals(101, AppDriver.column(product).getLong("contentId"));
		Intent tmall = tap(menu, "天猫旗舰店同款");
		assertEquals("http://detail.tmall.com/item.htm?id=520001", AppDriver.column(tmall).getString("action"));
	}

	@Test
	public void aRowShowsTheNewMessagesOfTheColumnItOpens() throws Exception {
		AppDriver.login("lina", "654321");
		// a colleague writes to the company chat; the app starts again, logged in: its message
		// service finds the new message
		new OtherDevice("zhangwei", "123456").say(1, "下午三点开会");
		AppDriver.restartProcess();
		AppDriver.launch();
		Notification n = AppDriver.notification(100, 5000);
		Activity main = AppDriver.start(shadowOf(n.contentIntent).getSavedIntent());
		Activity menu = AppDriver.openMore(main, "企业导航");
		AppDriver.idle(500);
		scrollTo(menu, "消息");
		RedPointView badge = (RedPointView) AppDriver.views(menu, RedPointView.class).get(0);
		assertTrue(badge.isShown());
		// the unread messages of her conversations, the new one among them
		assertTrue(Integer.parseInt(badge.getText().toString()) > 0);
		// the "消息" row opens the chat column (106), which asks for a login
		assertEquals(106, AppDriver.column(tap(menu, "消息")).getInt("function"));
	}
}
