/*
 * Checks session behaviour after login: the update check on returning to the main screen, logging
 * out from the slide menu, and a session the server no longer knows. Each test logs in first, then
 * looks at dialogs, started intents and the stored login info. shown() finds a showing alert
 * dialog by its title, so a dialog that has been dismissed does not count.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.stubserver.Releases;
import com.valvozo.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check on the main screen, logging out, and a session the server no longer knows. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	/** The shown dialog with that title, or null. */
	static AlertDialog shown(String title) {
		// String.valueOf turns a missing title into "null", so a dialog without a title never
		// matches and returns no error.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(((ShadowAlertDialog) shadowOf(d)).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void theUpdateCheckStoresTheCitiesAndOffersOnlyANewerRelease() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		// Logging in stores the city list, and it holds four provinces.
		assertEquals(4, new DT_ValvozoDataUtil(main).getCityInfoList().getJSONArray("provincelist").length());
		assertNull(shown("版本更新"));
		// Publishing release 2 and then coming back to the main screen makes the check run again;
		// an update is offered only now, with the release note as its message.
		Releases.publish(2, "新增城市选择");
		AppDriver.comeBack(main);
		AppDriver.idle(500);
		AlertDialog update = shown("版本更新");
		assertEquals("新增城市选择", String.valueOf(shadowOf(update).getMessage()));
		// Accepting the update opens the install page for this company id through ACTION_VIEW.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent page = AppDriver.nextStarted(1000);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.vendor.example/companyupdate/installclient.jsp?cid=18835", page.getDataString());
	}

	@Test
	public void logoutCleansTheDataAndShowsTheLogin() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		main.findViewById(R.id.slide_logout).performClick();
		// Logging out asks for confirmation first.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出当前登录？", String.valueOf(shadowOf(confirm).getMessage()));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent login = AppDriver.nextStarted(3000);
		assertEquals(20, AppDriver.column(login).getInt("function"));
		// Logout finishes the main screen and clears the stored login info before the login screen
		// is shown.
		assertTrue(main.isFinishing());
		assertNull(new DT_ValvozoDataUtil(RuntimeEnvironment.getApplication()).getLoginInfo());
		assertNotNull(AppDriver.start(login).findViewById(R.id.btn_login));
	}

	@Test
	public void aSessionTheServerForgotReturnsToTheLogin() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		// the server restarts and forgets its sessions; the user comes back to the main screen,
		// whose slide menu asks for the user's info again
		StubServer.stop();
		StubServer.start();
		AppDriver.comeBack(main);
		Intent login = AppDriver.nextStarted(3000);
		assertEquals(20, AppDriver.column(login).getInt("function"));
		// When the server rejects the session, the app shows a toast, starts the login screen
		// (function 20), finishes the main screen and drops the stored login.
		assertEquals("登陆信息过期,请重新登陆。", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		assertNull(new DT_ValvozoDataUtil(RuntimeEnvironment.getApplication()).getLoginInfo());
	}
}
