/*
 * Drives the shop screens end to end under Robolectric: product lists and their sort dialog, a
 * product's detail, favourites, the cart and checkout. The AppDriver.Server rule gives each test a
 * server. Each test opens a screen and acts on its views, then gives pending work time with
 * AppDriver.idle. It then reads the shown texts, the next started intent's column JSON, the latest
 * toast, or the records StubServer holds. The two helpers at the end open a cart row's quantity
 * dialog and build a product screen's intent directly, so a test can skip the list.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.stubserver.StubServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Products (102) and a product (1002), favourites (7) and the cart (6). */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * The rule is an instance field, so JUnit builds a new one for each test method.
	 */
	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	@Test
	public void productsSortByPriceAndOpenAProduct() throws Exception {
		Activity list = NewsTest.openMore("产品");
		// newest first: the Tmall one, then the butterfly valve
		List<String> texts = AppDriver.texts(list);
		// "下拉刷新..." is the list's pull-to-refresh header text, so the entry right after it is the
		// first product row; if the header were absent, indexOf gives -1 and the check reads entry
		// 0 instead.
		assertEquals("家用前置过滤阀", texts.get(texts.indexOf("下拉刷新...") + 1));
		AppDriver.find(list, "按发布时间").performClick();
		Dialog sort = ShadowDialog.getLatestDialog();
		// Entry 1 of the sort dialog's list switches to the price order, after which the fitting
		// priced 32.0 leads the list.
		shadowOf((ListView) sort.findViewById(R.id.spinner_list)).performItemClick(1);
		AppDriver.idle(1000);
		texts = AppDriver.texts(list);
		assertEquals("不锈钢卡压三通 DN25", texts.get(texts.indexOf("下拉刷新...") + 1));
		assertTrue(texts.toString(), texts.contains("优惠价：32.0"));
		// a product sold on Tmall opens its Tmall page, the others their detail
		AppDriver.tap(list, "家用前置过滤阀");
		// A product sold on Tmall starts column 104, not the 1002 detail column that the other
		// products open.
		assertEquals(104, AppDriver.column(AppDriver.nextStarted(0)).getInt("function"));
		AppDriver.tap(list, "碳钢法兰 DN100");
		Intent detail = AppDriver.nextStarted(0);
		assertEquals(1002, AppDriver.column(detail).getInt("function"));
		// The detail intent is started by hand and given time to load before its texts are read;
		// code and model share one text, split by a newline.
		Activity product = AppDriver.start(detail);
		AppDriver.idle(1000);
		texts = AppDriver.texts(product);
		assertTrue(texts.toString(), texts.contains("商品名称：碳钢法兰 DN100"));
		assertTrue(texts.toString(), texts.contains("优惠价：98.0"));
		assertTrue(texts.toString(), texts.contains("编号：VZ-F-100\n型号：PL100-1.6"));
	}

	@Test
	public void collectAndCartShowTheServersMessage() throws Exception {
		AppDriver.login("zhangwei", "123456");
		// Login comes first so the favourite and cart requests carry a user; product(101) opens
		// the detail without going through the list.
		Activity product = AppDriver.start(product(101));
		AppDriver.idle(1000);
		product.findViewById(R.id.button_fav).performClick();
		AppDriver.idle(800);
		// Both toasts come from the server's answer to the same button: the first collect adds a
		// record, the second is refused as a duplicate.
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		product.findViewById(R.id.button_fav).performClick();
		AppDriver.idle(800);
		assertEquals("您已经收藏过该产品", ShadowToast.getTextOfLatestToast());
		product.findViewById(R.id.button_cart).performClick();
		AppDriver.idle(800);
		assertEquals("已加入购物车，共3件", ShadowToast.getTextOfLatestToast());
		// The "collect" store holds one record without a login, as the next test shows, so 2 means
		// the refused second tap added nothing.
		assertEquals(2, StubServer.items("collect").size());
	}

	@Test
	public void collectingNeedsALogin() throws Exception {
		// the device's ticket is tied to no user: the server says so and the app starts again at login
		Activity product = AppDriver.start(product(101));
		AppDriver.idle(1000);
		product.findViewById(R.id.button_fav).performClick();
		AppDriver.idle(800);
		// Without a login the toast is the server's expiry message, and the store keeps its single
		// record.
		assertEquals("登陆信息过期,请重新登陆。", ShadowToast.getTextOfLatestToast());
		assertEquals(1, StubServer.items("collect").size());
	}

	@Test
	public void aProductThatIsGoneIsAskedForOnceAndItsScreenStays() throws Exception {
		AppDriver.login("zhangwei", "123456");
		// The toast count is taken before the screen starts, so the difference counts only toasts
		// this screen showed.
		int toasts = ShadowToast.shownToastCount();
		Activity product = AppDriver.start(product(999));
		AppDriver.idle(2000);
		// each item_detail answer shows the server's message: one answer, so the screen asked once
		assertEquals("该内容不存在或已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount() - toasts);
		// The error does not finish the screen: it keeps its title and its favourite button.
		assertFalse(product.isFinishing());
		assertEquals("产品详细", AppDriver.title(product));
		assertTrue(AppDriver.texts(product).toString(), product.findViewById(R.id.button_fav).isShown());
	}

	@Test
	public void favouritesOpenTheirProduct() throws Exception {
		Activity list = NewsTest.openMore("收藏夹");
		assertEquals("收藏夹", AppDriver.title(list));
		// A favourite row opens the product detail column with the favourite's content id, here
		// 102.
		AppDriver.tapRow(list, "铸钢闸阀 DN100");
		Intent detail = AppDriver.nextStarted(0);
		assertEquals(1002, AppDriver.column(detail).getInt("function"));
		assertEquals(102, AppDriver.column(detail).getLong("contentId"));
	}

	@Test
	public void theCartChangesAQuantityAndChecksOut() throws Exception {
		Activity cart = NewsTest.openMore("购物车");
		List<String> texts = AppDriver.texts(cart);
		// Two items at 528.0 make 1056.0; the other row's 10 items at 32.0 make 320.0, and 1056.0
		// + 320.0 = 1376.0.
		assertTrue(texts.toString(), texts.contains("2件，合计：1056.0元"));
		assertTrue(texts.toString(), texts.contains("购物车总价：1376.0元"));
		// no quantity is refused and the row stays; five is taken
		setQuantity(cart, "");
		assertTrue(AppDriver.texts(cart).toString(), AppDriver.texts(cart).contains("10件，合计：320.0元"));
		// With quantity 5 the row is 5 × 32.0 = 160.0 and the total becomes 1056.0 + 160.0 =
		// 1216.0.
		setQuantity(cart, "5");
		assertTrue(AppDriver.texts(cart).toString(), AppDriver.texts(cart).contains("5件，合计：160.0元"));
		assertTrue(AppDriver.texts(cart).toString(), AppDriver.texts(cart).contains("购物车总价：1216.0元"));
		AppDriver.find(cart, "去结算").performClick();
		AppDriver.idle(1000);
		// Checkout opens column 16, empties the cart records and stores an order whose amount is
		// in hundredths of the shown price: 2 × 52800 + 5 × 3200 = 121600, that is 1216.0.
		assertEquals(16, AppDriver.column(AppDriver.nextStarted(0)).getInt("function"));
		assertEquals(0, StubServer.items("usercart").size());
		List<JSONObject> orders = StubServer.items("userorder");
		JSONObject order = orders.get(orders.size() - 1);
		assertEquals(2 * 52800 + 5 * 3200, order.getLong("amount"));
	}

	/**
	 * Taps the named cart row, types into the alert dialog's edit view and confirms; an empty
	 * string takes the refusal path. The row is found by this product name, so that product must
	 * be in the cart.
	 */
	static void setQuantity(Activity cart, String typed) {
		AppDriver.tapRow(cart, "不锈钢卡压三通 DN25");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(typed);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(1000);
	}

	/**
	 * Builds the intent ColumnActivity reads, a "json_object" string extra: for id 101 it is
	 * {"function":1002,"contentId":101}.
	 */
	static Intent product(long id) {
		return new Intent(RuntimeEnvironment.getApplication(), ColumnActivity.class)
				.putExtra("json_object", "{\"function\":1002,\"contentId\":" + id + "}");
	}
}
