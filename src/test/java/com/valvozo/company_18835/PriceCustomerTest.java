/*
 * Opens the price list and customer columns through NewsTest.openMore and checks their first rows.
 * A first row is read as the text right after the list's pull-down header. A tapped row starts web
 * column 8, whose WebView loads that item's page with a client ticket appended. The customer test
 * also changes the sort order through a dialog's spinner list.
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The price list (107) and the customers (108), each row opening its web page. */
@RunWith(RobolectricTestRunner.class)
public class PriceCustomerTest {

	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	@Test
	public void aPriceOpensItsQuotePage() throws Exception {
		Activity list = NewsTest.openMore("价格表");
		List<String> texts = AppDriver.texts(list);
		// The first item is found by position: the text right after the header row's text.
		assertEquals("PTFE密封垫 DN50", texts.get(texts.indexOf("下拉刷新...") + 1));
		assertTrue(texts.toString(), texts.contains("报价: 8.5元/片"));
		AppDriver.tapRow(list, "电解铜 1#");
		Intent web = AppDriver.nextStarted(0);
		assertEquals(8, AppDriver.column(web).getInt("function"));
		Activity page = AppDriver.start(web);
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		// Only the address up to the ticket prefix is compared; what follows android_ is not
		// checked.
		assertTrue(url, url.startsWith("http://so.example/phone/productPrice.jsp?pid=302&client-ticket=android_"));
	}

	@Test
	public void customersSortByNameOrJoinTimeAndOpenTheirPage() throws Exception {
		Activity list = NewsTest.openMore("客户");
		List<String> texts = AppDriver.texts(list);
		// by name (pinyin): Chen, Sun, Zhao
		assertEquals("陈静", texts.get(texts.indexOf("下拉刷新...") + 1));
		AppDriver.find(list, "按姓名").performClick();
		// Row 1 of the sort dialog's list sorts by join time; the idle lets the reloaded list
		// return.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.spinner_list)).performItemClick(1);
		AppDriver.idle(1000);
		texts = AppDriver.texts(list);
		// the latest to join first
		assertEquals("孙伟", texts.get(texts.indexOf("下拉刷新...") + 1));
		AppDriver.tapRow(list, "赵强");
		Activity page = AppDriver.start(AppDriver.nextStarted(0));
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		// The customer page carries company 18835 and customer 401 before the ticket.
		assertTrue(url, url.startsWith("http://so.example/phone/customerCompanyInfo.jsp?cid=18835&ccid=401&client-ticket=android_"));
	}
}
