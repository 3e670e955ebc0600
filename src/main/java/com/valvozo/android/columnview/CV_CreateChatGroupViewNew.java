/*
 * Native-view screen for creating a chat group or viewing and editing an existing one, with the
 * name in an EditText and the members in a ListView. setParams picks new-group or locked mode from
 * the board id. getChatInfo requests board info as command 700, and preCommand then fills in the
 * name and members and unlocks editing when the logged-in user owns the group. Picker results
 * arrive as command 690 and replace the member list. useridList is shared with the adapter, so
 * deletions made in the list are what createOrUpdate sends as command 710.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyChatToTask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.ValvozoAppUtil;
import com.valvozo.util.ValvozoCompanyBase;
import com.valvozo.widget.image.CircularImage;
import com.valvozo.widget.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CV_CreateChatGroupViewNew extends RelativeLayout implements IColumnView {
	long boardId = 0;
	/**
	 * Owner of the board from the last 700 reply; it is passed on to the member picker.
	 */
	Long owerId = 0l;

	Activity act;
	TitleBar tb;
	LinearLayout ll_chatgrouplist;
	EditText et_groupName;
	ListView lv_chatgroup;
	/**
	 * Current members as maps with "id" (Long) and "name" (String); the adapter holds this same
	 * list object, so deletions there change it.
	 */
	List<Map<String, Object>> useridList = new ArrayList<Map<String, Object>>();

	public CV_CreateChatGroupViewNew(Context context) {
		super(context);
	}

	public CV_CreateChatGroupViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity) context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.columnview_createchatgroup, this);

		tb = (TitleBar) findViewById(R.id.titleBar);
		tb.title().setText("讨论组详情");
		tb.left().setVisibility(VISIBLE);
		tb.right().setVisibility(GONE);
		tb.setRightAsOk();
		ll_chatgrouplist = (LinearLayout) findViewById(R.id.ll_chatgrouplist);
		et_groupName = (EditText) findViewById(R.id.et_groupname);
		lv_chatgroup = (ListView) findViewById(R.id.lv_chatgroup);
		// Opens the picker column for function 105 as type 5 with forresult 2000, passing the
		// current members as its preselected itemlist along with owerId.
		findViewById(R.id.img_addmember).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							JSONArray itemlist = new JSONArray();
							HashMap<String, Object> map = new HashMap<String, Object>();
							for (int i = 0; i < useridList.size(); i++) {
								JSONObject jb = new JSONObject();
								map = (HashMap<String, Object>) useridList
										.get(i);
								// Each member's id and name go in as userid and nickname, and
								// username gets the fixed text "name".
								jb.put("userid", map.get("id"));
								jb.put("nickname", map.get("name"));
								jb.put("username", "name");
								itemlist.put(jb);
							}

							JSONObject col = ValvozoAppUtil
									.getColumnByFunction(
											((ValvozoBaseActivity) act)
													.getValvozoApp(), 105);
							JSONObject ja = new JSONObject();
							ja.put("type", 5);

							JSONObject jt = new JSONObject(col.toString());
							jt.put("creategroup", 1);
							jt.put("itemlist", itemlist);
							jt.put("ischatgroup", 1);
							jt.put("owerId", owerId);
							ja.put("columnjson", jt);
							ja.put("forresult", 2000);

							((ValvozoBaseActivity) act)
									.itemAction(new JSONObject().put("target",
											ja));
						} catch (Exception e) {
						}
					}

				});
		// boardId is still 0 during construction, so this call sends no request; onActivite calls
		// it again later.
		getChatInfo();

		tb.right().setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				createOrUpdate();
			}});
	}

	private void createOrUpdate() {
		String gn = et_groupName.getText().toString().trim();
		// A name that is blank after trimming shows a centred toast and sends nothing.
		if (gn.length() < 1) {
			Toast toast = Toast.makeText(act, "群组名称不能为空",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			StringBuilder sb = new StringBuilder();
			// Each id is followed by a dot: members 5 and 7 give "5.7.", and an empty list gives
			// "".
			for (Map<String, Object> map : useridList) {
				// The cast relies on the 690 and 700 handlers always storing ids as Long.
				Long id = (Long) map.get("id");
				sb.append(id).append(".");
			}
			DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
			Long cid = ((ValvozoBaseActivity) act).getCompanyId();
			ValvozoCompanyChatToTask t = new ValvozoCompanyChatToTask(
					(ValvozoCompanyBase) act);
			t.setAction("chatto");
			t.setCompanyId(cid);
			t.setCommandId(710);
			t.setTicket(d.checkTicket());
			t.setMoreParams("subaction=creategroup&boardid=" + boardId);
			t.addPostParam("groupName", gn);
			t.addPostParam("forUsers", sb.toString());
			t.execute(0);
		}
	}

	@Override
	public void setParams(JSONObject params) {
		try {
			// A missing or non-numeric category leaves boardId unchanged.
			boardId = params.getLong("category");
		} catch (Exception e) {
		}
		// A non-zero board starts locked, and the 700 handler unlocks it only for the owner.
		if(boardId==0){
			tb.title().setText("新建群组");
			et_groupName.setEnabled(true);
			tb.right().setVisibility(View.VISIBLE);
			findViewById(R.id.img_addmember).setVisibility(View.VISIBLE);
		}else {
			et_groupName.setEnabled(false);
			tb.right().setVisibility(View.GONE);
			findViewById(R.id.img_addmember).setVisibility(View.GONE);
		}

	}

	@Override
	public TitleBar getTitleBar() {
		return tb;
	}

	@Override
	public int onActivite() {
		// Refreshes board info each time the column becomes active; for a new group (boardId 0) it
		// sends nothing.
		getChatInfo();
		return 0;
	}

	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		if (cmdId == 690) {
			int resultCode = (Integer) param1;
			if (resultCode == 1) {
				Intent i = (Intent) param2;
				try {
					String userid = i.getStringExtra("userlist");
					String nickname = i.getStringExtra("usernamelist");
					String[] userlist = userid.split("_");
					String[] nicklist = nickname.split(",");
					// Entries are built in a separate list, so a bad id or a nickname list shorter
					// than the id list throws before useridList is touched.
					List<Map<String, Object>> picked = new ArrayList<Map<String, Object>>();
					for (int j = 0; j < userlist.length; j++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", Long.valueOf(userlist[j]));
						map.put("name", nicklist[j]);
						picked.add(map);
					}
					if (userlist.length > 0) {
						useridList.clear();
					}
					useridList.addAll(picked);
					// Picked members are always shown with delete buttons, because the adapter
					// gets isMine true.
					lv_chatgroup.setAdapter(new ListViewAdapter(act, true,
							useridList));
				} catch (Exception e) {
				}
			}
		} else if (cmdId == 710) {
			String resultString = (String) param1;
			try {
				JSONObject jo = new JSONObject(resultString);
				JSONObject board = jo.getJSONObject("boardinfo");
				board.getString("boardType");

				// finish runs before "title" is read, so a missing title throws only after
				// closing; the isFinishing check below then suppresses the failure toast.
				act.finish();

				jo.getString("title");
			} catch (Exception e) {
				// Only failures before finish show the save-failed toast.
				if (!act.isFinishing()) {
					Toast toast = Toast.makeText(act, "保存失败",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		} else if (cmdId == 700) {
			String resultString = (String) param1;
			try {
				DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
				long userId = d.getLoginInfo().getLong("userid");

				JSONObject dict = new JSONObject(resultString);

				JSONObject board = dict.getJSONObject("boardinfo");
				String boardType = board.getString("boardType");
				if (boardType.equals("USER_GROUP_CONVERSATION")) {
					boolean isMine = false;
					owerId = board.getLong("ownerId");
					// The Long owner id is unboxed, so this compares the two values numerically.
					if (userId == owerId) {
						isMine = true;
					}
					et_groupName.setText(board.getString("boardName"));
					// Only the owner gets an editable name, the OK button and the add-member icon;
					// non-owners keep the locked state from setParams.
					if (isMine) {
						et_groupName.setEnabled(true);
						tb.right().setVisibility(View.VISIBLE);
						findViewById(R.id.img_addmember).setVisibility(View.VISIBLE);
					}

					JSONArray arr = dict.getJSONArray("userlist");
					// The server's list replaces the local members, including any that were picked
					// but not yet saved.
					useridList.clear();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject uu = arr.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("name", uu.getString("nickname"));
						map.put("id", uu.getLong("userid"));
						useridList.add(map);
					}
					lv_chatgroup.setAdapter(new ListViewAdapter(act, isMine,
							useridList));
				} else if (boardType.equals("USER_CONVERSATION")) {
					// For these types only the name is filled in, and the member list is left as
					// it is.
					et_groupName.setText(board.getString("boardName"));
				} else if (boardType.equals("COMPANY_DEPARTMENT_CHAT")) {
					et_groupName.setText(board.getString("boardName"));
				}
			} catch (Exception e) {
			}
		}

		// Every command reports 0, whichever branch handled it.
		return 0;
	}

	@Override
	public int onCommandFinished(ICommandReactor reactor, ValvozoCompanyTask task) {
		return 0;
	}

	void getChatInfo() {
		// Requests info only for an existing board; the reply comes back through preCommand as
		// command 700.
		if (boardId != 0) {
			DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
			Long cid = ((ValvozoBaseActivity) act).getCompanyId();
			ValvozoCompanyChatToTask t = new ValvozoCompanyChatToTask(
					(ValvozoCompanyBase) act);
			t.setCommandId(700);
			t.setAction("chatto");
			t.setCompanyId(cid);
			t.setTicket(d.checkTicket());
			t.setMoreParams("getinfo=1&boardid=" + boardId);
			t.execute(0);
		}

	}

	/**
	 * Adapter over the member maps; when isMine is true, each row gets a delete button except the
	 * logged-in user's row, which shows the manager label.
	 */
	class ListViewAdapter extends BaseAdapter {
		Activity act;
		private boolean isMine = true;
		private LayoutInflater listContainer;
		private List<Map<String, Object>> listItems;

		public ListViewAdapter(Context context, boolean isMine,
				List<Map<String, Object>> listItems) {
			this.act = (Activity) context;
			this.listContainer = LayoutInflater.from(this.act);
			// Keeps the caller's list rather than a copy, so removals reach useridList.
			this.listItems = listItems;
			this.isMine = isMine;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listItems.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ListItemView listItemView = null;
			// New rows look up their child views once and store them in the tag; recycled rows
			// read them back.
			if (convertView == null) {
				listItemView = new ListItemView();

				convertView = listContainer.inflate(
						R.layout.listitem_chatgroup_item, null);
				listItemView.img_face = (CircularImage) convertView
						.findViewById(R.id.faceImage);
				listItemView.name = (TextView) convertView
						.findViewById(R.id.itemName);
				listItemView.img_del = (ImageView) convertView
						.findViewById(R.id.img_delmember);
				listItemView.tv_manager = (TextView)convertView.findViewById(R.id.tv_manager);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// The face image is loaded from the member's id, with a default face shown in its
			// place.
			SmartImageView.loadImageUrl(
					listItemView.img_face,
					ValvozoAppUtil.faceSubnailUrl((Long) listItems
							.get(position).get("id")),
					R.drawable.defaultface_man);
			listItemView.name.setText((String) listItems.get(position).get(
					"name"));
			final int positions = position;
			if (isMine) {
				listItemView.img_del.setVisibility(View.VISIBLE);
				
				// If login info lacks userid, userId stays 0, and every row with a non-zero id
				// keeps its delete button.
				DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
				long userId = 0;
				try {
					userId = d.getLoginInfo().getLong("userid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The stored Long is unboxed against the long userId, so ids are compared by
				// value.
				if (((Long) listItems.get(position).get("id")) == userId) {
					listItemView.img_del.setVisibility(View.GONE);
					listItemView.tv_manager.setVisibility(View.VISIBLE);
				}else {
					listItemView.img_del.setVisibility(View.VISIBLE);
					listItemView.tv_manager.setVisibility(View.GONE);
				}
			} else {
				listItemView.img_del.setVisibility(View.GONE);
			}
			// The listener is reset on every bind, so a recycled row deletes the position it
			// currently shows.
			listItemView.img_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing an item shifts the later rows up, and notifyDataSetChanged rebinds
					// them so each listener gets its new position.
					listItems.remove(positions);
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		/**
		 * Holds a row's looked-up child views so that recycled rows skip findViewById.
		 */
		public final class ListItemView {
			public CircularImage img_face;
			public TextView name;
			public ImageView img_del;
			public TextView tv_manager;
		}
	}
}
