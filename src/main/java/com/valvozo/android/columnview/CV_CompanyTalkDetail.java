/*
 * Shows one company talk item as a header view, followed by a list of its comments, inside a
 * pull-to-refresh container. setParams takes the content id and category, and showResult copies
 * the loaded itemData into the header and into the comment adapter. Command 830 sends the API
 * action named in its JSON parameter. onCommandFinished handles the item_praise and item_focus
 * replies: it patches the cached item detail with the values the server returns and redraws it.
 * Every command and every result is still passed on to the superclass.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnview.itemview.CompanyCommentItemView;
import com.valvozo.android.columnview.itemview.CompanyTalkDetailView;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.ColumnViewAttributeSet;
import com.valvozo.util.ValvozoCompanyBase;
import com.valvozo.widget.view.ValvozoPullRefreshContainerView;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_CompanyTalkDetail extends CV_FunctionDetailEmpty {

	TitleBar tb;
	Activity act;
	CompanyTalkDetailView headerView;
	ValvozoPullRefreshContainerView containerView;
	ListView listView;
	CompanyCommentListAdapter adapter = new CompanyCommentListAdapter();

	public CV_CompanyTalkDetail(Context context) {
		super(context);
	}

	/**
	 * Overrides the superclass hook to return false; this constructor inflates its own layout
	 * instead.
	 */
	@Override
	boolean shouldInitView() {
		return false;
	}

	public CV_CompanyTalkDetail(Context context, AttributeSet attrs) {
		// A ColumnViewAttributeSet or a null value is passed up as null; any other attribute set
		// is passed through unchanged.
		super(context,
				attrs instanceof ColumnViewAttributeSet || attrs == null ? null
						: attrs);
		// This name keys the cached item detail that onCommandFinished reads and writes.
		functionName = "companytalk";
		act = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.columnview_companytalk_detail, this);
		containerView = (ValvozoPullRefreshContainerView) findViewById(R.id.detail_container);
		listView = (ListView) findViewById(R.id.comment_list_view);
		// The container is told which list it wraps so that pulling the list can trigger the
		// refresh listener below.
		containerView.setList(listView);

		tb = (TitleBar) findViewById(R.id.titleBar);
		tb.left().setVisibility(View.VISIBLE);
		tb.right().setVisibility(View.GONE);
		tb.logo().setVisibility(View.GONE);
		tb.title().setVisibility(View.VISIBLE);
		tb.title().setText("动态详情");
		containerView
				.setOnRefreshListener(new ValvozoPullRefreshContainerView.OnRefreshListener() {
					public void onRefresh() {
						// A pull refresh reloads with true, the same call that command 110 makes.
						reloadData(true);
					}
				});
		headerView = new CompanyTalkDetailView(act, null);
		// The header is added before setAdapter, so it sits above the comment rows, which the
		// adapter numbers from 0.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);

	}

	@Override
	public void setParams(JSONObject p) {
		try {
			// If contentId is missing, the exception also skips categoryId, and both keep their
			// earlier values.
			itemId = p.getLong("contentId");
			categoryId = p.getLong("category");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showResult() {
		// The header is filled from itemData, and the adapter is notified so that it counts
		// commentlist again.
		headerView.applyData(itemData);
		adapter.notifyDataSetChanged();
	}

	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		if (cmdId == 830) {
			// Command 830 expects a JSONObject with id, itemid, funcName and action; any missing
			// key lands in the catch and no request is sent.
			JSONObject jo = (JSONObject) param1;
			try {
				int id = jo.getInt("id");
				long eventId = jo.getLong("itemid");
				String funcName = jo.getString("funcName");
				DT_ValvozoDataUtil dataUtil = new DT_ValvozoDataUtil(act);
				ValvozoCompanyAPITask apiTask = new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
				apiTask.setTicket(dataUtil.checkTicket());
				apiTask.setAction(jo.getString("action"));
				// The id is stored as a Long in the first command parameter so that
				// onCommandFinished can read it back through getParam1.
				apiTask.setCommand(0, new Long(id), null);
				// The request is scoped to the current company id, and the ticket comes from the
				// stored login data.
				apiTask.setCompanyId(dataUtil.getCompanyId());
				apiTask.setParams("&func=companyhomedynamic&itemid="+eventId+"&funcName="+funcName);
				apiTask.setColumnView(this);
				apiTask.execute(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (cmdId == 110) {
			reloadData(true);
		}

		// Both handled commands still fall through to the superclass.
		return super.preCommand(cmdId, param1, param2);
	}

	class CompanyCommentListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is the length of commentlist in itemData, or 0 when itemData or the array
			// is missing.
			int i = 0;
			try {
				i = itemData.getJSONArray("commentlist").length();
			} catch (Exception e) {
			}
			return i;
		}

		@Override
		public Object getItem(int position) {
			// The position itself serves as both the item and the id; rows read their data
			// straight from itemData.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, and a new CompanyCommentItemView is created only when no view is
			// recycled.
			if (convertView == null) {
				convertView = new CompanyCommentItemView(act, null);
			}
			try {
				CompanyCommentItemView iv = (CompanyCommentItemView) convertView;
				// A row whose comment entry is missing keeps whatever a recycled view showed
				// before.
				iv.applyData(itemData.getJSONArray("commentlist")
						.getJSONObject(position));
			} catch (Exception e) {
			}
			return convertView;
		}

	}

	@Override
	public int onCommandFinished(ICommandReactor reactor, ValvozoCompanyTask task) {
		// Task command 560 ends the refresh animation whatever its action, before the result is
		// parsed.
		if (task.getCommandId() == 560) {
			containerView.completeRefresh();
		}

		ValvozoCompanyAPITask apiTask = (ValvozoCompanyAPITask) task;
		String jstring = apiTask.getResult();
		try {
			JSONObject j = new JSONObject(jstring);
			if ("item_praise".equals(apiTask.getAction())) {
				if (j.has("status") && j.getInt("status") == 1) {
					// The Long set by preCommand is narrowed back to the int it started as, which
					// keys the cached detail.
					int itemId = ((Long) apiTask.getParam1()).intValue();
					DT_ValvozoDataUtil dataUtil = new DT_ValvozoDataUtil(act);
					JSONObject jo = dataUtil.getFunctionItemDetail(functionName,
							itemId);
					// Each key is removed first, so an old value is left out if the server reply
					// lacks that field and the put throws.
					if (jo.has("isPraise")) {
						jo.remove("isPraise");
					}
					if (jo.has("praisetotal")) {
						jo.remove("praisetotal");
					}
					if (jo.has("praiseUserName")) {
						jo.remove("praiseUserName");
					}
					try {
						jo.put("isPraise", j.getInt("isPraise"));
						jo.put("praisetotal", j.getInt("praisetotal"));
						jo.put("praiseUserName", j.getString("praiseUserName"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The patched detail is saved back to the cache before showDetailData redraws
					// from it.
					dataUtil.saveFunctionItemDetail(functionName, itemId, jo);
					showDetailData(false);
				}
			} else if ("item_focus".equals(apiTask.getAction())) {
				if (j.has("status") && j.getInt("status") == 1) {
					int itemId = ((Long) apiTask.getParam1()).intValue();
					DT_ValvozoDataUtil dataUtil = new DT_ValvozoDataUtil(act);
					JSONObject jo = dataUtil.getFunctionItemDetail(functionName,
							itemId);
					if (jo.has("isfocus")) {
						jo.remove("isfocus");
					}

					try {
						// Only the isfocus flag changes; other cached fields stay as they were.
						jo.put("isfocus", j.getInt("isfocus"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					dataUtil.saveFunctionItemDetail(functionName, itemId, jo);
					showDetailData(false);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The superclass receives every result, including those handled above and any that fail to
		// parse.
		return super.onCommandFinished(reactor, task);
	}

	@Override
	public int onActivite() {
		return super.onActivite();
	}

	@Override
	public TitleBar getTitleBar() {
		return tb;
	}

}
