/*
 * Tests switching, joining, registering and appealing a company. picker opens the more tab's
 * organisation column after a login. nameEntered continues from it to the new-company name page
 * and presses next, leaving the next screen's intent for the caller. Outcomes come from the
 * started activity's class, the column JSON of started intents, toasts, and the saved login info,
 * whose companyId and companyName change on each switch or registration.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.valvozo.android.columnactivity.BDMapActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Choosing, joining and registering a company (f1423, f1426, f1416 → map → f1417, f1420). */
@RunWith(RobolectricTestRunner.class)
public class OrganisationTest {

	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	/**
	 * Gives the class name of the activity an intent targets, to tell the main activity or the map
	 * apart from column screens.
	 */
	static String started(Intent i) {
		return i.getComponent().getClassName();
	}

	/** The organisation picker in its full mode, from the "更多" tab's column. */
	static Activity picker(String user, String password) throws Exception {
		Activity picker = AppDriver.openMore(AppDriver.login(user, password), "切换组织");
		AppDriver.idle(800);
		return picker;
	}

	/** The new company's name page: the name typed and 下一步 pressed. */
	static Activity nameEntered(String user, String password, String company) throws Exception {
		// The add-company click only records an intent; the name page is started by hand because
		// Robolectric starts no activity by itself.
		picker(user, password).findViewById(R.id.tv_addcompany).performClick();
		Activity name = AppDriver.start(AppDriver.nextStarted(0));
		AppDriver.type(name, R.id.et_companyname, company);
		// The check of the typed name runs after this click, so callers wait through nextStarted
		// or idle for its outcome.
		AppDriver.find(name, "下一步").performClick();
		return name;
	}

	/**
	 * Sends a down and an up at the same point and time with no move in between, so the view gets
	 * a tap rather than a drag.
	 */
	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void aColleagueSwitchesToAnotherOfHisCompanies() throws Exception {
		Activity picker = picker("zhangwei", "123456");
		ListView list = (ListView) picker.findViewById(R.id.lv_selectcompany);
		// The user belongs to two companies; row 1 is the other one, company 20001.
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		// Switching starts the main activity again and rewrites the saved login info.
		assertEquals(ValvozoCompanyMainActivity.class.getName(), started(AppDriver.nextStarted(3000)));
		assertEquals(20001, AppDriver.loginInfo().getLong("companyId"));
		assertEquals("恒信贸易有限公司", AppDriver.loginInfo().getString("companyName"));
	}

	@Test
	public void aNewCompanyIsRegisteredWithItsPlaceOnTheMap() throws Exception {
		Activity name = nameEntered("wangfang", "abc123", "星河设计工作室");
		assertEquals("企业入驻", AppDriver.title(name));
		// A free name leads on to the map activity.
		Intent i = AppDriver.nextStarted(3000);
		assertEquals(BDMapActivity.class.getName(), started(i));
		Activity map = AppDriver.start(i);
		AppDriver.idle(300);
		// the map is centred where the device is; a tap left of and below the centre is nearest
		// the setting's 郭守敬路 place, whose address reverse geocoding gives
		MapView view = (MapView) map.findViewById(R.id.id_bmapView);
		// The offsets are in pixels from the view's centre. The idle before this matters, because
		// getWidth and getHeight are only non-zero once the map has been laid out.
		tap(view, view.getWidth() / 2 - 80, view.getHeight() / 2 + 60);
		AppDriver.idle(300);
		assertEquals("上海市浦东新区郭守敬路498号", ((EditText) map.findViewById(R.id.et_addr)).getText().toString());
		AppDriver.find(map, "下一步").performClick();
		i = AppDriver.nextStarted(0);
		JSONObject place = AppDriver.column(i);
		assertEquals(1417, place.getInt("function"));
		assertEquals(31.2072, place.getDouble("latitude"), 0.0001);
		assertEquals(121.5988, place.getDouble("longitude"), 0.0001);
		// and as GPS (WGS-84): there Baidu's map lies about 0.004° north and 0.011° east of it
		assertEquals(31.2035, place.getDouble("gps_latitude"), 0.0005);
		assertEquals(121.5877, place.getDouble("gps_longitude"), 0.0005);
		Activity confirm = AppDriver.start(i);
		assertEquals("星河设计工作室", ((TextView) confirm.findViewById(R.id.tv_companyname)).getText().toString());
		AppDriver.type(confirm, R.id.et_companyverify, "xh6688");
		confirm.findViewById(R.id.btn_next).performClick();
		// Entering the company's verify code registers it and starts the main activity, with the
		// user saved as role 1 of the new company.
		assertEquals(ValvozoCompanyMainActivity.class.getName(), started(AppDriver.nextStarted(3000)));
		assertEquals("星河设计工作室", AppDriver.loginInfo().getString("companyName"));
		assertEquals(1, AppDriver.loginInfo().getInt("role"));
	}

	@Test
	public void aNewCompanyIsPlacedWhereTheDeviceIsWithoutATapOnTheMap() throws Exception {
		nameEntered("wangfang", "abc123", "星河设计工作室");
		Activity map = AppDriver.start(AppDriver.nextStarted(3000));
		AppDriver.idle(300);
		// the fix (without an address) puts the company where the device is: the setting's 张江大厦
		AppDriver.find(map, "下一步").performClick();
		JSONObject place = AppDriver.column(AppDriver.nextStarted(0));
		assertEquals(1417, place.getInt("function"));
		assertEquals(31.2085, place.getDouble("latitude"), 0.0001);
		assertEquals(121.6005, place.getDouble("longitude"), 0.0001);
		assertEquals(31.2043, place.getDouble("gps_latitude"), 0.0005);
	}

	@Test
	public void aTakenNameOffersTheAppeal() throws Exception {
		// A name that already exists brings up a dialog whose appeal button opens column 1420.
		nameEntered("zhangwei", "123456", "恒信贸易有限公司");
		AppDriver.idle(1000);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.shensu).performClick();
		Intent i = AppDriver.nextStarted(0);
		assertEquals(1420, AppDriver.column(i).getInt("function"));
		Activity appeal = AppDriver.start(i);
		assertEquals("恒信贸易有限公司", ((TextView) appeal.findViewById(R.id.tv_companyname)).getText().toString());
		// The appeal form is checked in order: the name first, then at least one of phone or
		// et_qq. Only the third click, with both filled, sends the request.
		appeal.findViewById(R.id.btn_ok).performClick();
		assertEquals("姓名不能为空。", ShadowToast.getTextOfLatestToast());
		AppDriver.type(appeal, R.id.et_username, "张伟");
		appeal.findViewById(R.id.btn_ok).performClick();
		assertEquals("联系方式和QQ至少要填写一个，以便我们联系您。", ShadowToast.getTextOfLatestToast());
		AppDriver.type(appeal, R.id.et_qq, "10001");
		AppDriver.type(appeal, R.id.et_reason, "我们先用此名");
		appeal.findViewById(R.id.btn_ok).performClick();
		AppDriver.idle(1000);
		assertEquals("申诉已提交，我们会尽快与您联系", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aColleagueJoinsByTheCompanysVerifyCode() throws Exception {
		Activity picker = picker("wangfang", "abc123");
		// Typing in the picker's name field searches companies; only one matches the typed text.
		AppDriver.type(picker, R.id.et_companyname, "heng");
		AppDriver.idle(800);
		ListView list = (ListView) picker.findViewById(R.id.lv_selectcompany);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		// not a member yet: still in her company, the code of the chosen one is asked for
		Activity main = AppDriver.start(AppDriver.nextStarted(3000));
		// Choosing a company the user does not belong to keeps the login on the current company
		// 18835.
		assertEquals(18835, AppDriver.loginInfo().getLong("companyId"));
		Activity verify = AppDriver.openMore(main, "企业验证");
		// A wrong code gives a toast and the screen stays. The right code switches the login to
		// company 20001 and starts the main activity.
		AppDriver.type(verify, R.id.et_verify, "hx0000");
		verify.findViewById(R.id.btn_next).performClick();
		AppDriver.idle(1000);
		assertEquals("企业验证码错误", ShadowToast.getTextOfLatestToast());
		AppDriver.type(verify, R.id.et_verify, "hx2001");
		verify.findViewById(R.id.btn_next).performClick();
		assertEquals(ValvozoCompanyMainActivity.class.getName(), started(AppDriver.nextStarted(3000)));
		assertEquals(20001, AppDriver.loginInfo().getLong("companyId"));
	}
}
