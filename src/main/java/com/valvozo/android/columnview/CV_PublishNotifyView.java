/*
 * A column view for composing a notice with attached photos. The layout constructor inflates the
 * screen, sets up the title bar and the image table, and gives a TakePhotoUtil to the host
 * activity. After that, the activity drives it through preCommand. Command 620 opens the photo
 * dialog, and 630 adds a returned file to the table. Command 720 copies the table's images into
 * the activity's JSON, and 670 closes the activity with result 1. setParams, onActivite and
 * onCommandFinished do nothing, so parameters never restore earlier images here.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.TakePhotoUtil;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;
import com.valvozo.android.view.ZSImageTableView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CV_PublishNotifyView extends RelativeLayout implements IColumnView {
	TitleBar tb;
	Activity act;
	TakePhotoUtil takePhoto;
	/**
	 * Only the XML constructor builds the view; this one leaves tb, act and takePhoto null, so
	 * getTitleBar returns null and preCommand cannot be used.
	 */
	public CV_PublishNotifyView(Context context) {
		super(context);

	}
	public CV_PublishNotifyView(Context context,AttributeSet attrs) {

		super(context,attrs);
		// The host context must be an Activity. It is later also cast to ValvozoBaseActivity and
		// ColumnActivity, so it has to be all three or a ClassCastException follows.
		act = (Activity)context;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.columnview_publicartical, this);
		tb = (TitleBar)findViewById(R.id.titleBar);
		tb.left().setVisibility(VISIBLE);
		tb.right().setVisibility(GONE);
		tb.title().setText("发布通知");
		((ZSImageTableView)findViewById(R.id.layout_filelist)).initAddImage();
		((ZSImageTableView)findViewById(R.id.layout_filelist)).setAddButton(false);
		// The helper must exist before it is passed on with command 640, and command 620 later
		// relies on this same instance.
		takePhoto = new TakePhotoUtil(act);
		// hand the photo helper to the activity
		((ValvozoBaseActivity)act).doCommand(640, takePhoto,null);
	}
	@Override
	public void setParams(JSONObject p) {

	}

	@Override
	public TitleBar getTitleBar() {
		return tb;
	}

	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask task) {
		return 0;
	}

	@Override
	public int onActivite() {
		return 0;
	}

	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		// Commands not matched here are ignored, and every path returns 0.
		if (cmdId==720){
			// store the current image list in the activity's JSON
			JSONObject json = ((ColumnActivity)act).getJSONObject();
			if (json.has("saved_state")){
				json.remove("save_state");
			}
			ZSImageTableView imgTable = (ZSImageTableView)findViewById(R.id.layout_filelist);
			List<JSONObject> jl = imgTable.getImageArray();
			JSONArray ja = new JSONArray();
			// Entries are copied by index so the array keeps the table's order; for example, three
			// images become indexes 0, 1 and 2. An entry that fails to copy is skipped without
			// notice.
			for (int i=0;i<jl.size();i++){
				try {
					ja.put(i, jl.get(i));
				} catch (JSONException e) {

				}
			}
			try {
				json.put("save_state", ja);
			} catch (JSONException e) {

			}
		}else if (cmdId==670){
			act.setResult(1);
			act.finish();
		}else if (cmdId==620){	
			takePhoto.showDialog();
		}else if (cmdId==630){
			// a photo file was produced; add it to the image table
			String fileName = (String)param1;
			ZSImageTableView imageTable = (ZSImageTableView)findViewById(R.id.layout_filelist);
			// Each photo is stored as an object of the form {"image": fileName}, the same entries
			// that command 720 copies out; if adding fails, the photo is dropped silently.
			try {
				imageTable.addItem(new JSONObject().put("image", fileName));
			} catch (Exception e) {

			} 
		} 
		return 0;
	}

}
