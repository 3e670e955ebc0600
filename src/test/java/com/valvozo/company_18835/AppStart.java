/*
 * Runs the app end to end as one Robolectric test. It starts the stub server, registers a
 * media-store provider and builds the splash activity. It then keeps asking for the next started
 * intent, starts each intent that names a component, and records every screen with show. The
 * counter runs from 2 while below 12, so the splash plus at most ten further screens are recorded.
 * The credentials from the system properties are typed into the first login screen that shows, and
 * then the user string is cleared so that later login screens are left alone.
 */
package com.valvozo.company_18835;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;

import com.valvozo.stubserver.StubServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): the host's part only. Starts the server replacement, launches the splash,
 * follows each activity the app starts, prints each screen and writes it to target/screens/.
 * Given -Dstart.user and -Dstart.password, it types them into the login screen and presses its button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Started before any activity is built, so it is already running when the splash is set
		// up.
		StubServer.start();
		// Registers the test's media-store provider under MediaStore's authority, so the app's
		// queries to that authority reach it.
		Robolectric.setupContentProvider(HostShadows.MediaStoreProvider.class, MediaStore.AUTHORITY);
		// Defaults to empty, which turns the login step off, because that step needs a non-empty
		// user.
		String user = System.getProperty("start.user", "");
		String password = System.getProperty("start.password", "");
		Activity a = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		show(a, 1);
		// Three seconds pass after the splash before the loop looks for the next started intent.
		AppDriver.pass(Duration.ofSeconds(3));
		for (int n = 2; n < 12; n++) {
			Intent i = AppDriver.nextStarted(5000);
			// A null from nextStarted ends the walk early, before all ten further screens are
			// reached.
			if (i == null) {
				break;
			}
			// An intent without a component cannot be started here, so it is only printed and its
			// screen number is skipped.
			if (i.getComponent() == null) {
				System.out.println("(the app asks the system for " + i + ")");
				continue;
			}
			a = AppDriver.start(i);
			AppDriver.idle(1500);
			show(a, n);
			EditText name = (EditText) a.findViewById(R.id.txt_username);
			if (name != null && name.isShown() && user.length() > 0) {
				System.out.println("typing the user name and password, pressing 登录");
				name.setText(user);
				((EditText) a.findViewById(R.id.txt_password)).setText(password);
				a.findViewById(R.id.btn_login).performClick();
				AppDriver.idle(1500);
				// Cleared so that the login step runs at most once, even if a later screen shows
				// the same field.
				user = "";
			}
		}
	}

	/**
	 * Prints the activity class, title, visible texts and latest toast, then writes a picture
	 * named after the screen number and the class; for example, screen 1 goes to
	 * target/screens/1-SplashScreenActivity.png.
	 */
	static void show(Activity a, int n) throws Exception {
		// Read first, and null when no toast has been shown, in which case the toast line is left
		// out.
		String toast = ShadowToast.getTextOfLatestToast();
		System.out.println("== screen " + n + ": " + a.getClass().getSimpleName() + " \"" + AppDriver.title(a) + "\"");
		System.out.println("   texts: " + AppDriver.texts(a));
		if (toast != null) {
			System.out.println("   toast: " + toast);
		}
		File png = new File("target/screens/" + n + "-" + a.getClass().getSimpleName() + ".png");
		AppDriver.snapshot(a, png);
		System.out.println("   picture: " + png);
	}
}
