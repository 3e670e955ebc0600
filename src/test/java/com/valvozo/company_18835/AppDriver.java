package com.valvozo.company_18835;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.view.TitleBar;
import com.valvozo.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Drives the app as its host does: starts the activities it asks for and lets its tasks run. */
public class AppDriver {

	/**
	 * The server replacement, fresh from its seed for each test: @Rule public AppDriver.Server server = new AppDriver.Server();
	 * At the end of the test it ends what the test started, as the end of the app's process ends it
	 * on a device, so that nothing of one test reaches the next: the screens are taken down, the
	 * app's running work finishes, and what would go on (the message service's loops, the banners'
	 * timers) is stopped.
	 */
	public static class Server extends ExternalResource {
		/** The threads that were there before the test. */
		final Set<Thread> before = new HashSet<Thread>();

		@Override
		protected void before() {
			before.addAll(Thread.getAllStackTraces().keySet());
			StubServer.start();
			Robolectric.setupContentProvider(HostShadows.MediaStoreProvider.class, MediaStore.AUTHORITY);
		}

		@Override
		protected void after() {
			// pause, stop and destroy, which removes the screen's window
			for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(controllers.values())) {
				c.close();
			}
			controllers.clear();
			settle();
			StubServer.stop();
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				if (!before.contains(t.getKey()) && waitsForever(t.getKey(), t.getValue())) {
					t.getKey().stop();
				}
			}
		}
	}

	/**
	 * Lets the app's running work (its tasks, downloads, uploads, pushes) finish, running what it
	 * hands the main thread, until no thread has been seen running the app's code twice in a row.
	 */
	static void settle() {
		long end = System.currentTimeMillis() + 10000;
		for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < end;) {
			idle(50);
			quiet++;
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				Thread.State s = t.getKey().getState();
				if (t.getKey() != Thread.currentThread() && (s == Thread.State.RUNNABLE || s == Thread.State.BLOCKED) && inApp(t.getValue())) {
					quiet = 0;
				}
			}
		}
	}

	static boolean inApp(StackTraceElement[] frames) {
		for (StackTraceElement f : frames) {
			if (f.getClassName().startsWith("com.valvozo.")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether a thread that has nothing left to do would go on until the end of the process: a loop
	 * of the app asleep between its rounds, or a timer. Stopping it there takes no lock from anyone.
	 */
	static boolean waitsForever(Thread t, StackTraceElement[] frames) {
		boolean asleep = frames.length > 0 && (frames[0].getClassName().equals("java.lang.Thread") && frames[0].getMethodName().equals("sleep")
				|| frames[0].getClassName().equals("java.lang.Object") && frames[0].getMethodName().equals("wait"));
		return asleep && (inApp(frames) || t.getClass().getName().equals("java.util.TimerThread"));
	}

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

	/** Lets the app run (its tasks, the server's pushes, the screen's layout) until a condition holds, at most millis. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			idle(50);
			pass(Duration.ofMillis(50));
		}
		return true;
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

	static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<Activity, ActivityController<? extends Activity>>();

	/**
	 * Starts the activity an intent names, through its whole start as the host does it. The screen
	 * is in touch mode, as a phone that is tapped is (lists then keep no selected row).
	 */
	public static Activity start(Intent i) {
		try {
			// the host's instrumentation (androidx.test, on the test run's class path only)
			((Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
					.getMethod("getInstrumentation").invoke(null)).setInTouchMode(true);
			Class<? extends Activity> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i).setup();
			controllers.put(c.get(), c);
			return c.get();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user leaves a screen started by start() and comes back to it (pause, stop, restart, start, resume). */
	public static void comeBack(Activity a) {
		controllers.get(a).pause().stop().restart().start().resume();
	}

	/** Launches the app: its splash screen, as the launcher starts it. */
	public static Activity launch() {
		return start(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
	}

	/** Launches the app and logs in through its login screen, as a user; returns the main screen. */
	public static Activity login(String user, String password) {
		launch();
		pass(Duration.ofSeconds(3));
		Activity login = start(nextStarted(1000));
		((EditText) login.findViewById(R.id.txt_username)).setText(user);
		((EditText) login.findViewById(R.id.txt_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		Activity main = start(nextStarted(5000));
		idle(500);
		return main;
	}

	/** The system kills the app's process and it starts again: its running services are gone. */
	public static void restartProcess() {
		HostShadows.TargetAwareContextImpl.running.clear();
	}

	/** The notification the app posts under this id, waiting for it while the app's tasks run. */
	public static Notification notification(int id, long millis) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		long end = System.currentTimeMillis() + millis;
		while (shadowOf(nm).getNotification(id) == null && System.currentTimeMillis() < end) {
			idle(50);
		}
		return shadowOf(nm).getNotification(id);
	}

	/** Opens a column of the main screen's "更多" tab by its title, as a user taps it; returns its screen. */
	public static Activity openMore(Activity main, String title) {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(tabs.getTabWidget().getTabCount() - 1);
		find(main, title).performClick();
		return start(nextStarted(0));
	}

	/**
	 * What a page's script does when it calls window.&lt;bridge&gt;.&lt;method&gt;(args): calls the object the
	 * app registered under that name (Robolectric runs no script), which a device allows only for
	 * methods marked @JavascriptInterface (the app targets SDK 19).
	 */
	public static void pageCalls(WebView web, String bridge, String method, Object... args) throws Exception {
		Object o = shadowOf(web).getJavascriptInterface(bridge);
		for (Method m : o.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method)) {
				if (!m.isAnnotationPresent(JavascriptInterface.class)) {
					throw new AssertionError(bridge + "." + method + " is not a @JavascriptInterface: no page can call it");
				}
				m.setAccessible(true);
				m.invoke(o, args);
				idle(100);
				return;
			}
		}
		throw new AssertionError("no " + bridge + "." + method);
	}

	/** Types into the text field id of a screen. */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The login info the app has stored. */
	public static JSONObject loginInfo() {
		return new com.valvozo.android.data.DT_ValvozoDataUtil(RuntimeEnvironment.getApplication()).getLoginInfo();
	}

	/** The code in the last SMS the server replacement "sent" to a mobile, read as a user reads it. */
	public static String sms(String mobile) throws Exception {
		List<String> lines = java.nio.file.Files.readAllLines(new File("target/sms", mobile + ".txt").toPath());
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d{6}").matcher(lines.get(lines.size() - 1));
		m.find();
		return m.group();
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

	/** The drawable resources that the screen's image views show. */
	public static List<Integer> pictures(Activity a) {
		List<Integer> out = new ArrayList<Integer>();
		for (View v : views(a, ImageView.class)) {
			if (((ImageView) v).getDrawable() != null) {
				out.add(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId());
			}
		}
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

	/** Pulls a view down by 200 px with a finger and lets go, in small moves as a touch screen reports them. */
	public static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 110; y <= 300; y += 10) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	/** Taps the shown text as a finger does: the click goes to the first view that takes clicks. */
	public static void tap(Activity a, String text) {
		View v = find(a, text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** Taps the list row that shows a text, as a user does (the list's item click). */
	public static void tapRow(Activity a, String text) {
		View v = find(a, text);
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		AbsListView list = (AbsListView) v.getParent();
		int position = list.getPositionForView(v);
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
	}

	/** The user leaves the app for the home screen (the screen is paused and stopped). */
	public static void leave(Activity a) {
		controllers.get(a).pause().stop();
		inFront(null);
	}

	/** The device shows this screen of the app in front (what ActivityManager tells the app), or, with null, the home screen. */
	public static void inFront(Activity a) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = a == null ? new ComponentName("com.android.launcher", "Launcher") : a.getComponentName();
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.singletonList(task));
	}

	/** Taps the item of the drop-down menu shown last (the app's PopupMenu), as a user does. */
	public static void chooseFromMenu(String item) {
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (!menu.isShowing()) {
			throw new AssertionError("no menu shown");
		}
		List<View> items = new ArrayList<View>();
		collect(menu.getContentView(), items, TextView.class);
		for (View v : items) {
			if (item.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no \"" + item + "\" in the menu");
	}

	/**
	 * The device's sound: every audio file or resource the app plays is known to last 1.5 s (a
	 * device reads that from the file); returns the players the app makes from now on.
	 */
	public static List<MediaPlayer> sounds() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		return players;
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

	/**
	 * Hosts a column view that no code opens (no factory id maps to it) as ColumnActivity hosts the
	 * view ColumnViewFactory makes for a column: built by its (Context, AttributeSet) constructor
	 * with a null set, then ColumnActivity's own start (setParams, title bar, onActivite, skin, 110).
	 */
	public static Activity host(Class<? extends View> view, JSONObject column) {
		Host.view = view;
		return start(new Intent(RuntimeEnvironment.getApplication(), Host.class).putExtra("json_object", column.toString()));
	}

	public static class Host extends ColumnActivity {
		static Class<? extends View> view;

		@Override
		public void createColumnView(JSONObject js, Bundle instanceState, Object[] arr) {
			try {
				arr[1] = view.getConstructor(Context.class, AttributeSet.class).newInstance(this, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
