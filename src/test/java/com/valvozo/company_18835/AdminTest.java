/*
 * Drives the manager functions through real screens under Robolectric. A fresh stub server is
 * seeded for each test. Each test logs in, reaches the 高级功能 hub through the slide menu, and taps a
 * row. AppDriver then starts whatever screen the app asks for and idles the main looper so server
 * round trips can finish. The tests check both what the screens show and what StubServer stored,
 * for example the new news item or the emptied draft list.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.valvozo.android.view.ZSImageTableView;
import com.valvozo.stubserver.StubServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A manager's functions: the hub, publishing news and notices, drafts. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {

	/**
	 * Before each test this rule starts the stub server and registers the media store provider.
	 * After each test it closes every started screen, waits for background work, stops the server
	 * and ends leftover loop and timer threads.
	 */
	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	/** From the hub (slide menu, 高级功能) taps one entry; returns the screen it opens. */
	static Activity fromHub(Activity main, int row) {
		Activity hub;
		try {
			// The checked exception is wrapped as unchecked so that callers without a throws
			// clause, such as the validation test, can still use this helper.
			hub = SettingsTest.fromSlideMenu(main, R.id.slide_system, 1412);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		hub.findViewById(row).performClick();
		// nextStarted(0) waits at most one idle round, so the row's click has to request the next
		// screen by itself.
		Activity a = AppDriver.start(AppDriver.nextStarted(0));
		// One second of idling lets the opened screen finish loading from the stub server before
		// callers read its texts or title.
		AppDriver.idle(1000);
		return a;
	}

	static void write(Activity publish, String title, String text) {
		((EditText) publish.findViewById(R.id.et_title)).setText(title);
		((EditText) publish.findViewById(R.id.et_content)).setText(text);
	}

	/** Opens a column of the "more" tab by its title; returns its screen, loaded. */
	static Activity more(Activity main, String title) {
		Activity column = AppDriver.openMore(main, title);
		// openMore only starts the column, so the wait here is what gives its list time to fill
		// from the server.
		AppDriver.idle(1500);
		return column;
	}

	@Test
	public void theHubOpensDepartmentsUsersNewsNoticesAndDrafts() throws Exception {
		// This overload logs in with the given account first, where fromHub takes a main screen
		// that is already logged in.
		Activity hub = SettingsTest.fromSlideMenu("zhangwei", "123456", R.id.slide_system, 1412);
		assertEquals("高级功能", AppDriver.title(hub));
		int[] rows = { R.id.rl_function_1, R.id.rl_function_2, R.id.rl_function_3, R.id.rl_function_4, R.id.rl_function_5 };
		// Each entry is paired by index with rows. Entries 3 and 4 share function 1413 and differ
		// only in type: 1 opens 发布新闻 and 0 opens 发布通知.
		String[] opened = { "{\"function\":115}", "{\"function\":105,\"type\":1}", "{\"function\":1413,\"type\":1}",
				"{\"function\":1413,\"type\":0}", "{\"function\":116}" };
		for (int i = 0; i < rows.length; i++) {
			hub.findViewById(rows[i]).performClick();
			// The intent is only inspected here, not started; its json_object extra carries the
			// column.
			JSONObject column = AppDriver.column(AppDriver.nextStarted(0));
			JSONObject want = new JSONObject(opened[i]);
			assertEquals(want.getInt("function"), column.getInt("function"));
			// optInt with -1 on both sides lets entries without a type pass only when the opened
			// column also has none.
			assertEquals(want.optInt("type", -1), column.optInt("type", -1));
		}
	}

	@Test
	public void theHubIsOnlyInAManagersMenu() {
		Activity main = AppDriver.login("wangfang", "abc123");
		// For the second account the hub entry in the slide menu is hidden altogether.
		assertEquals(View.GONE, main.findViewById(R.id.slide_system).getVisibility());
	}

	@Test
	public void newsWithAPictureIsPublishedAndShowsInTheNews() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity publish = fromHub(main, R.id.rl_function_3);
		assertEquals("发布新闻", AppDriver.title(publish));
		write(publish, "阀门检测中心揭牌", "检测中心可完成全部压力与密封试验。");
		// a picture from the gallery (the gallery app hands back a content address of 15 000 bytes)
		publish.findViewById(10001).performClick();
		// Item 1 of the chooser dialog leads to ACTION_PICK, as the next assertion checks; item 0
		// is the camera.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Intent pick = AppDriver.nextStarted(0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// Registering the stream lets the app's read of the content address return 15 000 zero
		// bytes.
		shadowOf(publish.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[15000]));
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals(1, ((com.valvozo.android.view.ZSImageTableView) publish.findViewById(R.id.layout_filelist)).getImageArray().size());
		publish.findViewById(R.id.btn_upload).performClick();
		SettingsTest.confirm();
		AppDriver.idle(2000);
		assertTrue(publish.isFinishing());
		// Result code 1 is what the caller of the publish screen receives on success.
		assertEquals(1, shadowOf(publish).getResultCode());

		List<JSONObject> news = StubServer.items("news");
		// The most recently stored news item is the one just published.
		JSONObject item = news.get(news.size() - 1);
		assertEquals("阀门检测中心揭牌", item.getString("title"));
		// The picture's local address was replaced by a download address, which shows it was
		// uploaded.
		assertTrue(item.getString("image").startsWith("http://oa18835.company.example/downloadFile.jsp?fid="));
		Activity list = more(main, "新闻");
		assertTrue(AppDriver.texts(list).contains("阀门检测中心揭牌"));
	}

	@Test
	public void aPhotoTakenWithTheCameraComesIntoTheNewsEditor() throws Exception {
		Activity publish = fromHub(AppDriver.login("zhangwei", "123456"), R.id.rl_function_3);
		publish.findViewById(10001).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent capture = AppDriver.nextStarted(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera writes its photo to the address it was given (the media store's), and says it is done
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The media store provider registered by the rule backs this output address.
		try (OutputStream out = publish.getContentResolver().openOutputStream(output)) {
			out.write(new byte[15000]);
		}
		shadowOf(publish).receiveResult(capture, Activity.RESULT_OK, new Intent());
		List<JSONObject> images = ((ZSImageTableView) publish.findViewById(R.id.layout_filelist)).getImageArray();
		assertEquals(1, images.size());
		// The editor's entry points at a local file holding exactly the 15 000 bytes the camera
		// wrote.
		assertEquals(15000, new File(images.get(0).getString("image")).length());
	}

	@Test
	public void aNoticeSavedAsDraftIsOpenedFromTheDraftsAndPublished() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity publish = fromHub(main, R.id.rl_function_4);
		assertEquals("发布通知", AppDriver.title(publish));
		write(publish, "停电通知", "周六上午九点至十二点办公楼停电检修。");
		publish.findViewById(R.id.btn_save).performClick();
		SettingsTest.confirm();
		AppDriver.idle(1500);
		assertTrue(publish.isFinishing());

		Activity drafts = fromHub(main, R.id.rl_function_5);
		assertEquals("草稿箱", AppDriver.title(drafts));
		// 春节值班安排 is a draft that comes from the server's seed, not from this test.
		assertTrue(AppDriver.texts(drafts).contains("春节值班安排"));
		AppDriver.tapRow(drafts, "停电通知");
		Intent i = AppDriver.nextStarted(0);
		assertEquals(1413, AppDriver.column(i).getInt("function"));
		Activity draft = AppDriver.start(i);
		assertEquals("周六上午九点至十二点办公楼停电检修。", ((EditText) draft.findViewById(R.id.et_content)).getText().toString());
		// A draft opened for editing hides the save button, so it can only be published.
		assertEquals(View.GONE, draft.findViewById(R.id.btn_save).getVisibility());
		draft.findViewById(R.id.btn_upload).performClick();
		SettingsTest.confirm();
		AppDriver.idle(1500);
		assertTrue(draft.isFinishing());

		Activity notices = more(main, "通知公告");
		assertTrue(AppDriver.texts(notices).contains("停电通知"));
		for (JSONObject d : StubServer.items("publishdraft")) {
			// Publishing the draft must also remove it from the server's stored drafts.
			assertFalse(d.toString(), "停电通知".equals(d.getString("title")));
		}
	}

	@Test
	public void aDraftIsDeleted() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity drafts = fromHub(main, R.id.rl_function_5);
		AppDriver.tapRow(drafts, "春节值班安排");
		Activity draft = AppDriver.start(AppDriver.nextStarted(0));
		assertEquals(View.VISIBLE, draft.findViewById(R.id.btn_del).getVisibility());
		draft.findViewById(R.id.btn_del).performClick();
		SettingsTest.confirm();
		AppDriver.idle(1500);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(draft.isFinishing());
		// Zero means the seed holds only this one draft.
		assertEquals(0, StubServer.items("publishdraft").size());
	}

	@Test
	public void publishingNeedsTitleAndTextAndADraftOneOfThem() {
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity publish = fromHub(main, R.id.rl_function_3);
		publish.findViewById(R.id.btn_save).performClick();
		SettingsTest.confirm();
		// Saving a draft fails only when title and text are both empty.
		assertEquals("标题和内容不能同时为空", ShadowToast.getTextOfLatestToast());
		write(publish, "", "只有内容");
		publish.findViewById(R.id.btn_upload).performClick();
		SettingsTest.confirm();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		write(publish, "只有标题", "");
		publish.findViewById(R.id.btn_upload).performClick();
		SettingsTest.confirm();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// None of the three attempts passed validation, so the screen stays open.
		assertFalse(publish.isFinishing());
	}
}
