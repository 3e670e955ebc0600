/*
 * Shows a menu of five rows, and each row launches ColumnActivity with a small JSON description of
 * the column to open. The JSON is passed as the string extra "json_object", and a
 * slide-in-from-right transition follows. The rows differ only in the function, category and type
 * numbers they write; rows 3 and 4 share function 1413 and differ only in type. The IColumnView
 * callbacks keep no state and return 0.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.TakePhotoUtil;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * @remark 高级功能
 */
public class CV_AdvancedFunctionView extends RelativeLayout implements IColumnView{

	Activity act;
	TakePhotoUtil takePhoto;
	TitleBar tb;
	
	public CV_AdvancedFunctionView(Context context) {
		super(context);
	}
	
	public CV_AdvancedFunctionView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		act = (Activity)context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.columnview_advancedfunction, this);
		
  		//初始化TitleBar
  		tb = (TitleBar)findViewById(R.id.titleBar);
  		// Unlike the other screens here, this one leaves the left title button visible.
  		tb.left().setVisibility(View.VISIBLE);
  		tb.right().setVisibility(View.GONE);
  		tb.title().setText("高级功能");
		
		findViewById(R.id.rl_function_1).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent();
				JSONStringer js = new JSONStringer();
				try
				{
					// Produces {"function":115,"category":0}. If a JSONException is thrown, the
					// catch ignores it and js is put into the intent as far as it was built.
					js.object().key("function").value((long)115).key("category").value((long)0).endObject();
				}
				catch (JSONException e){}
				i.putExtra("json_object", js.toString());
				// overridePendingTransition is called straight after startActivity, which the
				// platform requires for the custom animation to apply to this launch.
				i.setClass(act, ColumnActivity.class);
				act.startActivity(i);
				act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		findViewById(R.id.rl_function_2).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent();
				JSONStringer js = new JSONStringer();
				try
				{
					// Produces {"function":105,"type":1,"category":0}; the key order differs from
					// the other rows.
					js.object().key("function").value((long)105).key("type").value((long)1).key("category").value((long)0).endObject();
				}
				catch (JSONException e){}
				i.putExtra("json_object", js.toString());
				i.setClass(act, ColumnActivity.class);
				act.startActivity(i);
				act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		findViewById(R.id.rl_function_3).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent();
				JSONStringer js = new JSONStringer();
				try
				{
					// Row 3 sends function 1413 with type 1.
					js.object().key("function").value((long)1413).key("category").value((long)0).key("type").value((long)1).endObject();
				}
				catch (JSONException e){}
				i.putExtra("json_object", js.toString());
				i.setClass(act, ColumnActivity.class);
				act.startActivity(i);
				act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		findViewById(R.id.rl_function_4).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent();
				JSONStringer js = new JSONStringer();
				try
				{
					// Row 4 sends the same function as row 3 but with type 0, so the two open the
					// same column in different modes.
					js.object().key("function").value((long)1413).key("category").value((long)0).key("type").value((long)0).endObject();
				}
				catch (JSONException e){}
				i.putExtra("json_object", js.toString());
				i.setClass(act, ColumnActivity.class);
				act.startActivity(i);
				act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		findViewById(R.id.rl_function_5).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent i = new Intent();
				JSONStringer js = new JSONStringer();
				try
				{
					// Produces {"function":116,"category":0}.
					js.object().key("function").value((long)116).key("category").value((long)0).endObject();
				}
				catch (JSONException e){}
				i.putExtra("json_object", js.toString());
				i.setClass(act, ColumnActivity.class);
				act.startActivity(i);
				act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}
	
	/**
	 * This screen starts no tasks, so there is no result to handle.
	 */
	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t1) 
	{
		return 0;
	}

	/**
	 * Takes no parameters; the rows are fixed in the layout and the listeners above.
	 */
	@Override
	public void setParams(JSONObject js)
	{		
	}
	
	@Override
	public TitleBar getTitleBar()
	{
		return tb;
	}

	@Override
	public int onActivite()
	{
		return 0;
	}

	/**
	 * Handles no commands from the host, whatever cmdId is.
	 */
	@Override
	public int preCommand(int cmdId, Object param1, Object param2)
	{
		return 0;
	}	
}
