/*
 * Walks the work-log columns: the staff list, one user's logs with likes and follow-ups, and the
 * logged-in user's calendar. A calendar day opens a pre-titled post editor, and a pull on the list
 * then shows the new log. logsOf logs in and opens the staff list once per test, keeping it in
 * workLogs. Each logsOf call taps a name and opens that user's list through ForumTest.open.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.TextView;

import com.valvozo.android.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The staff work logs (110, "工作日报" of the "more" tab) → one user's logs (111): likes, a log
 * with its follow-ups (1301); on the user's own list "+" opens the calendar (1408), whose days
 * open the post editor (1302) on the user's work-log board.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkLogTest {

	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	/**
	 * Null at the start of each test, since JUnit makes a new instance per test method; set by the
	 * first logsOf call and reused by later ones.
	 */
	Activity workLogs;

	/** The logs of a colleague, from the work-log list as a user opens them. */
	Activity logsOf(String name) throws Exception {
		if (workLogs == null) {
			workLogs = AppDriver.openMore(AppDriver.login("zhangwei", "123456"), "工作日报");
			AppDriver.idle(1500);
		}
		// The row is matched by the user's display name, so that name must be on the list.
		AppDriver.tapRow(workLogs, name);
		return ForumTest.open(AppDriver.nextStarted(0));
	}

	static TitleBar bar(Activity a) {
		return (TitleBar) a.findViewById(R.id.titleBar);
	}

	@Test
	public void aColleaguesLogsCanBeLikedAndOpened() throws Exception {
		Activity mine = logsOf("张伟");
		List<String> texts = AppDriver.texts(workLogs);
		assertTrue(texts.toString(), texts.contains("2025年12月11日工作日报"));
		assertEquals("张伟的工作日报", AppDriver.title(mine));
		// On the user's own list the title bar's right button is shown; on a colleague's list it
		// is hidden.
		assertTrue(bar(mine).right().isShown());
		// The like view is looked up again after each answer, so each check reads the view as it
		// is shown then.
		TextView like = (TextView) mine.findViewById(R.id.itemLike);
		assertEquals("(1)", like.getText().toString());
		Drawable notLiked = like.getCompoundDrawables()[0];
		like.performClick();
		AppDriver.idle(1000);
		like = (TextView) mine.findViewById(R.id.itemLike);
		assertEquals("(2)", like.getText().toString());
		// Liking raises the count by one and swaps the icon; the second tap restores both, down to
		// the same Drawable object.
		assertNotSame(notLiked, like.getCompoundDrawables()[0]);
		// a second tap takes the like back
		like.performClick();
		AppDriver.idle(1000);
		like = (TextView) mine.findViewById(R.id.itemLike);
		assertEquals("(1)", like.getText().toString());
		assertSame(notLiked, like.getCompoundDrawables()[0]);

		AppDriver.tapRow(mine, "2025年12月10日工作日报");
		Intent i = AppDriver.nextStarted(0);
		assertEquals(1301, AppDriver.column(i).getInt("function"));
		texts = AppDriver.texts(ForumTest.open(i));
		// In the opened log, the first follow-up's text is the entry right after the "#1" label.
		assertEquals("辛苦了！", texts.get(texts.indexOf("#1") + 1));

		// another's logs can be read but not written
		Activity hers = logsOf("李娜");
		assertEquals("李娜的工作日报", AppDriver.title(hers));
		assertFalse(bar(hers).right().isShown());
		assertTrue(AppDriver.texts(hers).contains("拜访两家客户，整理报价单并提交审批。"));
	}

	@Test
	public void theCalendarsDayOpensTheEditorOnTheUsersBoard() throws Exception {
		Activity mine = logsOf("张伟");
		bar(mine).right().performClick();
		Intent i = AppDriver.nextStarted(0);
		assertEquals(1408, AppDriver.column(i).getInt("function"));
		Activity calendar = AppDriver.start(i);
		Calendar month = Calendar.getInstance();
		TextView top = (TextView) calendar.findViewById(R.id.Top_Date);
		// The header shows the current month as yyyy年MM月; the next-month button moves it one
		// month, and Calendar.add carries the year over after December.
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(month.getTime()), top.getText().toString());
		calendar.findViewById(R.id.btn_next_month).performClick();
		month.add(Calendar.MONTH, 1);
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(month.getTime()), top.getText().toString());
		// every day of that month, none of the next
		assertTrue(AppDriver.texts(calendar).contains(String.valueOf(month.getActualMaximum(Calendar.DAY_OF_MONTH))));
		assertFalse(AppDriver.texts(calendar).contains(String.valueOf(month.getActualMaximum(Calendar.DAY_OF_MONTH) + 1)));
		AppDriver.find(calendar, "15").performClick();
		i = AppDriver.nextStarted(0);
		JSONObject editorColumn = AppDriver.column(i);
		assertEquals(1302, editorColumn.getInt("function"));
		// Day 15 opens the editor column 1302 on board 601, the user's work-log board.
		assertEquals(601, editorColumn.getLong("category"));
		month.set(Calendar.DAY_OF_MONTH, 15);
		// The editor's title is prefilled with the chosen day in the yyyy年MM月dd日 format followed
		// by "工作日报".
		String day = new SimpleDateFormat("yyyy年MM月dd日").format(month.getTime()) + "工作日报";
		Activity editor = ForumTest.open(i);
		assertEquals(day, ((EditText) editor.findViewById(R.id.txt_title)).getText().toString());
		((EditText) editor.findViewById(R.id.txt_content)).setText("完成样品验收，安排下周客户拜访。");
		AppDriver.find(editor, "发布").performClick();
		AppDriver.idle(2000);
		assertTrue(editor.isFinishing());

		// back on the own list, a pull shows the new log first
		AppDriver.pullDown(mine.findViewById(R.id.result_list_container));
		AppDriver.idle(1500);
		List<String> texts = AppDriver.texts(mine);
		// indexOf(day) >= 0 requires the new log to be listed at all, and it must come before the
		// older log opened in the first test.
		assertTrue(texts.toString(), texts.indexOf(day) >= 0 && texts.indexOf(day) < texts.indexOf("2025年12月10日工作日报"));
	}
}
