package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.TabHost;

import com.valvozo.android.view.TitleBar;
import com.valvozo.widget.image.SmartImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Files (the "文件" tab, 120): the company's and my lists, a file (1425): download, open, share, collect, delete. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	@Before
	public void sdCard() {
		// the phone's SD card, where the app keeps downloaded files
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Logs in and shows the files tab; returns the main screen. */
	static Activity filesTab(String user, String password) {
		Activity main = AppDriver.login(user, password);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		AppDriver.idle(1500);
		return main;
	}

	/** Taps the file's row; returns its detail screen, loaded. */
	static Activity open(Activity list, String name) throws Exception {
		AppDriver.tapRow(list, name);
		Intent i = AppDriver.nextStarted(0);
		assertEquals(1425, AppDriver.column(i).getInt("function"));
		Activity detail = AppDriver.start(i);
		AppDriver.idle(1000);
		return detail;
	}

	static TitleBar titleBar(Activity main) {
		for (View v : AppDriver.views(main, TitleBar.class)) {
			if (v.isShown()) {
				return (TitleBar) v;
			}
		}
		return null;
	}

	/** Presses the OK button of the file detail's confirm dialog. */
	static void ok() {
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
		AppDriver.idle(1000);
	}

	@Test
	public void aCompanyFileIsDownloadedWithProgressThenOpened() throws Exception {
		Activity main = filesTab("wangfang", "abc123");
		assertTrue(AppDriver.texts(main).contains("产品报价单.xls"));
		Activity detail = open(main, "员工手册.pdf");
		assertEquals("员工手册", AppDriver.title(detail));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_filedownload).getVisibility());
		detail.findViewById(R.id.ll_filedownload).performClick();
		AppDriver.idle(1500);
		assertEquals(100, ((android.widget.ProgressBar) detail.findViewById(R.id.pb_filedownload)).getProgress());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_fileopen).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.ll_filedownload).getVisibility());
		File file = new File(Environment.getExternalStorageDirectory(), "valvozo-cac/file/员工手册.pdf");
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("员工手册"));

		detail.findViewById(R.id.ll_fileopen).performClick();
		Intent view = AppDriver.nextStarted(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(file.getAbsolutePath(), view.getData().getPath());
		assertEquals("application/pdf", view.getType());
		// a non-manager gets no delete for a company file
		assertEquals(View.GONE, detail.findViewById(R.id.ll_filedelete).getVisibility());
	}

	@Test
	public void myFileIsSharedAndACompanyFileCollectedThenDeleted() throws Exception {
		Activity main = filesTab("zhangwei", "123456");
		TitleBar tb = titleBar(main);
		tb.rightTitle().performClick();
		AppDriver.idle(1000);
		Activity mine = open(main, "个人工作计划.txt");
		mine.findViewById(R.id.ll_fileshare).performClick();
		ok();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		tb.leftTitle().performClick();
		AppDriver.idle(1000);
		assertTrue(AppDriver.texts(main).contains("个人工作计划.txt"));
		Activity company = open(main, "产品报价单.xls");
		company.findViewById(R.id.ll_filecollect).performClick();
		ok();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// a manager deletes it from the company's list
		company.findViewById(R.id.ll_filedelete).performClick();
		ok();
		assertTrue(company.isFinishing());
		tb.rightTitle().performClick();
		AppDriver.idle(1000);
		assertTrue(AppDriver.texts(main).contains("产品报价单.xls"));
		tb.leftTitle().performClick();
		AppDriver.idle(1000);
		assertFalse(AppDriver.texts(main).contains("产品报价单.xls"));
	}

	@Test
	public void deletingOnlyTheLocalCopyKeepsTheFileInTheList() throws Exception {
		Activity main = filesTab("zhangwei", "123456");
		titleBar(main).rightTitle().performClick();
		AppDriver.idle(1000);
		Activity detail = open(main, "个人工作计划.txt");
		detail.findViewById(R.id.ll_filedownload).performClick();
		AppDriver.idle(1500);
		File file = new File(Environment.getExternalStorageDirectory(), "valvozo-cac/file/个人工作计划.txt");
		assertTrue(file.exists());
		detail.findViewById(R.id.ll_filedelete).performClick();
		// with a local copy the dialog asks which to delete; nothing chosen is refused
		ok();
		assertEquals("请在提示框里选择至少一种操作！", ShadowToast.getTextOfLatestToast());
		((android.widget.CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cb_isdelete)).setChecked(true);
		ok();
		assertEquals("已从本地删除！", ShadowToast.getTextOfLatestToast());
		assertFalse(file.exists());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_filedownload).getVisibility());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void aCancelledDeleteBeforeTheDownloadDoesNotDeleteTheFileOnTheServerLater() throws Exception {
		Activity main = filesTab("zhangwei", "123456");
		TitleBar tb = titleBar(main);
		tb.rightTitle().performClick();
		AppDriver.idle(1000);
		Activity detail = open(main, "个人工作计划.txt");
		// no local copy yet: the dialog only asks about the list; cancelled
		detail.findViewById(R.id.ll_filedelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
		detail.findViewById(R.id.ll_filedownload).performClick();
		AppDriver.idle(1500);
		File file = new File(Environment.getExternalStorageDirectory(), "valvozo-cac/file/个人工作计划.txt");
		assertTrue(file.exists());
		// now only the local copy is chosen
		detail.findViewById(R.id.ll_filedelete).performClick();
		((android.widget.CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cb_isdelete)).setChecked(true);
		ok();
		// the file is still in my list on the server; only the copy on the phone is gone
		tb.leftTitle().performClick();
		AppDriver.idle(1000);
		tb.rightTitle().performClick();
		AppDriver.idle(1000);
		assertTrue(AppDriver.texts(main).contains("个人工作计划.txt"));
		assertEquals("已从本地删除！", ShadowToast.getTextOfLatestToast());
		assertFalse(file.exists());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void aRecycledFileIconKeepsWhatItWasGivenLastWhileAnEarlierPictureLoads() throws Exception {
		SmartImageView icon = new SmartImageView(Robolectric.buildActivity(Activity.class).setup().get());
		// the row showed a picture that is still loading when it shows a pdf
		SmartImageView.loadImageUrl(icon, "http://images.example/picture.jsp?id=3&row=1", R.drawable.file_un);
		SmartImageView.loadImage(icon, null, null, R.drawable.file_pdf);
		AppDriver.idle(2000);
		assertFalse(icon.getDrawable() instanceof BitmapDrawable);
		// the same while it shows a picture that was loaded before
		SmartImageView.loadImageUrl(icon, "http://images.example/picture.jsp?id=3&row=2", R.drawable.file_un);
		SmartImageView.loadImageUrl(icon, "http://images.example/picture.jsp?id=3&row=1", R.drawable.file_un);
		Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		AppDriver.idle(2000);
		assertSame(shown, ((BitmapDrawable) icon.getDrawable()).getBitmap());
	}
}
