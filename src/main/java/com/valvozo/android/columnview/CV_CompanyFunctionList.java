/*
 * Lists the company's functions with the filter hidden and no load-more. Each row is rendered by a
 * CompanyFunctionItemView. Tapping a row checks for a plugin file under the app's files directory;
 * if the file is missing and the row has no positive function, a dialog tells the user to download
 * plugins. Otherwise a column description is taken from the activity or built from the row, and
 * ColumnActivity is started with it as JSON.
 */
package com.valvozo.android.columnview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.CompanyFunctionItemView;
import com.valvozo.android.view.FunctionItemListViewNew;

import java.io.File;

import org.json.JSONObject;

public class CV_CompanyFunctionList extends CV_FunctionItemListNew
		implements FunctionItemListViewNew.FunctionItemListViewDelegate {

	public CV_CompanyFunctionList(Context context) {
		super(context);
	}
	
	
	public CV_CompanyFunctionList(Context context, AttributeSet attrs) {
		super(context, attrs);
		functionName = "companyfunctionlist";
		
		filter.setVisibility(View.GONE);
		listView.setListMode(0);
		listView.setFunctionList(functionName, categoryId);
		listView.setDelegate(this);
		
		listView.hideLoadMore();
		
		tb.title().setText("功能");
		
	}
	
	@Override
	public void onItemSelected(FunctionItemListViewNew.ViewHolder vh) {
		JSONObject js = (JSONObject) vh.itemData;
		Intent i = new Intent();
		try {
			StringBuffer sb = new StringBuffer();
			String pluginPath = act.getFilesDir().getAbsolutePath();
			// For a functionExt of 12 the path is <filesDir>/plugin/12.
			sb.append(pluginPath).append("/plugin/").append(js.getString("functionExt"));
			File file = new File(sb.toString());
			// The dialog appears only when the file is missing and function is below 1, so a row
			// with a positive function opens even without the plugin file. If either key is
			// absent, getString or getLong throws and the catch returns.
			if(!file.exists() && js.getLong("function")<1) {
				new AlertDialog.Builder(act).setTitle("提示").setIcon(android.R.drawable.ic_dialog_info).setMessage("未下载插件，请到“个人中心”点击“更新插件”按钮下载相关插件。").setNegativeButton("知道了", null).show();
				return;
			}
			int func = 0;
			int funcExt = 0;
			// Values of 0 or less count as absent and stay 0.
			if(js.has("function") && js.getLong("function")>0) {
				func = js.getInt("function");
			}
			
			if(js.has("functionExt") && js.getLong("functionExt")>0) {
				funcExt = js.getInt("functionExt");
			}
			
			// A column the activity already knows for this function is preferred. Only when none
			// exists is a minimal one built, with the positive ids and catid stored as category.
			JSONObject column = ((ValvozoBaseActivity) act).getColumnByFunction(func);
			if(column==null) {
				column = new JSONObject();
				if(func>0) {
					column.put("function", func);
				}
				if(funcExt>0) {
					column.put("functionExt", funcExt);
				}
				if(js.has("catid")) {
					column.put("category", js.getLong("catid"));
				}
			}
			i.putExtra("json_object", column.toString());
		} catch (Exception e) {
			// On any JSON failure there is no column description, so the activity is not started.
			e.printStackTrace();
			return;
		}
		i.setClass(act, ColumnActivity.class);
		act.startActivity(i);
		// Applies the slide-in-from-right transition to the newly started activity.
		act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	
	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		vh.itemData = js;
		// The item view is created once per holder. A failure in applyData is swallowed, which
		// leaves whatever the view showed before.
		if(vh.objects.isEmpty()) {
			CompanyFunctionItemView view = new CompanyFunctionItemView(act, null);
			vh.objects.add(view);
			vh.layout.addView(view);
		}
		try {
			CompanyFunctionItemView itemView = (CompanyFunctionItemView) vh.objects.get(0);
			itemView.applyData(js);
		} catch (Exception e) {
		}
	}
}
