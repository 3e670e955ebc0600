/*
 * Opens settings and feedback from the slide menu, then checks the switches, the share chooser,
 * the about page, the update check, the QR code page and the feedback form. fromSlideMenu() opens
 * the menu, taps an entry, checks the started function number and builds that screen. background()
 * reads which drawable a switch shows, and confirm() accepts the latest alert.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;


import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The slide menu's settings: switches, share, about, update check, QR code, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	/** Logs in, opens the slide menu and taps one of its entries; returns the screen it opens. */
	static Activity fromSlideMenu(String user, String password, int entry, int function) throws Exception {
		// Logs in, then delegates to the overload below.
		return fromSlideMenu(AppDriver.login(user, password), entry, function);
	}

	static Activity fromSlideMenu(Activity main, int entry, int function) throws Exception {
		// The second CircularImage in the main screen is the one tapped to open the slide menu;
		// one second then passes before the entry is tapped.
		AppDriver.views(main, com.valvozo.widget.image.CircularImage.class).get(1).performClick();
		AppDriver.pass(Duration.ofSeconds(1));
		main.findViewById(entry).performClick();
		Intent i = AppDriver.nextStarted(0);
		assertEquals(function, AppDriver.column(i).getInt("function"));
		return AppDriver.start(i);
	}

	static int background(View v) {
		// Gives the resource id the background was built from, so a switch's state is compared by
		// its drawable, set_on or set_off.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the button click posted before the caller checks toasts or
		// finishing.
		AppDriver.idle(0);
	}

	@Test
	public void settingsFlipTheSwitchesAndOpenShareAboutUpdateAndQrCode() throws Exception {
		Activity settings = fromSlideMenu("wangfang", "abc123", R.id.slide_setting, 1414);
		View push = settings.findViewById(R.id.img_pushmessage);
		// Push starts switched on, so the first click turns it off and the second turns it back
		// on; vibrate starts off and one click turns it on.
		push.performClick();
		assertEquals(R.drawable.set_off, background(push));
		push.performClick();
		assertEquals(R.drawable.set_on, background(push));
		View vibrate = settings.findViewById(R.id.img_vibrate);
		vibrate.performClick();
		assertEquals(R.drawable.set_on, background(vibrate));

		settings.findViewById(R.id.rl_share).performClick();
		Intent share = AppDriver.nextStarted(0);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The share chooser wraps the send intent, whose text carries the install link for this
		// company id.
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://share.example/companyupdate/installclient.jsp?cid=18835"));

		settings.findViewById(R.id.rl_aboutus).performClick();
		// the screen opens web links in the app's own web page column
		Intent about = AppDriver.nextStarted(0);
		// The about page opens as function 8, with the company id in its action URL.
		assertEquals(8, AppDriver.column(about).getInt("function"));
		assertTrue(AppDriver.column(about).getString("action").startsWith("http://plugin.example:8898/app/about.do?cid=18835"));

		settings.findViewById(R.id.rl_update).performClick();
		AppDriver.idle(1000);
		// With no newer release on the server, the check only shows a toast.
		assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.rl_qrcode).performClick();
		Intent qr = AppDriver.nextStarted(0);
		assertEquals(1424, AppDriver.column(qr).getInt("function"));
		Activity page = AppDriver.start(qr);
		assertEquals("二维码", AppDriver.title(page));
		// The QR code page is checked by its title and by the drawable it shows.
		assertTrue(AppDriver.pictures(page).contains(R.drawable.img_qr_code));
	}

	@Test
	public void feedbackIsRefusedEmptyAndSentWithText() throws Exception {
		Activity settings = fromSlideMenu("wangfang", "abc123", R.id.slide_setting, 1414);
		settings.findViewById(R.id.rl_feedback).performClick();
		Intent i = AppDriver.nextStarted(0);
		assertEquals(1415, AppDriver.column(i).getInt("function"));
		Activity feedback = AppDriver.start(i);
		feedback.findViewById(R.id.btn_upload).performClick();
		// Even an empty form is confirmed before it is refused, so confirm() must run before the
		// toast is read.
		confirm();
		assertEquals("提交内容不能为空。", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.et_content)).setText("希望增加夜间模式");
		feedback.findViewById(R.id.btn_upload).performClick();
		confirm();
		AppDriver.idle(1000);
		assertEquals("提交成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
		// Sending text shows the thank-you toast and closes the feedback screen.
		assertTrue(feedback.isFinishing());
	}
}
