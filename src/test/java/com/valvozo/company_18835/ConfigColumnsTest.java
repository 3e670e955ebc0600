/*
 * Drives the app into columns opened from the more tab and checks what each screen shows or
 * starts. Every test logs in, opens a column by its title through more(), then reads view texts,
 * the web page's loaded URLs or the intents the screen starts. The colleague page is a WebView, so
 * its page callback and script calls are driven by hand.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Columns the factory maps that only a config column opens, from the "more" tab: 1601, 1428, 1405, 1004. */
@RunWith(RobolectricTestRunner.class)
public class ConfigColumnsTest {

	/**
	 * As a JUnit rule field it is created for each test instance, so every test gets its own
	 * Server.
	 */
	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	/**
	 * Logs in, opens the more tab's column with this title and pauses 1500 before returning, so
	 * the column has loaded before the caller reads it.
	 */
	static Activity more(String user, String password, String title) {
		Activity column = AppDriver.openMore(AppDriver.login(user, password), title);
		AppDriver.idle(1500);
		return column;
	}

	@Test
	public void theOrderDetailShowsItsLinesAndTotal() {
		Activity order = more("zhangwei", "123456", "订单详情");
		List<String> texts = AppDriver.texts(order);
		assertTrue(texts.toString(), texts.contains("不锈钢球阀 DN50"));
		assertTrue(texts.toString(), texts.contains("单价：528.0元"));
		assertTrue(texts.toString(), texts.contains("4件，共：394.0元"));
		assertTrue(texts.toString(), texts.contains("总金额：：1450.0元"));
	}

	@Test
	public void anotherUsersOrderShowsNothing() {
		Activity order = more("lina", "654321", "订单详情");
		// getCount() minus one equal to zero means the adapter holds exactly one entry, which the
		// test takes as no order lines for another user; the pay text still shows.
		assertEquals(0, ((ListView) order.findViewById(R.id.product_list_view)).getAdapter().getCount() - 1);
		assertTrue(AppDriver.texts(order).toString(), AppDriver.texts(order).contains("付款"));
	}

	@Test
	public void theCompanyInformationScreenOpens() {
		Activity info = more("zhangwei", "123456", "企业信息");
		assertEquals("企业信息", AppDriver.title(info));
		assertTrue(AppDriver.texts(info).contains("编辑"));
	}

	@Test
	public void theColleaguePageShowsThemAndCallsTextsMailsAndChatsWithThem() throws Exception {
		Activity page = more("zhangwei", "123456", "同事资料");
		WebView web = (WebView) page.findViewById(R.id.webView);
		assertEquals("file:///android_asset/login/userinfo.html", shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView runs no page, so the test calls the client's onPageFinished
		// itself; the client answers by loading a javascript: URL that sets the face image.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/login/userinfo.html");
		assertEquals("javascript:updateFace('http://images.example/userFaceImage.jsp?uid=10002')", shadowOf(web).getLastLoadedUrl());
		AppDriver.pageCalls(web, "userclient", "callPhone");
		// nextStarted is read after each script call, so each intent is checked against the call
		// that produced it.
		Intent call = AppDriver.nextStarted(0);
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:13900139002", call.getDataString());
		AppDriver.pageCalls(web, "userclient", "sendSMS");
		assertEquals("smsto:13900139002", AppDriver.nextStarted(0).getDataString());
		AppDriver.pageCalls(web, "userclient", "sendEmail");
		assertEquals("mailto:lina@valvozo.example", AppDriver.nextStarted(0).getDataString());
		// the column's id is 李娜's employee id: chatto opens the conversation with her
		AppDriver.pageCalls(web, "userclient", "startChat");
		// This passes 3000 rather than 0, allowing for the chat column to start later than the
		// phone intents.
		JSONObject chat = AppDriver.column(AppDriver.nextStarted(3000));
		assertEquals(1403, chat.getInt("function"));
		assertEquals("李娜", chat.getString("title"));
	}

	@Test
	public void oneCannotChatWithOneself() throws Exception {
		Activity page = more("lina", "654321", "同事资料");
		AppDriver.pageCalls((WebView) page.findViewById(R.id.webView), "userclient", "startChat");
		// Opened by the user it describes, the page refuses startChat and shows this toast
		// instead.
		assertEquals("错误操作,无法给自己发消息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePriceDetailShowsTheProduct() {
		Activity detail = more("zhangwei", "123456", "产品报价");
		List<String> texts = AppDriver.texts(detail);
		assertEquals("产品报价详细", AppDriver.title(detail));
		assertTrue(texts.toString(), texts.contains("商品名称：不锈钢球阀 DN50"));
		assertTrue(texts.toString(), texts.contains("优惠价：528.0"));
		assertTrue(texts.toString(), texts.contains("市场价：680.0"));
		assertTrue(texts.toString(), texts.contains("编号：VZ-Q41F-50\n型号：Q41F-16P"));
	}
}
