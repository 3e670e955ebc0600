package com.valvozo.company_18835;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valvozo.android.view.TitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as its host does: starts the activities it asks for and lets its tasks run. */
public class AppDriver {

	/** Runs what is due on the main looper while the app's background tasks talk to the server. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's clock pass, as the splash's delay needs. */
	public static void pass(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/** The next activity the app asked to start, or null within the time given. */
	public static Intent nextStarted(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null || System.currentTimeMillis() > end) {
				return i;
			}
			idle(50);
		}
	}

	/** Starts the activity an intent names, through its whole start as the host does it. */
	public static Activity start(Intent i) {
		try {
			Class<? extends Activity> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches the app and logs in through its login screen, as a user; returns the main screen. */
	public static Activity login(String user, String password) {
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		pass(Duration.ofSeconds(3));
		Activity login = start(nextStarted(1000));
		((EditText) login.findViewById(R.id.txt_username)).setText(user);
		((EditText) login.findViewById(R.id.txt_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		Activity main = start(nextStarted(5000));
		idle(500);
		return main;
	}

	/** Taps a view that opens another screen, and starts that screen as the host does. */
	public static Activity open(View v) {
		v.performClick();
		return start(nextStarted(1000));
	}

	/** The title bar of a column screen. */
	public static TitleBar titleBar(Activity a) {
		return (TitleBar) views(a, TitleBar.class).get(0);
	}

	/** Hands a finished activity's result back to the one that started it, as the host does. */
	public static void returnResult(Activity from, Activity to, Intent started) {
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The column JSON that an intent for ColumnActivity carries. */
	public static JSONObject column(Intent i) throws Exception {
		return new JSONObject(i.getStringExtra("json_object"));
	}

	public static String title(Activity a) {
		List<View> bars = new ArrayList<View>();
		collect(a.getWindow().getDecorView(), bars, TitleBar.class);
		for (View v : bars) {
			if (v.isShown()) {
				return ((TitleBar) v).title().getText().toString();
			}
		}
		return String.valueOf(a.getTitle());
	}

	/** The texts a user sees on the screen. */
	public static List<String> texts(Activity a) {
		List<View> views = new ArrayList<View>();
		collect(a.getWindow().getDecorView(), views, TextView.class);
		List<String> out = new ArrayList<String>();
		for (View v : views) {
			CharSequence t = ((TextView) v).getText();
			if (v.isShown() && t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		return out;
	}

	public static List<View> views(Activity a, Class<?> type) {
		List<View> out = new ArrayList<View>();
		collect(a.getWindow().getDecorView(), out, type);
		return out;
	}

	/** The shown view that carries a text, as a user finds it. */
	public static View find(Activity a, String text) {
		for (View v : views(a, TextView.class)) {
			if (v.isShown() && text.equals(((TextView) v).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no \"" + text + "\" shown in " + texts(a));
	}

	static void collect(View v, List<View> out, Class<?> type) {
		if (type.isInstance(v)) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out, type);
			}
		}
	}

	/** Draws the screen into a PNG. */
	public static void snapshot(Activity a, File png) throws Exception {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
