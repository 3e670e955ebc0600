/*
 * Drives the profile screen, its field editor, the user centre and the menu's slogan row end to
 * end under Robolectric, with the app talking to the server the rule provides. Most tests log in,
 * open the profile through profile(), and change values through edit() or through the sex and
 * birthday dialogs. They then open the profile again, so each value is read back from the server
 * rather than from the screen that set it. edit() needs its steps in order: start the editor from
 * the started intent, type, tap the title bar's right button, and only if the editor finishes,
 * route its result back to the profile.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;


import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My profile (1407) with its field editor (1427), from the slide menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * The rule supplies the server for each test; expected values such as the seeded nickname,
	 * birthday and email come from its data.
	 */
	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	static String text(Activity a, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if the
		// id is not in the activity's layout.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens my profile from the slide menu's header. */
	static Activity profile(Activity main) throws Exception {
		Activity p = AppDriver.open(main.findViewById(R.id.slide_myinfo));
		// Checking the started column's function number makes a menu entry wired to another screen
		// fail here, not at a later assertion.
		assertEquals(1407, AppDriver.column(p.getIntent()).getInt("function"));
		// The idle gives the profile time to load its fields from the server before callers read
		// them.
		AppDriver.idle(500);
		return p;
	}

	/** Taps a profile row that opens the field editor, types the value in and saves it. */
	static Activity edit(Activity p, int row, String value) throws Exception {
		p.findViewById(row).performClick();
		// The row click only records a started intent; the editor exists once AppDriver.start
		// builds it from that intent, which is kept so the result can be routed back.
		Intent started = AppDriver.nextStarted(0);
		Activity editor = AppDriver.start(started);
		((EditText) editor.findViewById(R.id.et_edititem)).setText(value);
		AppDriver.titleBar(editor).right().performClick();
		// A refused value leaves the editor open, so no result reaches the profile and it keeps
		// its old text; callers tell the two cases apart by the returned editor's isFinishing().
		if (editor.isFinishing()) {
			AppDriver.returnResult(editor, p, started);
			AppDriver.idle(500);
		}
		// The editor is returned rather than the profile so callers can check its prompt label or
		// whether it finished.
		return editor;
	}

	@Test
	public void myProfileShowsMeAndSavesEachChange() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity p = profile(main);
		assertEquals("张伟", text(p, R.id.et_nikeName));
		assertEquals("男", text(p, R.id.et_sex));
		assertEquals("1980-05-12", text(p, R.id.et_birthday));
		assertEquals("总经办", text(p, R.id.et_department));
		assertEquals("专注产品，服务客户", text(p, R.id.et_slogan));

		Activity editor = edit(p, R.id.layoutMain_nickName, "张大伟");
		// The nickname row's editor shows its own prompt, so this check also proves the editor was
		// opened for the right field.
		assertEquals("请填写您的真实姓名", text(editor, R.id.tv_edititem));
		assertEquals("张大伟", text(p, R.id.et_nikeName));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		edit(p, R.id.layoutMain_position, "董事长");
		edit(p, R.id.layoutMain_email, "dawei@valvozo.example");

		p.findViewById(R.id.layoutMain_sex).performClick();
		AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the sex dialog is expected to show as 女 on the profile.
		shadowOf(sex).clickOnItem(1);
		AppDriver.idle(500);
		assertEquals("女", text(p, R.id.et_sex));
		p.findViewById(R.id.layoutMain_birthday).performClick();
		DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker opens on the stored birthday, so its year is the 1980 of the seeded
		// 1980-05-12.
		assertEquals(1980, birthday.getDatePicker().getYear());
		// The month argument is zero-based: (1981, 0, 2) is 2 January, shown as 1981-01-02.
		birthday.updateDate(1981, 0, 2);
		birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(500);
		assertEquals("1981-01-02", text(p, R.id.et_birthday));

		// shown again from the server
		Activity again = profile(main);
		// A new profile instance loads from the server, so these checks prove each change was
		// saved, not merely shown on the first screen.
		assertEquals("张大伟", text(again, R.id.et_nikeName));
		assertEquals("女", text(again, R.id.et_sex));
		assertEquals("董事长", text(again, R.id.et_position));
		assertEquals("dawei@valvozo.example", text(again, R.id.et_email));
		assertEquals("1981-01-02", text(again, R.id.et_birthday));
	}

	@Test
	public void theFieldEditorChecksWhatIsTyped() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity p = profile(main);
		// Each pair holds the typed email and the toast expected for it: first an empty value,
		// then one that ends at the @.
		String[][] refused = { { "", "邮箱地址不能为空" }, { "zhangwei@", "请填写正确的邮箱地址" } };
		for (String[] r : refused) {
			// A refused editor stays open, but each round taps the row again and works on the
			// newly started editor.
			Activity editor = edit(p, R.id.layoutMain_email, r[0]);
			assertFalse(editor.isFinishing());
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(edit(p, R.id.layoutMain_tele, "").isFinishing());
		assertEquals("座机号码不能为空", ShadowToast.getTextOfLatestToast());
		// A single space counts as an empty name.
		assertFalse(edit(p, R.id.layoutMain_nickName, " ").isFinishing());
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		// After all the refusals the email still shows its seeded value.
		assertEquals("zhangwei@valvozo.example", text(p, R.id.et_email));
	}

	@Test
	public void thePasswordNeedsTheOldOneAndTheNewOneTwice() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity p = profile(main);
		// Each row holds the old password, the new one, its repeat and the expected toast. Only
		// the last row succeeds, so the earlier rows still run against the original password: a
		// blank old one, a mismatched repeat, then a wrong old one.
		String[][] tries = { { "", "x", "x", "请输入旧密码" }, { "123456", "abc", "abd", "新密码两次输入不一致" },
				{ "654321", "abc", "abc", "原密码不正确" }, { "123456", "abc", "abc", "修改成功" } };
		for (String[] t : tries) {
			p.findViewById(R.id.layoutMain_psw).performClick();
			Activity editor = AppDriver.start(AppDriver.nextStarted(0));
			// This label belongs to the third input, so the check proves the password row opened
			// the three-field editor rather than the single-field one.
			assertEquals("请再次输入新密码！", text(editor, R.id.tv_edititem_1));
			((EditText) editor.findViewById(R.id.et_edititem)).setText(t[0]);
			((EditText) editor.findViewById(R.id.et_edititem_0)).setText(t[1]);
			((EditText) editor.findViewById(R.id.et_edititem_1)).setText(t[2]);
			AppDriver.titleBar(editor).right().performClick();
			AppDriver.idle(500);
			assertEquals(t[3], ShadowToast.getTextOfLatestToast());
			// The editor finishes exactly when the toast reports success and stays open on every
			// refusal.
			assertEquals("修改成功".equals(t[3]), editor.isFinishing());
		}
		// the new password logs in
		Activity login = AppDriver.start(new Intent(main, com.valvozo.android.columnactivity.ColumnActivity.class)
				.putExtra("json_object", "{\"function\":20,\"category\":0,\"login_for_action\":false}"));
		((EditText) login.findViewById(R.id.txt_username)).setText("zhangwei");
		((EditText) login.findViewById(R.id.txt_password)).setText("abc");
		// Builds the login screen directly with function 20, then proves the changed password by
		// the main activity starting within two seconds.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(ValvozoCompanyMainActivity.class.getName(), AppDriver.nextStarted(2000).getComponent().getClassName());
	}

	@Test
	public void aNewFacePictureIsUploadedAndShown() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity p = profile(main);
		p.findViewById(R.id.layoutMain_faceurl).performClick();
		// The face row first offers a choice; item 1 leads to a gallery pick.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = AppDriver.nextStarted(0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// the gallery hands back a 20 x 10 picture
		File png = File.createTempFile("face", ".png");
		// A 20 by 10 picture makes width and height differ, so each can be checked on its own.
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// Registers the stream for the content URI so the app's content resolver reads this PNG
		// when it opens the picked picture.
		shadowOf(p.getContentResolver()).registerInputStream(picture, new FileInputStream(png));
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		// The new face shows at once, with width 20, before the upload has had time to finish.
		assertEquals(20, face(p.findViewById(R.id.userinfo_faceurl)).getWidth());
		AppDriver.idle(2000);
		// whoever loads my face from the server now gets the new one
		Activity centre = AppDriver.openMore(main, "个人中心");
		AppDriver.idle(1000);
		// The user centre loads the face from the server, so a height of 10 proves the upload
		// replaced it there.
		assertEquals(10, face(centre.findViewById(R.id.userinfo_faceurl)).getHeight());
	}

	@Test
	public void theUserCentreShowsMeAndLeadsOn() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity centre = AppDriver.openMore(main, "个人中心");
		AppDriver.idle(500);
		assertEquals("张伟", text(centre, R.id.tv_nickname));
		assertEquals("总经理", text(centre, R.id.tv_position));
		centre.findViewById(R.id.btn_favorite).performClick();
		// The favourites button only shows a toast.
		assertEquals("我的收藏界面还未完成", ShadowToast.getTextOfLatestToast());
		centre.findViewById(R.id.btn_myInfo).performClick();
		// The centre's info button leads to the same function 1407 as the slide menu header.
		assertEquals(1407, AppDriver.column(AppDriver.nextStarted(0)).getInt("function"));
		centre.findViewById(R.id.btn_relation).performClick();
		// The relation button starts its screen only after a delay, hence the idle before reading
		// the started intent.
		AppDriver.idle(800);
		JSONObject relation = AppDriver.column(AppDriver.nextStarted(0));
		assertEquals(105, relation.getInt("function"));
		assertEquals(1, relation.getInt("isworkblog"));
		centre.findViewById(R.id.btn_logout).performClick();
		// Logging out needs the confirm dialog's positive button; the login screen then starts and
		// the stored login info is gone.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(20, AppDriver.column(AppDriver.nextStarted(3000)).getInt("function"));
		assertNull(AppDriver.loginInfo());
	}

	static Bitmap face(View v) {
		// Throws ClassCastException unless the view is an ImageView holding a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
	}

	@Test
	public void theSloganRowOfTheMenuSavesTheSignature() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		main.findViewById(R.id.ll_slogan).performClick();
		Intent started = AppDriver.nextStarted(0);
		Activity editor = AppDriver.start(started);
		// The editor opens prefilled with the current slogan.
		assertEquals("专注产品，服务客户", text(editor, R.id.et_edititem));
		((EditText) editor.findViewById(R.id.et_edititem)).setText("每天进步一点点");
		AppDriver.titleBar(editor).right().performClick();
		AppDriver.idle(500);
		assertTrue(editor.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The profile opened afterwards shows the new signature, so the menu row and the profile's
		// slogan field read the same saved value.
		assertEquals("每天进步一点点", text(profile(main), R.id.et_slogan));
	}
}
