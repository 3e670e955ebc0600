/*
 * Hosts one column view built from a JSON description and runs it as a full-screen activity. The
 * JSON comes from the intent extra, or from saved state after recreation, and is saved again in
 * onSaveInstanceState. The activity registers itself in ActivityCollector under the JSON's
 * function value. Lifecycle events, activity results and finishing are forwarded to doCommand as
 * numeric command ids. Photo-taking state survives recreation as file paths, and web links are
 * routed to an in-app web screen.
 */
package com.valvozo.android.columnactivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.valvozo.android.columnview.IColumnView;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.ZSImageTableView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * ColumnActivity中包含一个IColumnView,
 * ColumnActivity仅仅是把IColumnView转化为Android中的activity进行显示.
 */
public class ColumnActivity extends ValvozoBaseActivity {

	JSONObject jsonObject;

	public JSONObject getJSONObject()
	{
		return  jsonObject;
	}
	/**
	 * Returns 0 when there is no JSON, no category key, or a value that cannot be read as a long.
	 */
	public long getCategoryId() {
		try {

			if (jsonObject != null && jsonObject.has("category")) {
				return (jsonObject.getLong("category"));
			}
		} catch (Exception e) {

		}
		return 0;
	}

	/**
	 * Returns null when there is no JSON or no function key.
	 */
	public String getFunctionName() {
		try {

			if (jsonObject != null && jsonObject.has("function")) {
				return (jsonObject.getString("function"));
			}
		} catch (Exception e) {

		}
		return null;
	}

	View v = null;
	String functionId="";
	@Override
	protected void onStart() {
		super.onStart();
		// Command 110 is sent each time the activity becomes visible again, not only the first
		// time.
		doCommand(110, null, null);
	}
	
	Object mLuaState;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent i = getIntent();

		String jString = null;

		// Saved state wins over the intent, so a recreated activity rebuilds from the JSON it
		// saved, not from the launch extra.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("saved_columnview")) {
			jString = savedInstanceState.getString("create_json");
		} else {

			jString = i.getStringExtra("json_object");
		}
		try {
			jsonObject = new JSONObject(jString);

			if (jsonObject.has("function")) {

				functionId =jsonObject.getString("function");
				// Registering under the function value, for example "1417", lets other screens
				// finish this one with ActivityCollector.finishOne.
				ActivityCollector.addActivity(functionId, this);
			}
			
			
			
			// createColumnView fills the array: element 0 is a state object kept for onDestroy and
			// element 1 is the view shown.
			Object[] arr = new Object[2];
			createColumnView(jsonObject, savedInstanceState,arr);
			mLuaState = arr[0];
			v = (View)arr[1];
			
			((IColumnView) v).setParams(jsonObject);
			this.mainView = v;
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(v);

		IColumnView cv = (IColumnView) v;
		columnViews.add(cv);

		cv.getTitleBar().setVisibility(View.VISIBLE);
		cv.getTitleBar().left().setVisibility(View.VISIBLE);
		cv.getTitleBar().setLeftAsBackButton();
		
		cv.onActivite();
		this.skinColumnView(jsonObject, cv);

		// Restoring the photo file paths lets a camera or crop result that arrives after
		// recreation still find its files.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("saved_columnview")) {
			String fn = savedInstanceState.getString("tempfile");
			if (fn != null) {
				prepareTakePhoto();
				takePhoto.tempFile = new File(fn);
			}
			fn = savedInstanceState.getString("retfile");
			if (fn != null) {
				prepareTakePhoto();
				takePhoto.retFile = new File(fn);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ActivityCollector.removeActivity(functionId);
		
		if (mLuaState!=null) {
			try {
				// The plugin class is looked up by reflection; if it is absent the exception is
				// only printed, and if it is present destoryPlugin gets this activity and the
				// stored state object.
				Class<?> c = Class.forName("com.valvozo.plugin.ValvozoPlugin");
				if (c!=null) {
					Method m = c.getMethod("destoryPlugin", Activity.class,Object.class);
					
					if (m!=null) {
						m.invoke(null, this,mLuaState);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
	/**
	 * Reads the stream one byte at a time and decodes it with the platform default charset; an
	 * IOException gives an empty string.
	 */
	private String readStream(InputStream is) {
		String s = "";
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			int i = is.read();
			while (i != -1) {
				bo.write(i);
				i = is.read();
			}
			s = bo.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Command 720 runs before the JSON is written into the bundle.
		doCommand(720, jsonObject, null);
		
		outState.putBoolean("saved_columnview", true);
		outState.putString("create_json", jsonObject.toString());

		if (takePhoto != null) {
			if (takePhoto.tempFile != null) {
				outState.putString("tempfile",
						takePhoto.tempFile.getAbsolutePath());
			}
			if (takePhoto.retFile != null) {
				outState.putString("retfile",
						takePhoto.retFile.getAbsolutePath());
			}
		}

	}

	// 照相功能
	TakePhotoUtil takePhoto;

	/**
	 * Creates the photo helper once; later calls keep the existing one.
	 */
	public void prepareTakePhoto() {
		if (takePhoto == null) {
			takePhoto = new TakePhotoUtil(this);
		}
	}
	public void doSelectImage() {

		prepareTakePhoto();
		takePhoto.showDialog();
	}

	public void doCommand(int cid, Object param1, Object param2) {
		super.doCommand(cid, param1, param2);

		// Command 640 swaps in a photo helper passed by the caller.
		if (cid == 640) {
			takePhoto = (TakePhotoUtil) param1;
		} else if (cid == 660) {
			try {
				JSONObject js = new JSONObject((String) param1);
				if (js.getInt("status") > 0) {

					JSONObject board = js.getJSONObject("boardinfo");
					long uid1 = js.getLong("userid1");
					long uid2 = js.getLong("userid2");
					long boardid = board.getLong("boardid");

					
					DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(this);
					d.setChatBoard(uid1, uid2, boardid);
					
					startChat(boardid, js.getString("title"),"USER_CONVERSATION");

				}

			} catch (Exception e) {
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result goes to the photo helper first, then request 1000 with result 1 becomes
		// command 550 and any result for request 2000 becomes command 690.
		if (takePhoto != null) {
			takePhoto.doActivityResult(requestCode, resultCode, data);
		}
		if (requestCode == 1000) {
			if (resultCode == 1) // 注销成功
			{
				doCommand(550, null, null);
			}
		} else if (requestCode == 2000) {
			doCommand(690,
					resultCode, data);
		}

	}

	@Override
	public void startActivity(Intent intent) {
		// A view intent marked isdownload=1 is relaunched as a bare view intent for its URL, which
		// drops the other extras; other http and https links open in the in-app web screen.
		if (Intent.ACTION_VIEW.equals(intent.getAction()))
		{
			String url = intent.getDataString();
			int isdownload = intent.getIntExtra("isdownload",0);
			if (isdownload==1)
			{
				Uri uri = Uri.parse(url);
				Intent i =new Intent(Intent.ACTION_VIEW, uri);
				super.startActivity(i);
				return;
			}
			if (url.startsWith("http://")||url.startsWith("https://"))
			{
				startWebActivity(url);
				return;
			}
		}
		super.startActivity(intent);
	}
	
	@Override
	public void finish() {
		// Command 240 runs before the slide-out transition and the actual finish.
		doCommand(240, null, null);
		
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

		super.finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The column view gets each key first; only keys it does not handle reach the default
		// handling, such as back.
		boolean b = v.onKeyDown(keyCode, event);
		if (b) {
			return b;
		}

		return super.onKeyDown(keyCode, event);
	}

	public ZSImageTableView createImageTable()
	{
		return new ZSImageTableView(this, null);
	}
	
}
