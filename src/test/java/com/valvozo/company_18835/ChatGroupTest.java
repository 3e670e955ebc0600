/*
 * Tests the chat-group screen through the app's own menus, against the server the Server rule
 * provides. One test creates a group: an empty name is refused with a toast, members come back
 * from the colleague picker (function 105), and the saved group then appears under the chat tab's
 * existing-groups entry. The other two tests open a group's info screen through groupInfo and
 * compare the owner with a plain member. The owner can remove a member, and the removal still
 * holds when the screen is reopened. The member sees a disabled name field and neither the done
 * button nor the add button.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.valvozo.android.columnactivity.ValvozoBaseActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A chat group (1406): made from the chat tab's menu, seen and changed from a group chat's menu. */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupTest {
	/**
	 * JUnit builds a new test instance for every test method, so each test gets its own rule
	 * object.
	 */
	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	/**
	 * The done button is the right-hand item of the current column's title bar; the cast needs the
	 * screen to be the column base activity.
	 */
	static View done(Activity group) {
		return ((ValvozoBaseActivity) group).getCurrentColumnView().getTitleBar().right();
	}

	@Test
	public void aNewGroupIsNamedFilledFromTheColleaguesAndSaved() throws Exception {
		Activity main = ChatTest.chatTab("zhangwei", "123456");
		ChatTest.chatList(main).getTitleBar().right().performClick();
		AppDriver.chooseFromMenu("新建群组");
		Activity group = AppDriver.start(AppDriver.nextStarted(0));
		assertEquals("新建群组", AppDriver.title(group));
		// Pressed before any name is entered, so the empty-name check fires and nothing is saved
		// yet.
		done(group).performClick();
		assertEquals("群组名称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) group.findViewById(R.id.et_groupname)).setText("市场活动组");
		// the colleague picker (105) chooses the members
		group.findViewById(R.id.img_addmember).performClick();
		// The picker is started for a result, and function 105 in its column confirms that it is
		// the colleague picker.
		Intent picking = AppDriver.nextStarted(0);
		assertEquals(105, AppDriver.column(picking).getInt("function"));
		Activity picker = AppDriver.start(picking);
		AppDriver.waitFor(() -> AppDriver.texts(picker).contains("王芳"), 3000);
		AppDriver.tapRow(picker, "李娜");
		AppDriver.tapRow(picker, "王芳");
		AppDriver.titleBar(picker).right().performClick();
		// Hands the picker's result back to the group screen under the intent that started it; the
		// 100 ms that follow let the member rows be drawn.
		AppDriver.returnResult(picker, group, picking);
		AppDriver.pass(java.time.Duration.ofMillis(100));
		assertTrue(AppDriver.texts(group).containsAll(List.of("李娜", "王芳")));
		done(group).performClick();
		// A successful save finishes the screen; waitFor allows up to 3000 ms for that to happen.
		assertTrue(AppDriver.waitFor(group::isFinishing, 3000));
		// it is one of the user's groups now
		ChatTest.chatList(main).getTitleBar().right().performClick();
		AppDriver.chooseFromMenu("已有群组");
		Activity groups = AppDriver.start(AppDriver.nextStarted(0));
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(groups).contains("市场活动组"), 3000));
	}

	/** A group chat's title menu: 对话信息. */
	static Activity groupInfo(String user, String password) {
		Activity chat = ChatTest.openChat(ChatTest.chatTab(user, password), "产品讨论组");
		((ValvozoBaseActivity) chat).getCurrentColumnView().getTitleBar().right().performClick();
		AppDriver.chooseFromMenu("对话信息");
		Activity group = AppDriver.start(AppDriver.nextStarted(0));
		AppDriver.waitFor(() -> AppDriver.texts(group).contains("李娜"), 3000);
		return group;
	}

	@Test
	public void theOwnerRemovesAMemberOfHisGroup() throws Exception {
		Activity group = groupInfo("zhangwei", "123456");
		assertEquals("产品讨论组", ((EditText) group.findViewById(R.id.et_groupname)).getText().toString());
		assertTrue(AppDriver.texts(group).contains("群主"));
		// The remove icon is in the row that holds the member's name, so the search goes up one
		// level from the name's view.
		View lina = (View) AppDriver.find(group, "李娜").getParent();
		lina.findViewById(R.id.img_delmember).performClick();
		AppDriver.pass(java.time.Duration.ofMillis(100));
		assertFalse(AppDriver.texts(group).contains("李娜"));
		done(group).performClick();
		assertTrue(AppDriver.waitFor(group::isFinishing, 3000));
		// Reopens the info screen with a copy of its intent, so the member list loads afresh and
		// shows whether the removal was saved.
		Activity again = AppDriver.start(new Intent(group.getIntent()));
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(again).contains("张伟"), 3000));
		assertFalse(AppDriver.texts(again).contains("李娜"));
	}

	@Test
	public void aMemberSeesTheGroupButCannotChangeIt() throws Exception {
		Activity group = groupInfo("lina", "654321");
		assertTrue(AppDriver.texts(group).contains("张伟"));
		// The name field is disabled, and the done and add buttons are GONE, not merely disabled.
		assertFalse(group.findViewById(R.id.et_groupname).isEnabled());
		assertEquals(View.GONE, done(group).getVisibility());
		assertEquals(View.GONE, group.findViewById(R.id.img_addmember).getVisibility());
		assertFalse(AppDriver.texts(group).contains("群主"));
	}
}
