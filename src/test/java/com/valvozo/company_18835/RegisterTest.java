/*
 * Covers registering by mobile through the code check (1418) and the password screen (1419), and
 * changing one's mobile from the profile, against the server the rule provides. registerScreen()
 * reaches the code check the way a new user does, from launch through the login screen.
 * loginAgain() opens a fresh login screen to prove the server kept the new account or mobile.
 * Codes are read with AppDriver.sms for the mobile they were sent to, so each test asks for a code
 * before typing it.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ColumnActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Registering a user by mobile and changing one's mobile (f1418, f1419). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	/** Logs in on the login screen (function 20) as after leaving the app; returns what it starts. */
	static Intent loginAgain(String user, String password) {
		// Builds the login column directly from its JSON instead of launching the app, then
		// returns whatever it starts within five seconds, or null if nothing starts.
		Activity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ColumnActivity.class)
				.putExtra("json_object", "{\"function\":20,\"category\":0,\"login_for_action\":false}"));
		AppDriver.type(login, R.id.txt_username, user);
		AppDriver.type(login, R.id.txt_password, password);
		login.findViewById(R.id.btn_login).performClick();
		return AppDriver.nextStarted(5000);
	}

	/** The login screen's "注册新用户" opens the mobile check (f1418). */
	static Activity registerScreen() throws Exception {
		AppDriver.launch();
		// Three seconds of time pass after launch before the login screen is expected to have been
		// started.
		AppDriver.pass(Duration.ofSeconds(3));
		Activity login = AppDriver.start(AppDriver.nextStarted(1000));
		login.findViewById(R.id.btn_register).performClick();
		Intent i = AppDriver.nextStarted(0);
		assertEquals(1418, AppDriver.column(i).getInt("function"));
		return AppDriver.start(i);
	}

	@Test
	public void aNewUserRegistersByMobileAndLogsInAgain() throws Exception {
		Activity mobile = registerScreen();
		AppDriver.type(mobile, R.id.et_username, "赵敏");
		AppDriver.type(mobile, R.id.et_mobile, "13600136006");
		mobile.findViewById(R.id.btn_getcode).performClick();
		AppDriver.idle(1300);
		// Asking for a code starts a countdown; after 1.3 seconds its label reads 59 seconds.
		assertEquals("59秒后重新获取", ((TextView) mobile.findViewById(R.id.btn_getcode)).getText().toString());
		// Uses the code the server sent to this mobile, so this step must follow the code request.
		AppDriver.type(mobile, R.id.et_confirmcode, AppDriver.sms("13600136006"));
		AppDriver.find(mobile, "下一步").performClick();
		Intent next = AppDriver.nextStarted(3000);
		assertEquals(1419, AppDriver.column(next).getInt("function"));
		Activity password = AppDriver.start(next);
		AppDriver.type(password, R.id.et_password_1, "zm2024");
		AppDriver.type(password, R.id.et_password_2, "zm2024");
		password.findViewById(R.id.btn_next).performClick();
		// Finishing the password screen logs the new user in at once, with the nickname typed on
		// the first screen.
		assertEquals(ValvozoCompanyMainActivity.class.getName(), AppDriver.nextStarted(3000).getComponent().getClassName());
		assertEquals("赵敏", AppDriver.loginInfo().getString("nickname"));
		// the server kept the user: the mobile and the new password log in again
		assertEquals(ValvozoCompanyMainActivity.class.getName(), loginAgain("13600136006", "zm2024").getComponent().getClassName());
	}

	@Test
	public void aBadMobileOrAWrongCodeShowsItsMessage() throws Exception {
		Activity mobile = registerScreen();
		AppDriver.type(mobile, R.id.et_username, "赵敏");
		// Ten digits are refused on the spot with a toast; no request or wait is needed.
		AppDriver.type(mobile, R.id.et_mobile, "1360013600");
		mobile.findViewById(R.id.btn_getcode).performClick();
		assertEquals("手机号码不正确。", ShadowToast.getTextOfLatestToast());
		// a registered mobile gets no code
		AppDriver.type(mobile, R.id.et_mobile, "13800138001");
		mobile.findViewById(R.id.btn_getcode).performClick();
		AppDriver.idle(1500);
		assertEquals("该手机号码已注册，请直接登录", ShadowToast.getTextOfLatestToast());
		// The button keeps its first label, so no countdown starts for a refused mobile.
		assertEquals("获取验证码", ((TextView) mobile.findViewById(R.id.btn_getcode)).getText().toString());
		AppDriver.type(mobile, R.id.et_mobile, "13600136006");
		mobile.findViewById(R.id.btn_getcode).performClick();
		AppDriver.idle(500);
		String code = AppDriver.sms("13600136006");
		// Types whichever of two fixed codes differs from the one sent, so the entry is always
		// wrong.
		AppDriver.type(mobile, R.id.et_confirmcode, code.equals("000000") ? "111111" : "000000");
		AppDriver.find(mobile, "下一步").performClick();
		AppDriver.idle(1000);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// After the wrong code no screen is started.
		assertEquals(null, AppDriver.nextStarted(0));
	}

	@Test
	public void theProfileChangesMyMobile() throws Exception {
		AppDriver.login("zhangwei", "123456");
		// as the profile's mobile row (CV_EditUserInfoView) opens it, for result
		Activity mobile = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ColumnActivity.class)
				.putExtra("json_object", "{\"function\":1418,\"edituserinfo\":true}"));
		// With edituserinfo set, the 1418 screen changes the mobile and titles itself so.
		assertEquals("修改手机号码", AppDriver.title(mobile));
		// a colleague's mobile gets no code, and says why
		AppDriver.type(mobile, R.id.et_mobile, "13900139002");
		mobile.findViewById(R.id.btn_getcode).performClick();
		AppDriver.idle(1500);
		assertEquals("该手机号码已被使用", ShadowToast.getTextOfLatestToast());
		assertEquals("获取验证码", ((TextView) mobile.findViewById(R.id.btn_getcode)).getText().toString());
		// In this mode the username field takes the current password: the wrong one gives a
		// password error and the seeded one lets the change finish.
		AppDriver.type(mobile, R.id.et_username, "654321");
		AppDriver.type(mobile, R.id.et_mobile, "13511135111");
		mobile.findViewById(R.id.btn_getcode).performClick();
		AppDriver.idle(500);
		AppDriver.type(mobile, R.id.et_confirmcode, AppDriver.sms("13511135111"));
		AppDriver.find(mobile, "完成").performClick();
		AppDriver.idle(1500);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		AppDriver.type(mobile, R.id.et_username, "123456");
		AppDriver.find(mobile, "完成").performClick();
		AppDriver.idle(1500);
		assertTrue(mobile.isFinishing());
		// The screen returns result code 6, and its JSON carries the new mobile in propertyvalue1.
		assertEquals(6, org.robolectric.Shadows.shadowOf(mobile).getResultCode());
		assertEquals("13511135111", new JSONObject(org.robolectric.Shadows.shadowOf(mobile).getResultIntent()
				.getStringExtra("json_object")).getString("propertyvalue1"));
		// the new mobile logs in
		assertEquals(ValvozoCompanyMainActivity.class.getName(), loginAgain("13511135111", "123456").getComponent().getClassName());
	}
}
