/*
 * Tests the colleague screens for a plain user and for an admin. A plain user sorts the colleague
 * tab and opens a colleague, whose call, text, mail and chat buttons start the matching intents.
 * An admin reaches user management and department management through the slide menu's hub, via
 * admin and userList. The admin tests cover granting rights, changing a department, deleting,
 * refusing self-deletion and self-demotion, adding people by typed rows or from the address book,
 * and adding, renaming and deleting departments. The last tests check the report-relation picker
 * and the lists the colleague picker returns. Dialogs are answered through confirm, which always
 * presses the newest alert's positive button.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.view.ContactListItemView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Colleagues (105) and a colleague (1410), for everyone and for an admin. */
@RunWith(RobolectricTestRunner.class)
public class ColleaguesTest {

	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	/** The names the colleague list shows, top down. */
	static List<String> names(View root) {
		// Collects every TextView under root in the order collect walks the tree, then keeps only
		// shown itemName views, so hidden rows and other texts are left out.
		List<String> out = new ArrayList<String>();
		List<View> vs = new ArrayList<View>();
		AppDriver.collect(root, vs, TextView.class);
		for (View v : vs) {
			if (v.getId() == R.id.itemName && v.isShown()) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

	/** The main screen's colleague tab. */
	static View colleagueTab(Activity main) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		AppDriver.idle(1500);
		return main.findViewById(2);
	}

	/** Lifts a finger from one of the colleague screen's round buttons, as a tap ends. */
	static void touch(View v) {
		// Both events share the current uptime as their down time, and the up comes 50 ms later,
		// so the pair reads as one short tap rather than a long press.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static void confirm() {
		// Presses the positive button of the newest alert dialog, then lets 800 ms pass so that
		// whatever the button started can run; this throws if no dialog was shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(800);
	}

	@Test
	public void theColleagueListSortsAndOpensAColleague() throws Exception {
		Activity main = AppDriver.login("lina", "654321");
		View tab = colleagueTab(main);
		// The default order is the one shown here; choice 1 in the sort dialog reorders the same
		// three names.
		assertEquals("[李娜, 王芳, 张伟]", names(tab).toString());
		AppDriver.find(main, "按姓名").performClick();
		// The sort choices are a ListView in the newest dialog, reached through the 按姓名 button.
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.spinner_list);
		shadowOf(choices).performItemClick(1);
		AppDriver.idle(1500);
		assertEquals("[张伟, 李娜, 王芳]", names(tab).toString());

		AppDriver.tapRow(main, "张伟");
		Activity colleague = AppDriver.start(AppDriver.nextStarted(0));
		assertEquals("张伟的个人资料", AppDriver.title(colleague));
		assertEquals("总经办-总经理", ((TextView) colleague.findViewById(R.id.tv_position)).getText().toString());
		assertEquals(View.VISIBLE, colleague.findViewById(R.id.tv_manager).getVisibility());
		// A plain user sees the manager mark but not the admin controls.
		assertFalse(colleague.findViewById(R.id.ll_manager).isShown());
		// Each round button starts an intent whose data uses the tel:, smsto: or mailto: scheme
		// with the colleague's own number or mail.
		touch(colleague.findViewById(R.id.send_phone));
		assertEquals("tel:13800138001", AppDriver.nextStarted(0).getDataString());
		touch(colleague.findViewById(R.id.send_message));
		assertEquals("smsto:13800138001", AppDriver.nextStarted(0).getDataString());
		touch(colleague.findViewById(R.id.send_email));
		assertEquals("mailto:zhangwei@valvozo.example", AppDriver.nextStarted(0).getDataString());
		touch(colleague.findViewById(R.id.send_chat));
		AppDriver.idle(1000);
		assertEquals(1403, AppDriver.column(AppDriver.nextStarted(0)).getInt("function"));
	}

	/** An admin's way in from the slide menu: 高级功能 (1412), then one of its entries. */
	static Activity admin(Activity main, int entry) {
		// Opens the hub from the slide menu, then the entry with the given id; in these tests
		// rl_function_2 leads to user management and rl_function_1 leads to departments.
		Activity hub = AppDriver.open(main.findViewById(R.id.slide_system));
		Activity a = AppDriver.open(hub.findViewById(entry));
		AppDriver.idle(1500);
		return a;
	}

	/** The colleague list as the admin functions open it: type 1, with "+" for user management. */
	static Activity userList(Activity main) {
		return admin(main, R.id.rl_function_2);
	}

	@Test
	public void anAdminGrantsEditsAndDeletesAColleague() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity list = userList(main);
		assertEquals("用户管理", AppDriver.title(list));
		AppDriver.tapRow(list, "李娜");
		Intent opened = AppDriver.nextStarted(0);
		Activity colleague = AppDriver.start(opened);
		// Viewing someone else, an admin sees the admin controls, and the demote button stays
		// hidden until the grant.
		assertTrue(colleague.findViewById(R.id.ll_manager).isShown());
		assertFalse(colleague.findViewById(R.id.btn_delmanager).isShown());
		colleague.findViewById(R.id.btn_setmanager).performClick();
		confirm();
		assertEquals("李娜已设为管理员", ShadowToast.getTextOfLatestToast());
		// After confirming, the grant shows at once: the demote button and the manager mark both
		// become visible.
		assertTrue(colleague.findViewById(R.id.btn_delmanager).isShown());
		assertTrue(colleague.findViewById(R.id.tv_manager).isShown());

		// edit her profile: another department, picked from the departments
		AppDriver.titleBar(colleague).right().performClick();
		Intent editing = AppDriver.nextStarted(0);
		Activity profile = AppDriver.start(editing);
		assertEquals("李娜资料", AppDriver.title(profile));
		profile.findViewById(R.id.layoutMain_department).performClick();
		Intent picking = AppDriver.nextStarted(0);
		Activity departments = AppDriver.start(picking);
		AppDriver.idle(1500);
		assertEquals("选择部门", AppDriver.title(departments));
		AppDriver.tapRow(departments, "技术部");
		AppDriver.returnResult(departments, profile, picking);
		AppDriver.idle(800);
		assertEquals("技术部", ((TextView) profile.findViewById(R.id.et_department)).getText().toString());
		// Finished first, then its result is handed to the colleague screen under the editing
		// intent; the position line then reads department-title.
		profile.finish();
		AppDriver.returnResult(profile, colleague, editing);
		assertEquals("技术部-销售经理", ((TextView) colleague.findViewById(R.id.tv_position)).getText().toString());

		colleague.findViewById(R.id.btn_delete).performClick();
		confirm();
		assertEquals("已删除李娜", ShadowToast.getTextOfLatestToast());
		// A successful delete closes the colleague screen, and userList reopens the list, so the
		// names reflect the deletion.
		assertTrue(colleague.isFinishing());
		assertEquals("[王芳, 张伟]", names(userList(main).getWindow().getDecorView()).toString());
	}

	@Test
	public void anAdminCannotDeleteOrDemoteHimself() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		AppDriver.tapRow(userList(main), "张伟");
		Activity me = AppDriver.start(AppDriver.nextStarted(0));
		me.findViewById(R.id.btn_delete).performClick();
		confirm();
		assertEquals("不能删除自己", ShadowToast.getTextOfLatestToast());
		// A refused self-delete leaves the screen open, and a refused demote leaves the demote
		// button shown.
		assertFalse(me.isFinishing());
		me.findViewById(R.id.btn_delmanager).performClick();
		confirm();
		assertEquals("不能修改自己的管理员权限", ShadowToast.getTextOfLatestToast());
		assertTrue(me.findViewById(R.id.btn_delmanager).isShown());
	}

	/** Picks a department in the department picker (115) the screen opened, and hands it back. */
	static void pickDepartment(Activity from, String name) {
		// Must follow the click that starts the picker, because it takes the next started intent;
		// the picker's result goes back to from under that intent.
		Intent picking = AppDriver.nextStarted(0);
		Activity departments = AppDriver.start(picking);
		AppDriver.idle(1500);
		AppDriver.tapRow(departments, name);
		AppDriver.returnResult(departments, from, picking);
	}

	@Test
	public void userManagementAddsTypedPeopleAndRefusesAnEmptyRow() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		// The user list's right title button opens the add-users screen.
		Activity users = AppDriver.open(AppDriver.titleBar(userList(main)).right());
		assertEquals("添加用户", AppDriver.title(users));
		LinearLayout rows = (LinearLayout) users.findViewById(R.id.ll_addview);
		// After two presses, rows 0 and 2 are filled and row 1 is left empty, to check the
		// empty-row message.
		users.findViewById(R.id.btn_addview).performClick();
		users.findViewById(R.id.btn_addview).performClick();
		((EditText) rows.getChildAt(0).findViewById(R.id.et_name)).setText("赵强");
		((EditText) rows.getChildAt(0).findViewById(R.id.et_phone)).setText("139-0000-1234");
		rows.getChildAt(0).findViewById(R.id.tv_departmentId).performClick();
		pickDepartment(users, "技术部");
		assertEquals("技术部", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_departmentId)).getText().toString());
		((EditText) rows.getChildAt(2).findViewById(R.id.et_name)).setText("钱多多");
		((EditText) rows.getChildAt(2).findViewById(R.id.et_phone)).setText("123");
		AppDriver.titleBar(users).right().performClick();
		confirm();
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		String message = ((TextView) result.findViewById(R.id.tv_message)).getText().toString();
		// The summary shows how rows are judged. Dashes are stripped from 139-0000-1234 to give
		// the login 13900001234, and the initial password is its last six digits, 001234. An empty
		// row is reported by its 1-based number, so index 1 reads 第2行, and 123 is refused as a
		// phone number.
		assertEquals("共添加1人\n赵强（13900001234）已添加，登录名13900001234，初始密码001234\n"
				+ "第2行：姓名或手机号为空，未添加\n钱多多：手机号123不正确，未添加", message);
		result.findViewById(R.id.btn_copy).performClick();
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) users.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy button puts exactly the summary text on the clipboard.
		assertEquals(message, clip.getPrimaryClip().getItemAt(0).getText().toString());
		Activity list = userList(main);
		assertEquals("[李娜, 王芳, 张伟, 赵强]", names(list.getWindow().getDecorView()).toString());
		// The position text is department-title, so with no title given it reads 技术部- alone.
		assertTrue(AppDriver.texts(list).contains("技术部-"));
	}

	/** The phone's address book, as the contacts app provides it. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "孙丽", "SUN LI", 1, "137-1111-2222" });
			c.addRow(new Object[] { "周杰", "ZHOU JIE", 2, "13633334444" });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void userManagementImportsTickedPhoneContacts() throws Exception {
		// Registered before login so that the app's contacts queries reach PhoneBook.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity users = AppDriver.open(AppDriver.titleBar(userList(main)).right());
		// The phone-import entry replaces the typed-row form with the contacts list.
		users.findViewById(R.id.ll_phoneadd).performClick();
		AppDriver.idle(1000);
		assertTrue(users.findViewById(R.id.lv_phoneadd).isShown());
		assertFalse(users.findViewById(R.id.ll_addview_big).isShown());
		// Only the second contact is ticked; its number has no dashes, so the login is 13633334444
		// and the password is its last six digits, 334444.
		AppDriver.tapRow(users, "周杰");
		AppDriver.titleBar(users).right().performClick();
		confirm();
		assertEquals("共添加1人\n周杰（13633334444）已添加，登录名13633334444，初始密码334444",
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_message)).getText().toString());
	}

	@Test
	public void departmentsAreAddedRenamedAndDeletedWhenEmpty() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity list = admin(main, R.id.rl_function_1);
		// Each department shows its member count, so an empty department reads 0人.
		assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).containsAll(java.util.Arrays.asList("总经办", "1人", "技术部", "0人")));
		AppDriver.titleBar(list).right().performClick();
		((EditText) list.findViewById(R.id.et_name)).setText("市场部");
		((EditText) list.findViewById(R.id.et_ranks)).setText("5");
		list.findViewById(R.id.add_add).performClick();
		confirm();
		AppDriver.idle(1000);
		assertEquals("新增成功", ShadowToast.getTextOfLatestToast());
		// The rank typed as 5 shows in the list as 5. once the department is saved.
		assertTrue(AppDriver.texts(list).contains("5."));

		AppDriver.tapRow(list, "市场部");
		((EditText) list.findViewById(R.id.et_name)).setText("市场营销部");
		list.findViewById(R.id.edit_save).performClick();
		confirm();
		AppDriver.idle(1000);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppDriver.texts(list).contains("市场营销部"));

		AppDriver.tapRow(list, "销售部");
		list.findViewById(R.id.edit_del).performClick();
		confirm();
		// A department that still has members cannot be deleted, and the toast names how many it
		// has.
		assertEquals("销售部还有1人，不能删除", ShadowToast.getTextOfLatestToast());
		AppDriver.tapRow(list, "市场营销部");
		list.findViewById(R.id.edit_del).performClick();
		confirm();
		AppDriver.idle(1000);
		assertEquals("已删除市场营销部", ShadowToast.getTextOfLatestToast());
		assertFalse(AppDriver.texts(list).contains("市场营销部"));
	}

	@Test
	public void aDepartmentRankTooBigForANumberIsRefused() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity list = admin(main, R.id.rl_function_1);
		AppDriver.titleBar(list).right().performClick();
		((EditText) list.findViewById(R.id.et_name)).setText("市场部");
		((EditText) list.findViewById(R.id.et_ranks)).setText("99999999999");
		List<String> before = AppDriver.texts(list);
		list.findViewById(R.id.add_add).performClick();
		AppDriver.idle(1000);
		assertEquals("排列序号必须是整数", ShadowToast.getTextOfLatestToast());
		assertEquals(before, AppDriver.texts(list));
	}

	@Test
	public void theReportRelationIsPickedSavedAndShownAgain() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		main.findViewById(R.id.slide_relation).performClick();
		AppDriver.idle(800);
		Activity picker = AppDriver.start(AppDriver.nextStarted(0));
		AppDriver.idle(1500);
		assertEquals("汇报关系", AppDriver.title(picker));
		AppDriver.tapRow(picker, "李娜");
		AppDriver.tapRow(picker, "王芳");
		// A second tap on the same row unticks it again, so only the first colleague is saved.
		AppDriver.tapRow(picker, "王芳");
		AppDriver.titleBar(picker).right().performClick();
		// Saving is not instant: the picker is still open right after the press, and it closes
		// after the success toast.
		assertFalse(picker.isFinishing());
		AppDriver.idle(800);
		assertEquals("汇报关系保存成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(picker.isFinishing());
		main.findViewById(R.id.slide_relation).performClick();
		AppDriver.idle(800);
		Intent again = AppDriver.nextStarted(0);
		// On reopening, the saved relation comes in the column's itemlist and holds only the one
		// ticked colleague, id 10002.
		assertEquals("[{\"id\":10002,\"nickname\":\"李娜\"}]", AppDriver.column(again).getJSONArray("itemlist").toString());
		Activity picker2 = AppDriver.start(again);
		AppDriver.idle(1500);
		assertEquals(R.drawable.checkbox_checked, tick(picker2, "李娜"));
		assertEquals(R.drawable.checkbox_unchecked, tick(picker2, "王芳"));
	}

	/** The picture of a colleague row's tick box. */
	static int tick(Activity a, String name) {
		// Walks up from the name's view to its ContactListItemView row and returns the resource id
		// the tick box's drawable was made from; it throws if no such row lies above the name.
		View row = AppDriver.find(a, name);
		while (!(row instanceof ContactListItemView)) {
			row = (View) row.getParent();
		}
		return shadowOf(((ImageView) row.findViewById(R.id.select_checkbox)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void thePickerReturnsTheChosenColleagues() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		// the chat group screen, opened as the chat list's menu opens it, adds members through it
		// (creategroup 1, ticked, then 完成)
		Activity group = AppDriver.start(new Intent(main, ColumnActivity.class)
				.putExtra("json_object", "{\"function\":1406,\"title\":\"新建群组\",\"category\":0,\"id\":0}"));
		group.findViewById(R.id.img_addmember).performClick();
		Intent picking = AppDriver.nextStarted(0);
		Activity picker = AppDriver.start(picking);
		AppDriver.idle(1500);
		AppDriver.tapRow(picker, "李娜");
		AppDriver.tapRow(picker, "王芳");
		AppDriver.titleBar(picker).right().performClick();
		// A multiple pick returns ids ended by underscores and names ended by commas, so two picks
		// leave a trailing separator in each list.
		assertEquals("10002_10003_", shadowOf(picker).getResultIntent().getStringExtra("userlist"));
		assertEquals("lina,wangfang,", shadowOf(picker).getResultIntent().getStringExtra("namelist"));
		AppDriver.returnResult(picker, group, picking);
		AppDriver.idle(300);
		assertTrue(AppDriver.texts(group).toString(), AppDriver.texts(group).containsAll(java.util.Arrays.asList("李娜", "王芳")));
		// a single pick (creategroup 2) returns at the first tap
		((ValvozoCompanyMainActivity) main).startFunctionActivityForResult(105, 0, 0, 2);
		Activity single = AppDriver.start(AppDriver.nextStarted(0));
		AppDriver.idle(1500);
		AppDriver.tapRow(single, "张伟");
		assertTrue(single.isFinishing());
		assertEquals("张伟,", shadowOf(single).getResultIntent().getStringExtra("usernamelist"));
	}
}
