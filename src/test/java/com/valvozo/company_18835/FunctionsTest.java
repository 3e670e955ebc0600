/*
 * Drives the company functions list and the slide menu's plugin update under Robolectric.
 * updatePlugins opens the slide menu and asks for an update of one plugin id, or of all plugins if
 * the id is empty, then returns the progress dialog after a wait. finished reads from that dialog
 * whether the update ran to the end. plugin maps a path into the app's files under plugin/, so
 * tests can check what was fetched. A function that needs a plugin shows a warning until the
 * plugin's files are present and opens after an update.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.valvozo.android.columnview.CV_EmptyColumnView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Company functions (114, "企业功能" in the "more" tab) and the plugin update of the slide menu. */
@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {

	/**
	 * Every test runs against the server this rule provides, which serves the function list and
	 * the plugin files.
	 */
	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	static File plugin(String path) {
		// The path is resolved against the app's files directory, where an update writes each
		// plugin under its id.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "plugin/" + path);
	}

	/** Slide menu "更新插件": types the plugin id (empty = all), confirms; returns the progress dialog, finished. */
	static ProgressDialog updatePlugins(Activity main, String id) {
		// Tapping the second CircularImage on the main screen, then letting a second pass, brings
		// up the slide menu whose plugin item is clicked next.
		AppDriver.views(main, com.valvozo.widget.image.CircularImage.class).get(1).performClick();
		AppDriver.pass(Duration.ofSeconds(1));
		main.findViewById(R.id.slide_plugin).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		List<View> fields = new ArrayList<View>();
		// The id goes into the first EditText found in the dialog's view tree.
		AppDriver.collect(ask.getWindow().getDecorView(), fields, EditText.class);
		((EditText) fields.get(0)).setText(id);
		// Item 0 confirms the dialog and starts the update.
		shadowOf(ask).clickOnItem(0);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The wait lets the download finish before the caller checks files or the dialog.
		AppDriver.idle(2000);
		return progress;
	}

	static boolean finished(ProgressDialog progress) {
		// Both are required: the positive button becomes visible and the progress reaches 100. An
		// update that fetched nothing fails this check.
		return progress.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE && progress.getProgress() == 100;
	}

	@Test
	public void theFunctionsListOpensAFunctionAndWarnsOfAPluginNotDownloaded() throws Exception {
		Activity list = AdminTest.more(AppDriver.login("zhangwei", "123456"), "企业功能");
		assertEquals("企业功能", AppDriver.title(list));
		assertTrue(AppDriver.texts(list).containsAll(Arrays.asList("新闻", "通知公告", "日程", "考勤记录")));
		AppDriver.tapRow(list, "通知公告");
		// "通知公告" opens its column as function 11.
		assertEquals(11, AppDriver.column(AppDriver.nextStarted(0)).getInt("function"));
		AppDriver.tapRow(list, "日程");
		// "日程" starts nothing before its plugin is fetched and shows a "提示" dialog instead.
		assertEquals(null, AppDriver.nextStarted(0));
		assertEquals("提示", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
		assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().startsWith("未下载插件"));
	}

	@Test
	public void updatingAllPluginsFetchesTheirFilesThenThePluginOpens() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		assertTrue(finished(updatePlugins(main, "")));
		assertTrue(plugin("10002/desc.txt").exists());
		// main.lua holds the plugin's entry text, so the file's content arrived and not only the
		// file.
		assertTrue(new String(Files.readAllBytes(plugin("10002/main.lua").toPath()), "UTF-8").contains("日程插件入口"));
		assertTrue(plugin("10002/schedule.json").exists());
		assertTrue(plugin("10003/main.lua").exists());
		assertTrue(plugin("10004/main.lua").exists());

		Activity list = AdminTest.more(main, "企业功能");
		AppDriver.tapRow(list, "日程");
		Intent i = AppDriver.nextStarted(0);
		JSONObject column = AppDriver.column(i);
		// The column points by functionExt to plugin 10002, the directory checked above.
		assertEquals(10002, column.getInt("functionExt"));
		// the plugin runtime is not part of this code: the column is the empty one
		Activity screen = AppDriver.start(i);
		// The screen shows exactly one CV_EmptyColumnView.
		assertEquals(1, AppDriver.views(screen, CV_EmptyColumnView.class).size());
	}

	@Test
	public void updatingOnePluginFetchesItAndWhatItDependsOnOnly() {
		Activity main = AppDriver.login("zhangwei", "123456");
		// an id that no plugin has updates nothing
		assertFalse(finished(updatePlugins(main, "10099")));
		assertTrue(finished(updatePlugins(main, "10002")));
		assertTrue(plugin("10002/main.lua").exists());
		// Updating 10002 also fetches 10003.
		assertTrue(plugin("10003/main.lua").exists());
		// No directory for 10004 is created, since 10002 does not depend on it.
		assertFalse(plugin("10004").exists());
	}
}
