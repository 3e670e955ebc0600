/*
 * Follows the app from launch to the main screen. It covers the splash starting the message
 * service and routing after three seconds to login, or, once a user has logged in, to the user
 * guide or the main screen. It also covers the login form's checks and the organisation picker. On
 * the main screen it checks the tabs, the slide menu, the "more" entries and the crash-report
 * upload. Tests move the clock with AppDriver.pass and read the next started intent to see where
 * control went.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.view.SlideMenuView;
import com.valvozo.stubserver.StubServer;
import com.valvozo.widget.view.ListRoundButton;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start: splash, user guide, login, choosing the organisation, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	@Test
	public void splashStartsTheServiceAndRoutesToLogin() throws Exception {
		AppDriver.launch();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The service is started at once by its action name while no activity has started; only
		// after three seconds does the login column, function 20, follow.
		assertEquals("com.valvozo.company_18835.CompanyMessageService", service.getAction());
		assertEquals(null, AppDriver.nextStarted(0));
		AppDriver.pass(Duration.ofSeconds(3));
		Intent login = AppDriver.nextStarted(0);
		assertEquals(ColumnActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(20, AppDriver.column(login).getInt("function"));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		AppDriver.launch();
		AppDriver.pass(Duration.ofSeconds(3));
		Activity login = AppDriver.start(AppDriver.nextStarted(0));
		// The empty-field checks run locally: their toasts are read without idling, and each click
		// names the first field still missing.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入正确的用户名", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.txt_username)).setText("zhangwei");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.txt_password)).setText("654321");
		login.findViewById(R.id.btn_login).performClick();
		AppDriver.idle(1000);
		// A wrong password reaches the server; its refusal becomes a toast starting with "登陆失败："
		// and no screen is started.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登陆失败："));
		assertEquals(null, AppDriver.nextStarted(0));
	}

	@Test
	public void loginOpensTheMainScreenWithItsTabsAndMenu() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		assertEquals(ValvozoCompanyMainActivity.class, main.getClass());
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Five tabs in this order, each label read from the tab view's tab_label text.
		assertEquals(5, tabs.getTabWidget().getTabCount());
		String[] labels = { "动态", "通讯录", "消息", "文件", "更多" };
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], ((TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_label)).getText().toString());
		}
		// the slide menu's header comes from the server's userinfo
		assertEquals("张伟", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("总经理", ((TextView) main.findViewById(R.id.tv_position)).getText().toString());
		SlideMenuView slide = (SlideMenuView) main.findViewById(R.id.slide_menu);
		assertTrue(slide.isMainScreenShowing());
		View face = null;
		for (View v : AppDriver.views(main, com.valvozo.widget.image.CircularImage.class)) {
			// Several CircularImage views can exist; only the shown one with id imgLeft is the
			// face that toggles the menu. If none matches, face stays null and the click throws.
			if (v.isShown() && v.getId() == R.id.imgLeft) {
				face = v;
			}
		}
		face.performClick();
		// One second of clock time lets the menu slide finish before its state is read; the first
		// click opens the menu, the second closes it.
		AppDriver.pass(Duration.ofSeconds(1));
		assertFalse(slide.isMainScreenShowing());
		face.performClick();
		AppDriver.pass(Duration.ofSeconds(1));
		assertTrue(slide.isMainScreenShowing());
		// the "more" tab lists the other columns, each opening its own
		tabs.setCurrentTab(4);
		AppDriver.idle(100);
		List<View> entries = AppDriver.views(main, ListRoundButton.Button_ImageText.class);
		assertEquals(35, entries.size());
		for (View entry : entries) {
			// the icon is drawn 20 px from the left, centred; the button's own background left of it
			Bitmap drawn = Bitmap.createBitmap(entry.getWidth(), entry.getHeight(), Bitmap.Config.ARGB_8888);
			entry.draw(new Canvas(drawn));
			int h = entry.getHeight() / 2;
			// x = 44 falls on the icon and x = 8 on the background left of it, so the two pixels
			// differ when the icon was drawn.
			assertTrue(((Button) entry).getText().toString(), drawn.getPixel(44, h) != drawn.getPixel(8, h));
		}
		View news = AppDriver.find(main, "新闻");
		news.performClick();
		Intent column = AppDriver.nextStarted(0);
		assertEquals(ColumnActivity.class.getName(), column.getComponent().getClassName());
		// The "新闻" entry opens ColumnActivity with function 101; optInt would give 0 instead of
		// throwing if the key were absent.
		assertEquals(101, AppDriver.column(column).optInt("function"));
	}

	@Test
	public void theMainScreenSendsStoredCrashReports() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash");
		dir.mkdirs();
		// The crash log is written under files/crash before login, so the main screen finds it
		// when it starts.
		FileOutputStream out = new FileOutputStream(new File(dir, "crash-1.log"));
		out.write("java.lang.IllegalStateException: boom".getBytes("UTF-8"));
		out.close();
		AppDriver.login("zhangwei", "123456");
		AppDriver.idle(500);
		assertEquals(1, StubServer.crashReports().size());
		// The report reaches the server once and the file is removed, leaving the directory empty.
		assertEquals(0, dir.list().length);
	}

	@Test
	public void theGuideShowsOnceAfterLoginThenTheMainScreen() {
		AppDriver.login("zhangwei", "123456");
		// A launch after login goes to the guide instead of login; a later one, after the guide
		// was skipped, goes straight to the main screen, so the guide is shown once.
		AppDriver.launch();
		AppDriver.pass(Duration.ofSeconds(3));
		Intent guide = AppDriver.nextStarted(0);
		assertEquals(StartPictureActivity.class.getName(), guide.getComponent().getClassName());
		Activity pictures = AppDriver.start(guide);
		assertEquals(2, ((android.support.v4.view.ViewPager) pictures.findViewById(R.id.view_pager)).getAdapter().getCount());
		for (int n = 1; n <= 2; n++) {
			// Each page's picture is looked up by resource name, userguide_1 and userguide_2.
			assertTrue(AppDriver.pictures(pictures).contains(pictures.getResources().getIdentifier("userguide_" + n, "drawable", pictures.getPackageName())));
		}
		// the skip button, whose picture carries the word
		AppDriver.views(pictures, android.widget.Button.class).get(0).performClick();
		assertEquals(ValvozoCompanyMainActivity.class.getName(), AppDriver.nextStarted(0).getComponent().getClassName());
		AppDriver.launch();
		AppDriver.pass(Duration.ofSeconds(3));
		assertEquals(ValvozoCompanyMainActivity.class.getName(), AppDriver.nextStarted(0).getComponent().getClassName());
	}

	@Test
	public void theLoginScreenChoosesTheOrganisation() throws Exception {
		AppDriver.login("zhangwei", "123456");
		// The login column is opened directly, with category 0 and login_for_action false, and its
		// organisation row is visible.
		Activity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ColumnActivity.class)
				.putExtra("json_object", "{\"function\":20,\"category\":0,\"login_for_action\":false}"));
		View company = login.findViewById(R.id.rl_company);
		assertEquals(View.VISIBLE, company.getVisibility());
		company.performClick();
		Intent started = AppDriver.nextStarted(0);
		assertEquals(1423, AppDriver.column(started).getInt("function"));
		Activity picker = AppDriver.start(started);
		((EditText) picker.findViewById(R.id.et_companyname)).setText("heng");
		// Typing "heng" narrows the organisation list, once idle has run, to a single match.
		AppDriver.idle(1000);
		ListView list = (ListView) picker.findViewById(R.id.lv_selectcompany);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		// Choosing an entry finishes the picker; returnResult delivers its result to the login
		// screen, which shows the chosen name.
		assertTrue(picker.isFinishing());
		AppDriver.returnResult(picker, login, started);
		assertEquals("恒信贸易有限公司", ((TextView) login.findViewById(R.id.tv_selectcompany)).getText().toString());
	}
}
