/*
 * Covers the columns built on a WebView: the help page with its toolbar, downloads and page-to-app
 * calls, the about pages, the web registration and the city choice page. Tests read what the web
 * view last loaded through its Robolectric shadow. They call the web view client and download
 * listener by hand, as the browser would. They invoke the page's script interfaces with
 * AppDriver.pageCalls. Results show as started intents, stored login or city data, or a finished
 * activity.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.columnview.IColumnView;
import com.valvozo.android.data.DT_ValvozoDataUtil;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The web page column, the about pages, the web registration and the city choice. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	/**
	 * Each of these columns holds its page in the view with id webView.
	 */
	static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.webView);
	}

	@Test
	public void theHelpEntryOpensTheWebPageWithItsToolbarDownloadsAndChat() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		main.findViewById(R.id.slide_help).performClick();
		Activity page = AppDriver.start(AppDriver.nextStarted(0));
		assertEquals("使用帮助", AppDriver.title(page));
		WebView web = web(page);
		String ticket = new DT_ValvozoDataUtil(page).checkTicket();
		// A page on the help host gets the login ticket appended as client-ticket; the ticket
		// comes from the same store the app reads.
		assertEquals("http://help.example/help/help.html?client-ticket=" + ticket, shadowOf(web).getLastLoadedUrl());
		// the user followed a link: back, forward, reload, home
		shadowOf(web).pushEntryToHistory("http://help.example/help/help.html");
		shadowOf(web).pushEntryToHistory("http://help.example/help/chat.html");
		page.findViewById(R.id.btnPrevious).performClick();
		page.findViewById(R.id.btnNext).performClick();
		page.findViewById(R.id.btnRefresh).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		assertEquals(1, shadowOf(web).getReloadInvocations());
		page.findViewById(R.id.btnNavigator).performClick();
		// The home button loads the page's own address, without the ticket parameter.
		assertEquals("http://help.example/help/help.html", shadowOf(web).getLastLoadedUrl());
		// a download leaves the app for the system's viewer
		shadowOf(web).getDownloadListener().onDownloadStart("http://help.example/help/manual.pdf", "", "", "application/pdf", 1000);
		Intent download = AppDriver.nextStarted(0);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://help.example/help/manual.pdf", download.getDataString());
		assertNull(download.getComponent());
		// the page's chat link
		AppDriver.pageCalls(web, "zhisouclient", "valvozoFunction", "openChat_10002");
		JSONObject chat = AppDriver.column(AppDriver.nextStarted(0));
		assertEquals(1403, chat.getInt("function"));
		assertEquals(10002, chat.getLong("category"));
	}

	@Test
	public void aPageOnAnotherHostGetsNoLoginTicket() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity tmall = AppDriver.openMore(main, "天猫商品");
		// An address on another host is loaded as given, with no client-ticket parameter added.
		assertEquals("http://detail.tmall.com/item.htm?id=520001", shadowOf(web(tmall)).getLastLoadedUrl());
	}

	@Test
	public void theAboutPagesOpenFromTheMoreTab() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity about = AppDriver.openMore(main, "关于我们");
		assertEquals("关于我们", AppDriver.title(about));
		WebView web = web(about);
		// The about address carries the company id cid=18835; its content, fetched from the same
		// address, names the company.
		assertEquals("http://about.example/phone/aboutUs.jsp?cid=18835", shadowOf(web).getLastLoadedUrl());
		try (InputStream page = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("瓦尔沃佐科技有限公司"));
		}
		about.findViewById(R.id.btnRefresh).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// web links stay in the page, others go to the system
		WebViewClient client = shadowOf(web).getWebViewClient();
		// false keeps http links inside the web view; true for tel: means the app took it and
		// started an ACTION_VIEW intent with that URI.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://about.example/phone/contact.jsp"));
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:02150801001"));
		Intent dial = AppDriver.nextStarted(0);
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:02150801001", dial.getDataString());
		// Both of these entries also open a page titled "关于我们".
		assertEquals("关于我们", AppDriver.title(AppDriver.openMore(main, "关于软件")));
		assertEquals("关于我们", AppDriver.title(AppDriver.openMore(main, "关于应用")));
	}

	@Test
	public void theRegistrationPageStoresTheLoginInfoAndCloses() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity register = AppDriver.openMore(main, "网页注册");
		WebView web = web(register);
		String ticket = new DT_ValvozoDataUtil(register).checkTicket();
		// The registration address carries the ticket twice, as ticket and as client-ticket.
		assertEquals("https://portal.example/phone/test.jsp?cid=18835&ticket=" + ticket + "&client-ticket=" + ticket,
				shadowOf(web).getLastLoadedUrl());
		// finishRegister takes the ticket, the username and the user id as a string; the stored
		// login info holds the id as a number, and the page stays open until closeRegister.
		AppDriver.pageCalls(web, "userRegisterClient", "finishRegister", ticket, "zhaolei", "10004");
		JSONObject info = new DT_ValvozoDataUtil(register).getLoginInfo();
		assertEquals(10004, info.getLong("userid"));
		assertEquals("zhaolei", info.getString("username"));
		assertEquals(ticket, info.getString("ticket"));
		assertFalse(register.isFinishing());
		AppDriver.pageCalls(web, "userRegisterClient", "closeRegister");
		assertTrue(register.isFinishing());
	}

	@Test
	public void theCityPageListsTheStoredCitiesAndTheSwitchShowsTheChoice() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity city = AppDriver.openMore(main, "切换城市");
		WebView web = web(city);
		assertEquals("file:///android_asset/selectcity/city.html", shadowOf(web).getLastLoadedUrl());
		// the page has loaded: the cities the update check stored, by letter, the last one last
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/selectcity/city.html");
		// After loading, the page gets one addcity call per stored city with letter, name and
		// code; the last loaded URL is the last call, 深圳 under S.
		assertEquals("javascript:addcity('S','深圳',440300);", shadowOf(web).getLastLoadedUrl());
		AppDriver.pageCalls(web, "cityclient", "searchCity", "大兴");
		// A search answers through the same addcity call, here with '!' as the letter.
		assertEquals("javascript:addcity('!','大兴安岭地区',232700);", shadowOf(web).getLastLoadedUrl());
		AppDriver.pageCalls(web, "cityclient", "selectCityById", 232700L, "大兴安岭地区");
		assertTrue(city.isFinishing());
		// Selecting a city by id closes the page and stores that id as the current city.
		assertEquals(232700, new DT_ValvozoDataUtil(main).getCurrentCity());
		// with selectCity on, the first tab's left title button is the switch and shows the short name
		((ValvozoBaseActivity) main).getValvozoApp().put("selectCity", 1);
		AppDriver.comeBack(main);
		Button button = ((IColumnView) main.findViewById(1)).getTitleBar().left();
		// The button shows "大兴安岭" for the city stored as "大兴安岭地区", and a tap opens column 19.
		assertEquals("大兴安岭", button.getText().toString());
		button.performClick();
		assertEquals(19, AppDriver.column(AppDriver.nextStarted(0)).getInt("function"));
	}
}
