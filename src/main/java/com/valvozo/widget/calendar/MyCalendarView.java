/*
 * Builds a month grid of tappable day cells under the inflated title bar and month header. The
 * constructor pins month to the first day of the current month and draws it. The previous and next
 * buttons shift that same Calendar and redraw the whole grid. Tapping a day clones the date and
 * opens ColumnActivity with a post-editor JSON. The board id comes from setParams and is read only
 * at tap time, so setParams may be called after construction.
 */
package com.valvozo.widget.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnview.IColumnView;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.ColumnViewAttributeSet;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 日历（功能1408）：一个月一页，上月/下月翻页。点中一天就在category这个板块上写日报（1302），
 * 那一天作为日报的标题。Opened by the "+" of the user's own work-log list.
 */
public class MyCalendarView extends LinearLayout implements IColumnView {
	Activity act;
	TitleBar tb;
	TextView topDate;
	// the week line and the day rows of the month shown
	LinearLayout days;
	// the first day of the month shown
	Calendar month;
	long categoryId;

	static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	public MyCalendarView(Context context) {
		super(context);
	}

	public MyCalendarView(Context context, AttributeSet attrs) {
		// An attribute set built in code is passed on as null, so LinearLayout does not try to
		// read it as layout attributes. Any other set is passed through unchanged.
		super(context, attrs instanceof ColumnViewAttributeSet ? null : attrs);
		// The context must be an Activity, or this cast throws ClassCastException. The Activity is
		// needed later to start the editor and to create the cells.
		act = (Activity) context;
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.Calendar_DayBgColor);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mycalendarview, this);
		tb = (TitleBar) findViewById(R.id.titleBar);
		tb.right().setVisibility(GONE);
		tb.title().setText("选择日期");
		topDate = (TextView) findViewById(R.id.Top_Date);
		findViewById(R.id.btn_pre_month).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Calendar carries the year over: January minus one month becomes December of the
				// previous year.
				month.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		findViewById(R.id.btn_next_month).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				showMonth();
			}
		});
		days = new LinearLayout(context);
		days.setOrientation(VERTICAL);
		// days is added after the inflated content, so the grid sits below the title bar and month
		// header.
		addView(days, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		month = Calendar.getInstance();
		// Keeping month on day 1 lets DAY_OF_WEEK give the month's first weekday. It also keeps
		// paging stable: a date on the 31st plus one month would clamp to February's last day.
		month.set(Calendar.DAY_OF_MONTH, 1);
		showMonth();
	}

	/** The week line, then one row of seven cells per week; only the days of the month can be picked. */
	void showMonth() {
		topDate.setText(new SimpleDateFormat("yyyy年MM月").format(month.getTime()));
		// The previous month's rows are removed first; without this, each page turn would stack
		// another grid underneath.
		days.removeAllViews();
		LinearLayout row = newRow();
		for (int i = 0; i < 7; i++) {
			TextView t = newCell(row, WEEK[i]);
			t.setBackgroundResource(R.color.Calendar_WeekBgColor);
			t.setTextColor(getResources().getColor(R.color.Calendar_WeekFontColor));
		}
		// Sunday starts the week: blank cells up to the month's first day
		int blanks = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		row = newRow();
		// Calendar.SUNDAY is 1, so a month starting on a Wednesday (4) gets 3 blanks and a month
		// starting on a Sunday gets none.
		for (int i = 0; i < blanks; i++)
			newCell(row, "");
		for (int d = 1; d <= count; d++) {
			// The full-row check comes before the cell is added, so no empty row is left at the
			// end. For example, 3 blanks and 31 days make 34 cells: 4 full rows and a last row of
			// 6.
			if (row.getChildCount() == 7)
				row = newRow();
			// Each cell gets its own clone because month keeps changing as the user pages; the
			// listener must keep the date it was made for.
			final Calendar day = (Calendar) month.clone();
			day.set(Calendar.DAY_OF_MONTH, d);
			TextView t = newCell(row, String.valueOf(d));
			t.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					openEditor(day);
				}
			});
		}
		// The last row is padded to seven cells so its weighted cells get the same width as the
		// rows above. In the 34-cell example, one blank is added.
		while (row.getChildCount() < 7)
			newCell(row, "");
	}

	LinearLayout newRow() {
		LinearLayout row = new LinearLayout(act);
		row.setOrientation(HORIZONTAL);
		days.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	TextView newCell(LinearLayout row, String text) {
		TextView t = new TextView(act);
		t.setText(text);
		t.setGravity(Gravity.CENTER);
		t.setTextSize(16);
		t.setBackgroundResource(R.color.Calendar_DayBgColor);
		// A height of 44 density-independent pixels is converted to real pixels for this screen.
		int h = (int) (44 * getResources().getDisplayMetrics().density);
		// A width of 0 with weight 1 makes the seven cells share the row width equally.
		row.addView(t, new LayoutParams(0, h, 1));
		return t;
	}

	/** The post editor on this board, with the day as the log's title. */
	void openEditor(Calendar day) {
		Intent i = new Intent();
		try {
			JSONObject js = new JSONObject();
			js.put("function", 1302);
			js.put("category", categoryId);
			// The title is the tapped date as four-digit year, two-digit month and two-digit day,
			// followed by the work-log suffix.
			js.put("title", new SimpleDateFormat("yyyy年MM月dd日").format(day.getTime()) + "工作日报");
			// The JSON travels as a string extra. If building it throws, the editor is still
			// started, without that extra.
			i.putExtra("json_object", js.toString());
		} catch (Exception e) {
		}
		i.setClass(act, ColumnActivity.class);
		act.startActivity(i);
		// The slide animation applies to the transition just started, so this call must follow
		// startActivity.
		act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void setParams(JSONObject p) {
		// optLong gives 0 when "category" is missing or is not a number.
		categoryId = p.optLong("category");
	}

	@Override
	public TitleBar getTitleBar() {
		return tb;
	}

	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		// This column handles no commands and reacts to nothing, so each of these three callbacks
		// just returns 0.
		return 0;
	}

	@Override
	public int onActivite() {
		return 0;
	}

	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t) {
		return 0;
	}
}
