/*
 * Hosts each screen with a column JSON built by column(), after a login. Web-page screens are
 * driven by calling their JavaScript bridge objects through AppDriver.pageCalls and by firing
 * onPageFinished by hand. Native screens are driven by clicks and typing. Outcomes are read from
 * started intents, dialogs, toasts, the activity's result and finishing state, and the saved login
 * info. faceStatus asks the images host over HTTP whether a user's face exists.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvozo.android.columnview.CV_CompanyMap;
import com.valvozo.android.columnview.CV_CreateChatGroupView;
import com.valvozo.android.columnview.CV_FunctionItemList;
import com.valvozo.android.columnview.CV_OrderList;
import com.valvozo.android.columnview.CV_UserCenter;
import com.valvozo.android.columnview.CV_UserCenterView;
import com.valvozo.android.columnview.CV_UserLogin;
import com.valvozo.android.view.CompanyHomepage;
import com.valvozo.util.ValvozoCompanyBase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The older screens, which no code opens (ColumnViewFactory maps no id to them): each is hosted as
 * ColumnActivity hosts a column (AppDriver.host) after the app has started and a user logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	/**
	 * Builds the minimal column description a hosted screen reads: a function number and category
	 * 0. Tests add or override keys with put, which returns the same object, so the calls chain.
	 */
	static JSONObject column(int function) throws Exception {
		return new JSONObject().put("function", function).put("category", 0);
	}

	@Test
	public void theOlderLoginPageLogsInOrOpensTheRegistration() throws Exception {
		AppDriver.login("zhangwei", "123456");
		// Function 20 is the login column; the screen loads a bundled HTML page into its WebView.
		Activity login = AppDriver.host(CV_UserLogin.class, column(20));
		WebView web = (WebView) login.findViewById(R.id.webView);
		assertEquals("file:///android_asset/login/login.html", shadowOf(web).getLastLoadedUrl());
		// pageCalls invokes a method on the object the page knows as userloginclient, as the
		// page's script would. register starts column 21.
		AppDriver.pageCalls(web, "userloginclient", "register");
		assertEquals(21, AppDriver.column(AppDriver.nextStarted(0)).getInt("function"));
		// A wrong password produces an alert dialog once the login request returns, not a toast.
		AppDriver.pageCalls(web, "userloginclient", "login", "lina", "wrong");
		AppDriver.idle(1000);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录失败", shadowOf(failed).getMessage().toString());
		AppDriver.pageCalls(web, "userloginclient", "login", "lina", "654321");
		AppDriver.idle(1000);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// Success sets result code 1 and finishes the screen. The saved login now belongs to the
		// user who just logged in (10002), replacing the earlier login.
		assertEquals(1, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
		assertEquals(10002, AppDriver.loginInfo().getLong("userid"));
	}

	@Test
	public void theOlderUserCentreShowsTheUserAndLogsInAgainAfterLoggingOut() throws Exception {
		AppDriver.login("zhangwei", "123456");
		// The native user centre, hosted as function 5, shows the logged-in user's profile.
		Activity centre = AppDriver.host(CV_UserCenter.class, column(5));
		AppDriver.idle(1000);
		List<String> texts = AppDriver.texts(centre);
		assertTrue(texts.toString(), texts.contains("姓名：张伟"));
		assertTrue(texts.toString(), texts.contains("手机：13800138001"));
		centre.findViewById(R.id.btn_order).performClick();
		assertEquals(16, AppDriver.column(AppDriver.nextStarted(0)).getInt("function"));
		centre.findViewById(R.id.btn_favorite).performClick();
		assertEquals(7, AppDriver.column(AppDriver.nextStarted(0)).getInt("function"));
		// Logging out turns the same screen into its login form. In that form btn_register submits
		// the credentials.
		centre.findViewById(R.id.btn_logout).performClick();
		assertEquals("登录", AppDriver.title(centre));
		AppDriver.type(centre, R.id.txt_username, "zhangwei");
		AppDriver.type(centre, R.id.txt_password, "000000");
		centre.findViewById(R.id.btn_register).performClick();
		AppDriver.idle(1000);
		// A wrong password is reported as text inside the screen rather than as a toast.
		assertTrue(AppDriver.texts(centre).contains("登录失败：用户名/密码错误。"));
		AppDriver.type(centre, R.id.txt_password, "123456");
		centre.findViewById(R.id.btn_register).performClick();
		AppDriver.idle(1500);
		assertTrue(AppDriver.texts(centre).contains("姓名：张伟"));
	}

	/** Fills the older centre's registration form and sends it. */
	static void register(Activity centre, String name, String password, String again) {
		// Logs out first so the screen shows its login form, then switches it to registration. The
		// title check confirms the switch happened before typing.
		centre.findViewById(R.id.btn_logout).performClick();
		centre.findViewById(R.id.btn_switch_action).performClick();
		assertEquals("新用户注册", AppDriver.title(centre));
		AppDriver.type(centre, R.id.txt_username, name);
		AppDriver.type(centre, R.id.txt_password, password);
		AppDriver.type(centre, R.id.txt_password_again, again);
		centre.findViewById(R.id.btn_register).performClick();
		AppDriver.idle(1500);
	}

	@Test
	public void theOlderUserCentreRegistersANewUser() throws Exception {
		AppDriver.login("zhangwei", "123456");
		Activity centre = AppDriver.host(CV_UserCenter.class, column(5));
		AppDriver.idle(1000);
		// Mismatched passwords are refused with a toast.
		register(centre, "zhaolei", "abc123", "abc124");
		assertEquals("用户密码两次输入不一样", ShadowToast.getTextOfLatestToast());
		register(centre, "zhaolei", "abc123", "abc123");
		// A successful registration logs the new user in.
		assertEquals("zhaolei", AppDriver.loginInfo().getString("username"));
		// the name is taken now
		register(centre, "zhaolei", "abc123", "abc123");
		assertTrue(AppDriver.texts(centre).contains("该用户名已被注册"));
	}

	@Test
	public void theOlderHtmlUserCentreShowsTheUserAndOpensThePortalPages() throws Exception {
		AppDriver.login("zhangwei", "123456");
		Activity centre = AppDriver.host(CV_UserCenterView.class, column(5));
		WebView web = (WebView) centre.findViewById(R.id.webView);
		// The HTML user centre loads a bundled page. The test fires onPageFinished itself because
		// the shadow WebView does not run the page.
		assertEquals("file:///android_asset/login/usercenter.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/login/usercenter.html");
		AppDriver.idle(1000);
		// After the page finishes, the screen pushes the face address of user 10001 into the page
		// as a javascript: URL. The slashes are escaped as JSON output escapes them.
		assertEquals("javascript:updateFace(\"http:\\/\\/images.example\\/userFaceImage.jsp?uid=10001\")", shadowOf(web).getLastLoadedUrl());
		AppDriver.pageCalls(web, "userclient", "updateUserInfo");
		// updateUserInfo opens web column 8 on the portal's edit page for company 18835.
		JSONObject page = AppDriver.column(AppDriver.nextStarted(0));
		assertEquals(8, page.getInt("function"));
		assertEquals("http://portal.example/phone/edituserinfo.jsp?cid=18835", page.getString("action"));
		// a new face from the gallery is uploaded and served at the face's address
		assertEquals(404, faceStatus(10001));
		AppDriver.pageCalls(web, "userclient", "setAvatar");
		// setAvatar offers a choice dialog; item 1 leads to a gallery pick intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = AppDriver.nextStarted(0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Hands the picked file back as if the gallery returned it. After 2 s the screen has
		// uploaded it and pushed the face address into the page again.
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PublishTest.picture())));
		AppDriver.idle(2000);
		assertEquals("javascript:updateFace(\"http:\\/\\/images.example\\/userFaceImage.jsp?uid=10001\")", shadowOf(web).getLastLoadedUrl());
		// The face is now served with 200, so the upload reached the server.
		assertEquals(200, faceStatus(10001));
	}

	/**
	 * Returns the HTTP status the images host gives for the face of the given user id.
	 */
	static int faceStatus(long uid) throws Exception {
		return ((HttpURLConnection) new URL("http://images.example/userFaceImage.jsp?uid=" + uid).openConnection()).getResponseCode();
	}

	@Test
	public void theOlderGroupEditorShowsAGroupAndCreatesOne() throws Exception {
		AppDriver.login("zhangwei", "123456");
		// the group of the seed, which zhangwei owns
		Activity editor = AppDriver.host(CV_CreateChatGroupView.class, column(1406).put("category", 2));
		WebView web = (WebView) editor.findViewById(R.id.webView);
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/login/creategroup.html");
		AppDriver.idle(1000);
		// Member 10002 reaches the page through a javascript: call after the group loads.
		assertEquals("javascript:addNewMember(10002, 'lina', '李娜');", shadowOf(web).getLastLoadedUrl());
		// a new group
		Activity create = AppDriver.host(CV_CreateChatGroupView.class, column(1406));
		web = (WebView) create.findViewById(R.id.webView);
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/login/creategroup.html");
		// An empty name with one member is refused and the screen stays open. A name plus member
		// ids each followed by a dot creates the group and finishes the screen.
		AppDriver.pageCalls(web, "userclient", "createOrUpdateGroup", "", "10002.");
		AppDriver.idle(1000);
		assertFalse(create.isFinishing());
		AppDriver.pageCalls(web, "userclient", "createOrUpdateGroup", "项目组", "10002.10003.");
		AppDriver.idle(1000);
		assertTrue(create.isFinishing());
	}

	@Test
	public void thePendingOrdersOpenAnOrdersDetail() throws Exception {
		AppDriver.login("zhangwei", "123456");
		// Function 16 lists pending orders. Each row shows the total and the products joined by
		// semicolons.
		Activity orders = AppDriver.host(CV_OrderList.class, column(16));
		AppDriver.idle(1500);
		assertEquals("待付款订单", AppDriver.title(orders));
		List<String> texts = AppDriver.texts(orders);
		assertTrue(texts.toString(), texts.contains("总价：1450.0元"));
		assertTrue(texts.toString(), texts.contains("不锈钢球阀 DN50;黄铜截止阀 DN25"));
		// Tapping order 501 opens its detail as column 1601, with the order number carried in
		// category.
		AppDriver.tapRow(orders, "订单号：501");
		JSONObject detail = AppDriver.column(AppDriver.nextStarted(0));
		assertEquals(1601, detail.getInt("function"));
		assertEquals(501, detail.getLong("category"));
	}

	@Test
	public void theOlderCompanyMapIsAStaticPage() throws Exception {
		AppDriver.login("zhangwei", "123456");
		// Function 12 hosts a fixed page; only its title is checked.
		assertEquals("关于我们", AppDriver.title(AppDriver.host(CV_CompanyMap.class, column(12))));
	}

	@Test
	public void theOlderListReloadsWhenPulledDown() throws Exception {
		AppDriver.login("zhangwei", "123456");
		// Function 0 with a title key: the list shows the title given in the column.
		Activity list = AppDriver.host(CV_FunctionItemList.class, column(0).put("title", "旧列表"));
		AppDriver.idle(1000);
		assertEquals("旧列表", AppDriver.title(list));
		ListView view = (ListView) list.findViewById(R.id.product_list_view);
		assertTrue(AppDriver.texts(list).contains("下拉刷新"));
		// A pull is faked with raw touch events: a down near the top, a 290-pixel move down, then
		// an up. The header text changes at each step, from the pull hint to the release hint to
		// the refreshing text.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
		assertTrue(AppDriver.texts(list).contains("松开刷新"));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 300, 0));
		assertTrue(AppDriver.texts(list).contains("正在刷新…"));
		// the reload (item_category, then item_list with refresh=1) has come back
		AppDriver.idle(1500);
		// After the reload the header is back to its first text.
		assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("下拉刷新"));
	}

	@Test
	public void theOlderHomepageShowsTheMenuTheServerGave() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		// command 210 loads the banner, then the menu (nothing in the app issues it: done here)
		((ValvozoCompanyBase) main).doCommand(210, null, null);
		AppDriver.idle(1500);
		// A CompanyHomepage is built by hand with a null second argument. loadBanner and loadMenu
		// then fill it from what the server returned.
		CompanyHomepage home = new CompanyHomepage(main, null);
		home.loadBanner();
		home.loadMenu();
		List<View> entries = new ArrayList<View>();
		// collect gathers the TextViews under the homepage. Exactly two are found, the menu
		// entries in the server's order.
		AppDriver.collect(home, entries, TextView.class);
		assertEquals(2, entries.size());
		assertEquals("公司简介", ((TextView) entries.get(0)).getText().toString());
		assertEquals("产品中心", ((TextView) entries.get(1)).getText().toString());
	}
}
