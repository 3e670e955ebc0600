/*
 * A RelativeLayout column view in which the user writes either a new post or a comment, with an
 * emoji panel, an image grid, an article toggle, a visibility choice and a place name. setParams
 * picks the mode: an itemid above zero means comment mode, anything else means new post. Click
 * listeners and preCommand, which the host activity calls with command ids and activity results,
 * fill the shared fields power, departmentId, userList, addr and category. doPublish reads those
 * fields into a ChatItemDataUploader and starts the upload, and onCommandFinished reads the server
 * reply and closes the activity when status is 1.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.TakePhotoUtil;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.service.ChatItemData;
import com.valvozo.android.service.ChatItemDataUploader;
import com.valvozo.android.utils.ZSEmojiParser;
import com.valvozo.android.view.TitleBar;
import com.valvozo.android.view.ZSEmojiEditText;
import com.valvozo.android.view.ZSImageTableView;
import com.valvozo.android.view.ZSLinearLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CV_HomePage_Publish extends RelativeLayout implements
		IColumnView {
	/**
	 * The host activity, cast from the constructor's context; several paths also cast it to
	 * ValvozoBaseActivity or ColumnActivity, so the host must be both for those paths to work.
	 */
	Activity act;
	TitleBar tb;
	TakePhotoUtil takePhoto;
	ZSEmojiEditText et_publish;
	/**
	 * When above zero, doPublish sends a comment on this item instead of a new post; setParams
	 * sets it.
	 */
	long itemid;
	long eventId;
	String funcName;
	/**
	 * Visibility state: power 0 is everyone, 1 is the department in departmentId, 2 is the users
	 * in userList; power changes in the alert's first row and in preCommand's result branches.
	 */
	String departmentId = "";
	String userList = "";
	String addr = "";
	int power = 0;
	/**
	 * Either 0 or 1; the rl_iswork toggle flips it, and 1 shows the title row and sends the title.
	 */
	long category = 0;
	TextView tv_permission;
	TextView tv_addr;

	RelativeLayout emoji_layout;

	/** 表情页 */
	private ViewPager emojiViewPage;
	/** 删除键 */
	private ImageButton emoji_del;
	/** 每页表情的网格 */
	private List<View> gridViews = new ArrayList<View>();
	/** 表情下标的小点 */
	private LinearLayout emoji_point;
	/** 表情下标的小点 数组 */
	private ArrayList<ImageView> pointViews;

	/**
	 * BIGGER and SMALLER travel in arg1 of a MSG_RESIZE message from the resize listener to
	 * InputHandler.
	 */
	private final int BIGGER = 1;
	private final int SMALLER = 2;
	private final int MSG_RESIZE = 1;

	/** 用来实现：在表情显示时点击输入框后，输入框不变小 */
	private boolean canHidden = true;

	/** 当输入框大小变化是，要去对表情面板，标题的操作 */
	private InputHandler mHandler = new InputHandler();

	/** 表情翻页时更新下标小点 */
	ViewPager.OnPageChangeListener pageChanged = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			draw_Point(position);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}

	};

	/************************************* 表情初始化 Begin ***************************************************/
	/** 初始化底部红点 */
	private void init_Point() {
		// One dot per page, so this must run after createPageViewList has filled gridViews; with
		// no pages it adds no dots.
		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < gridViews.size(); i++) {
			imageView = new ImageView(act);
			imageView.setBackgroundResource(R.drawable.emoji_point_1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			// Margins and size are raw pixel values, not dp.
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			emoji_point.addView(imageView, layoutParams);
			if (i == 0) {
				/** 默认选中第一张 */
				imageView.setBackgroundResource(R.drawable.emoji_point_2);
			}
			pointViews.add(imageView);
		}
	}

	/** 加载每页的数据 */
	private void createPageViewList() {
		// One GridView per page list, appended in order, which is the order the ViewPager shows
		// them.
		for (List<Map<String, Object>> listItems : ZSEmojiParser.DapterList) {
			SimpleAdapter simpleAdapter = new SimpleAdapter(act, listItems,
					R.layout.team_layout_single_expression_cell,
					new String[] { "image" }, new int[] { R.id.image });
			GridView gridView = new GridView(act);
			gridView.setAdapter(simpleAdapter);
			gridView.setNumColumns(7);
			gridView.setGravity(Gravity.CENTER);
			gridView.setHorizontalSpacing(1);
			gridView.setVerticalSpacing(1);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The global emoji index assumes 20 entries per page: page 2, cell 3 gives
					// index 43.
					int page = emojiViewPage.getCurrentItem();
					String emojiText = ZSEmojiParser.emojiNameList.get(page * 20
							+ position);
					// The name is inserted at the selection start, and any selected text stays in
					// place.
					et_publish.getText().insert(et_publish.getSelectionStart(),
							emojiText);
				}
			});
			gridViews.add(gridView);
		}
	}

	/** 高亮当前页对应的点 */
	public void draw_Point(int index) {
		// Only the dot at index gets emoji_point_2; an index past the last dot highlights none.
		for (int i = 0; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(
						R.drawable.emoji_point_2);
			} else {
				pointViews.get(i).setBackgroundResource(
						R.drawable.emoji_point_1);
			}
		}
	}

	/************************************* 表情初始化 End ***************************************************/

	class InputHandler extends Handler {

		/**
		 * Runs on the thread that built the view; when canHidden is false, which happens while the
		 * emoji panel is open, resize messages leave iv_emoji alone.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE: // 输入框大小变化
				if (canHidden) {
					if (msg.arg1 == BIGGER) { // 布局变大（键盘收起）
						findViewById(R.id.iv_emoji).setVisibility(View.GONE);
					} else {
						findViewById(R.id.iv_emoji).setVisibility(View.VISIBLE);
					}
				}

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * Inflates nothing and sets no fields; only the two-argument constructor builds the layout and
	 * listeners.
	 */
	public CV_HomePage_Publish(Context context) {
		super(context);
	}

	public CV_HomePage_Publish(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity.
		act = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_public_dynamic, this);

		tb = (TitleBar) findViewById(R.id.titleBar);
		tb.title().setText("发布动态");
		tb.left().setVisibility(View.VISIBLE);

		tb.right().setVisibility(View.VISIBLE);
		// The right-hand title button sends the post through doPublish.
		tb.right().setText("发表");
		tb.right().setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				doPublish();
			}
		});

		((ZSImageTableView) findViewById(R.id.layout_filelist))
				.setImageHeight("dp", 50);
		((ZSImageTableView) findViewById(R.id.layout_filelist)).setImageWidth(
				"dp", 50);
		((ZSImageTableView) findViewById(R.id.layout_filelist)).initAddImage();
		((ZSImageTableView) findViewById(R.id.layout_filelist))
				.setAddButton(true);
		((ZSImageTableView) findViewById(R.id.layout_filelist))
				.setCanDelete();
		((ZSImageTableView) findViewById(R.id.layout_filelist))
				.setColumnCount(6);
		// The photo helper is handed to the host with command 640; the host later drives it
		// through commands 620 and 630 in preCommand.
		takePhoto = new TakePhotoUtil(act);
		((ValvozoBaseActivity) act).doCommand(640, takePhoto, null);

		// 初始化 表情 相关的操作
		et_publish = (ZSEmojiEditText) findViewById(R.id.et_publish);

		emojiViewPage = (ViewPager) findViewById(R.id.emoji_viewpage);
		emoji_del = (ImageButton) findViewById(R.id.emoji_del);
		emoji_point = (LinearLayout) findViewById(R.id.emoji_point);
		// Order matters: init_Point counts the pages that createPageViewList adds.
		createPageViewList();
		init_Point();

		// The adapter keeps the same gridViews list, so pages and dots stay in step.
		emojiViewPage.setAdapter(new ViewPagerAdapter(gridViews));

		emojiViewPage.setVerticalScrollBarEnabled(true);

		emojiViewPage.setOnPageChangeListener(pageChanged);

		emoji_del.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// If the character before the cursor is ']' and the text from the last '[' up to
				// the cursor is a known emoji name, the whole token is deleted; otherwise one
				// character goes. Example: text "ab[xy]" with the cursor at 6 gives index_Begin 2
				// and candidate "[xy]"; if the list holds it, characters 2 to 6 are removed,
				// leaving "ab". With the cursor at 0 nothing happens.
				int selection = et_publish.getSelectionStart();
				String text = et_publish.getText().toString();
				Editable editable = et_publish.getText();

				if (selection > 0) {
					String text2 = text.substring(selection - 1, selection);
					String text_Before = text.substring(0, selection);
					if ("]".equals(text2)) {
						int index_Begin = text_Before.lastIndexOf("[");
						// With no '[' before the cursor the candidate is empty instead of a
						// substring that starts at -1.
						String emoji = index_Begin >= 0 ? text.substring(index_Begin, selection) : "";
						if (ZSEmojiParser.emojiNameList.contains(emoji)) {
							editable.delete(index_Begin, selection);
						} else {
							editable.delete(selection - 1, selection);
						}
					} else {
						editable.delete(selection - 1, selection);
					}

				}
			}
		});

		findViewById(R.id.rl_iswork).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						// Moving focus off the editor fires its focus listener, which closes an
						// open emoji panel.
						et_publish.clearFocus();
						tv_permission.requestFocus();
						// Flips category between 0 and 1 and keeps the title row and checkbox in
						// step with it.
						if (category == 0) {
							category = 1;
							findViewById(R.id.ll_publish_title).setVisibility(
									View.VISIBLE);
							((CheckBox) findViewById(R.id.cb_iswork))
									.setChecked(true);
						} else if (category == 1) {
							category = 0;
							findViewById(R.id.ll_publish_title).setVisibility(
									View.GONE);
							((CheckBox) findViewById(R.id.cb_iswork))
									.setChecked(false);
						}
					}
				});

		// et_publish失去焦点时收起表情面板
		et_publish.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus loss with the panel open, both the panel and iv_emoji are hidden and
				// canHidden goes back to true.
				if (!hasFocus) {
					if (emoji_layout.getVisibility() == View.VISIBLE) { // 如果表情界面可见，则去掉表情界面
						canHidden = true;
						emoji_layout.setVisibility(View.GONE);
						if (findViewById(R.id.iv_emoji).getVisibility() == View.VISIBLE) {
							findViewById(R.id.iv_emoji)
									.setVisibility(View.GONE);
						}

					}
				}
			}
		});

		findViewById(R.id.rl_addr).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						et_publish.clearFocus();
						tv_permission.requestFocus();
						// Opens ColumnActivity with function 1422 and category 0 for request code
						// 2000; preCommand's result code 3 branch reads name and address extras.
						Intent i = new Intent();
						JSONObject js = new JSONObject();
						try {
							js.put("function", 1422);
							js.put("category", 0);
						} catch (JSONException e) {
						}
						i.putExtra("json_object", js.toString());
						i.setClass(((ValvozoBaseActivity) act),
								ColumnActivity.class);
						act.startActivityForResult(i,
								2000);
						(act).overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				});

		findViewById(R.id.rl_permission).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						et_publish.clearFocus();
						tv_permission.requestFocus();
						showPermissionAlert();
					}
				});

		tv_permission = (TextView) findViewById(R.id.tv_permission);
		tv_addr = (TextView) findViewById(R.id.tv_addr);

		// Tapping the editor while the panel is open closes the panel and forces the keyboard;
		// canHidden returns to true so resizes toggle iv_emoji again.
		et_publish.setOnClickListener(new OnClickListener() {
			InputMethodManager imm = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			@Override
			public void onClick(View v) {
				// 显示键盘
				if (emoji_layout.getVisibility() == View.VISIBLE) {
					canHidden = true;
					emoji_layout.setVisibility(View.GONE);
					imm.showSoftInput(et_publish, InputMethodManager.SHOW_FORCED);
				}
			}
		});

		// 监听 大小 是否变化，从而去改变 表情面板 和标题

		ZSLinearLayout layout_resize = (ZSLinearLayout) findViewById(R.id.ll_resize);
		// Equal heights count as BIGGER; only a shrinking height is SMALLER.
		layout_resize.setOnResizeListener(new ZSLinearLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				// The change is posted to mHandler, so the visibility change runs in a later
				// message, not inside the resize callback.
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
		});
		// 底下表情布局
		emoji_layout = (RelativeLayout) findViewById(R.id.emoji_layout);
		// 底下表情布局的点击事件
		findViewById(R.id.iv_emoji).setOnClickListener(new OnClickListener() {
			InputMethodManager imm = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			@Override
			public void onClick(View v) {
				// Switches between the emoji panel and the keyboard; canHidden is false while the
				// panel shows, so the resize from hiding the keyboard does not hide iv_emoji.
				if (emoji_layout.getVisibility() == View.VISIBLE) {
					canHidden = true;
					emoji_layout.setVisibility(View.GONE);
					// 显示键盘
					imm.showSoftInput(et_publish, InputMethodManager.SHOW_FORCED);
				} else if (emoji_layout.getVisibility() == View.GONE) {
					canHidden = false;
					emoji_layout.setVisibility(View.VISIBLE);
					// 隐藏键盘
					imm.hideSoftInputFromWindow(et_publish.getWindowToken(), 0);
				}
			}
		});
	}

	@Override
	public void setParams(JSONObject params) {
		try {

			// A positive itemid switches to comment mode and hides ll_hidden; otherwise itemid is
			// reset to 0 and the post-only options show.
			if (params.has("itemid") && params.getLong("itemid") > 0) {
				// 1. 设置itemid
				itemid = params.getLong("itemid");
				tb.title().setText("发表评论");

				findViewById(R.id.ll_hidden).setVisibility(View.GONE);
			} else {
				itemid = 0;
				tb.title().setText("发布动态");

				findViewById(R.id.ll_hidden).setVisibility(View.VISIBLE);
			}
			if (params.has("funcname")) {
				funcName = params.getString("funcname");
			} else {
				funcName = "";
			}
			if (params.has("eventid")) {
				eventId = params.getLong("eventid");
			} else {
				eventId = 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public TitleBar getTitleBar() {
		return tb;
	}

	@Override
	public int onActivite() {
		return 0;
	}

	/**
	 * Dispatches on cmdId and always returns 0.
	 */
	@Override
	public int preCommand(int cmdId, Object data1, Object data2) {
		// Replaces "saved_state" in the activity's JSON with an array of the image table's
		// entries, in table order.
		if (cmdId == 720) {
			JSONObject json = ((ColumnActivity) act).getJSONObject();
			if (json.has("saved_state"))
				json.remove("saved_state");
			ZSImageTableView imgTable = ((ZSImageTableView) findViewById(R.id.layout_filelist));
			List<JSONObject> imageList = imgTable.getImageArray();

			JSONArray savedState = new JSONArray();
			for (int i = 0; i < imageList.size(); i++) {
				try {
					savedState.put(i, imageList.get(i));
				} catch (JSONException e) {
				}
			}
			try {
				json.put("saved_state", savedState);
			} catch (JSONException e) {
			}
		} else if (cmdId == 670) {
			act.finish();
		} else if (cmdId == 620) {
			takePhoto.showDialog();
		} else if (cmdId == 630) {
			// data1 is the photo's file name, added to the grid as {"image": fileName}.
			String fileName = (String) data1;
			ZSImageTableView imageTable = (ZSImageTableView) findViewById(R.id.layout_filelist);
			try {
				imageTable.addItem(new JSONObject().put("image", fileName));
			} catch (Exception e) {
			}
		}else if (cmdId==690) {
			int resultCode = (Integer) data1;
			if (resultCode == 2) {
				Intent i = (Intent) data2;
				String departmentid = i.getStringExtra("departmentid");
				String departmentname = i.getStringExtra("departmentname");
				// The department is taken only when the id is non-null and is neither empty nor
				// "0" and the name is not empty; power becomes 1 and userList is kept as it is.
				if (departmentid != null && !"".equals(departmentname) && !"".equals(departmentid) && !"0".equals(departmentid)) {
					departmentId = departmentid;
					power = 1;
					tv_permission.setText(departmentname);
				}
			} else if(resultCode == 1) {
				Intent i = (Intent) data2;
				String userIdList = i.getStringExtra("userlist");
				String namelist = i.getStringExtra("usernamelist");
				// The pick is taken unless both extras equal the empty string; a null extra counts
				// as non-empty here, and power becomes 2.
				if (!"".equals(namelist)||!"".equals(userIdList)) {
					userList = userIdList;
					power = 2;
					tv_permission.setText(namelist);
				}
			}else if(resultCode == 3) {
				Intent i=(Intent) data2;
				String name=i.getStringExtra("name");
				String address=i.getStringExtra("address");
				// An empty name shows "不显示" (not shown); addr receives the name, which doPublish
				// sends as address.
				if("".equals(name)){
					tv_addr.setText("不显示");
				}else{
					tv_addr.setText(name);					
				}
				addr=name;	
			}
		}
		return 0;
	}

	@Override
	public int onCommandFinished(ICommandReactor reactor, ValvozoCompanyTask task) {
		// The task must be a ValvozoCompanyAPITask; a non-JSON result or a missing status throws
		// JSONException, which is printed, and the view stays open.
		ValvozoCompanyAPITask t = (ValvozoCompanyAPITask) task;
		String result = t.getResult();
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("message"))
				Toast.makeText(act, json.getString("message"), Toast.LENGTH_LONG)
						.show();
			// Only status 1 closes the activity; any "message" was already toasted, whatever the
			// status.
			if (json.getLong("status") == 1) {
				act.finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return 0;
	}

	// 弹出权限窗口
	private void showPermissionAlert() {
		final AlertDialog alertDialog = new AlertDialog.Builder(act).create();
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.alertdialog_publish_dynamic, null);
		RelativeLayout rl_1 = (RelativeLayout) view.findViewById(R.id.rl_1);
		RelativeLayout rl_2 = (RelativeLayout) view.findViewById(R.id.rl_2);
		RelativeLayout rl_3 = (RelativeLayout) view.findViewById(R.id.rl_3);
		final ImageView iv_1 = (ImageView) view.findViewById(R.id.iv_1);

		// 判断状态
		if (power != 0) {
			iv_1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.permission_unchecked));
		} else {
			iv_1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.permission_checked));
		}

		rl_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing everyone resets power to 0 but keeps departmentId and userList.
				tv_permission.setText("所有人可见");
				power = 0;
				alertDialog.dismiss();
			}
		});
		rl_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				try {
					JSONObject jt = new JSONObject();
					// The current userList goes along as itemlist only when it is non-empty;
					// function 105 with creategroup 1 opens the user picker.
					if (userList.length() > 0) {
						jt.put("itemlist", userList);
					}
					jt.put("creategroup", 1);
					jt.put("function", 105);
					if (userList.length() > 0) {
						jt.put("itemlist", userList);
					}

					i.putExtra("json_object", jt.toString());
				} catch (Exception e) {
				}

				i.setClass(act, ColumnActivity.class);
				act.startActivityForResult(i, 2000);
				act.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				// The first row's mark is cleared at once, but power changes only when preCommand
				// gets a result.
				iv_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.permission_unchecked));
				alertDialog.dismiss();
			}
		});
		rl_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				JSONObject js = new JSONObject();
				try {
					// Function 115 with creategroup 1 and category 0, same request code 2000 as
					// the other pickers.
					js.put("function", 115);
					js.put("creategroup", 1);
					js.put("category", 0);
				} catch (JSONException e) {
				}
				i.putExtra("json_object", js.toString());
				i.setClass(((ValvozoBaseActivity) act), ColumnActivity.class);
				act.startActivityForResult(i, 2000);
				(act).overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);

				iv_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.permission_unchecked));
				alertDialog.dismiss();
			}
		});

		// Zero padding around the custom view; touching outside cancels the dialog.
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	/**
	 * 填充数据的适配器
	 */
	class ViewPagerAdapter extends PagerAdapter {

		/**
		 * Holds the same list as gridViews; pages are reused, never rebuilt.
		 */
		private List<View> pageViews;

		public ViewPagerAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the match test.
			return view == (object);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));

			// The view added to the container is the key ViewPager stores for this position.
			return pageViews.get(position);
		}
	}

	/**
	 * Builds a ChatItemData and uploader from the view state and starts the upload, or toasts when
	 * there is nothing to send.
	 */
	void doPublish() {
		DT_ValvozoDataUtil dataUtil = new DT_ValvozoDataUtil(act);
		dataUtil.getLoginInfo();
		String postContent = et_publish.getText().toString();
		//文章标题
		String title = ((TextView) findViewById(R.id.et_publish_title))
				.getText().toString().trim();
		// An empty trimmed title becomes "大家来讨论"; it is sent only for articles.
		if (null==title||title.length() < 1) {
			title = "大家来讨论";
		}
		// Board, post, user and text fields are set to fixed values here; in comment mode boardId
		// is later set to itemid.
		ChatItemData chatItem = new ChatItemData();
		chatItem.setBoardId(0);
		chatItem.setCompanyId(((ValvozoBaseActivity) act).getCompanyId());
		chatItem.setCreatedTime(new Date().getTime());
		chatItem.setLocalPid(1);
		chatItem.setPostId(0);
		chatItem.setText("");
		chatItem.setContent("");
		chatItem.setTicket(dataUtil.checkTicket());
		chatItem.setUserId(1);
		chatItem.setUsername("");
		// 找有没有 图片，往其中 加 图片

		ZSImageTableView imgTable = ((ZSImageTableView) findViewById(R.id.layout_filelist));
		List<JSONObject> imageList = imgTable.getImageArray();
		// Each grid entry's "image" string is attached; entries without that key are skipped.
		for (int i = 0; i < imageList.size(); i++) {
			try {
				chatItem.addImage(imageList.get(i).getString("image"));
			} catch (JSONException e) {
			}
		}
		ChatItemDataUploader uploader = new ChatItemDataUploader(chatItem, act,
				((ValvozoBaseActivity) act).getIncomingHandler());
		// Comment mode sends function name "comment" with funcName, content and eventid to
		// uploadServer plus "companyhomedynamic.do?cid=".
		if (itemid > 0) {
			chatItem.setBoardId(itemid);
			uploader.useFunctionName("comment");
			uploader.setPostValue("funcName", funcName);
			uploader.setPostValue("content", postContent);
			uploader.setPostValue("eventid", String.valueOf(eventId));
			uploader.setServerName(((ValvozoBaseActivity) act).getValvozoApp().optString("uploadServer") + "companyhomedynamic.do?cid=");
		} else {
			uploader.setPostValue("address", addr);
			uploader.setPostValue("category", String.valueOf(category));
			uploader.setPostValue("content", postContent);

			uploader.setPostValue("power", String.valueOf(power));
			uploader.setPostValue("department", departmentId);

			// The field itself is rewritten: "12_34" becomes "12,34" and is sent as ownerid.
			userList=userList.replaceAll("_", ",");
			
			uploader.setPostValue("ownerid", userList);

			// The title is sent only for articles (category 1).
			if (category == 1) { // category是 0、1（1是文章，文章有标题等，0就是普通的，圈子内发表）
				uploader.setPostValue("title", title);
			}
			uploader.setPostValue("funcName", "companytalk");
			uploader.setServerName(((ValvozoBaseActivity) act).getValvozoApp().optString("uploadServer") + "companytalk.do?cid=");
		}

		// The empty check comes after the uploader is set up: with no images and no text nothing
		// is sent, and a title alone does not count.
		if (imageList.size() < 1 && postContent.length() < 1) {
			Toast toast = Toast.makeText(act, "没有内容可发表", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			uploader.startUpload();
			((ValvozoBaseActivity) act).showProgress("正在上传", "请稍等。。。");
		}

	}
}
