/*
 * Shows a sign-up form with three spinners: a fixed car-model list, a province list loaded from
 * the stored city data, and a city list rebuilt each time a province is selected. Submitting
 * disables the button and posts the three selected labels through an API task with action
 * "userinput". onCommandFinished parses the JSON reply and, when status is 1, ends the activity
 * with result 1. Any other reply re-enables the button so the user can retry. provinceList is the
 * state shared between the constructor and the province listener.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.ValvozoCompanyBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CV_ApplyMember extends RelativeLayout implements IColumnView{

	Activity act;
	TitleBar tb;
	
	public CV_ApplyMember(Context context) {
		super(context);
	}
	
	public CV_ApplyMember(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		act = (Activity)context;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.columnview_apply_member, this);
		
  		//初始化TitleBar
  		tb = (TitleBar)findViewById(R.id.titleBar);
  		tb.left().setVisibility(View.GONE);
  		tb.right().setVisibility(View.GONE);
  		tb.title().setText("我要报名");
  		
  		Spinner sp = (Spinner)findViewById(R.id.spinnerCarModel);
  		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				act,
				android.R.layout.simple_spinner_item,new String[]{"C1型(手动挡小车)","C2型(自动挡小车)","B2型(大型货车)"}
				);
  		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		
		Spinner sp1 = (Spinner)findViewById(R.id.spinnerProvince);
		// The listener reads provinceList, which is filled just below. If loading fails, the field
		// stays null, the listener's lookup throws into its own catch, and the city spinner gets
		// no adapter.
		sp1.setOnItemSelectedListener(new ProvinceSpinnerSelectedListener() );
		
		try{
			DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
			JSONObject rt = d.getCityInfoList();
			// Expected shape: provincelist is an array of objects that hold a name under "n" and a
			// city array under "l", and each city again has its name under "n". Any failure here
			// leaves the province spinner without an adapter.
			provinceList = rt.getJSONArray("provincelist"); 
			
			String []a = new String[provinceList.length()];
			
			for(int i=0;i<provinceList.length();i++)
				a[i] = provinceList.getJSONObject(i).getString("n");
			
			adapter = new ArrayAdapter<String>(
					act,
					android.R.layout.simple_spinner_item,
					a);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp1.setAdapter(adapter);
		}catch(Exception e){
			
		}
		
		Button btnPublish = (Button)findViewById(R.id.btn_submit);
		btnPublish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doApply();
			}
		});
	}
	
	void doApply()
	{
		// The submit button is disabled before sending so repeated taps cannot post twice; only a
		// failed reply in onCommandFinished makes it clickable again.
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		
		((Button)findViewById(R.id.btn_submit)).setClickable(false);
		// The activity is cast to ValvozoCompanyBase, so this view must be hosted by such an
		// activity or the cast throws.
		ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
		t.addPostParam("func", "applymember");
		// getSelectedItem returns null on an empty spinner, and String.valueOf turns that into the
		// text "null", which is then posted.
		t.addPostParam("carmodel", String.valueOf(((Spinner)findViewById(R.id.spinnerCarModel)).getSelectedItem()));
		t.addPostParam("province", String.valueOf(((Spinner)findViewById(R.id.spinnerProvince)).getSelectedItem()));
		t.addPostParam("city", String.valueOf(((Spinner)findViewById(R.id.spinnerCity)).getSelectedItem()));
		t.setAction("userinput");
		t.setCompanyId(d.getCompanyId());
		t.setColumnView(this);
		t.execute(0);
	}

	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t1) {
		
		ValvozoCompanyAPITask t = (ValvozoCompanyAPITask)t1;	
		// A reply of {"status":1} shows the success toast, sets result 1 and finishes the
		// activity. Any other status, or a reply that is not JSON or lacks status, shows the
		// failure toast and re-enables submit.
		String jstring = t.getResult();
		
		try {
			
			JSONObject js = new JSONObject(jstring);
			long status = js.getLong("status");
			if(status == 1){
				Toast t2 = Toast.makeText(this.act, "提交成功", 2000);
		    	  t2.show();
		    	  
		    	  act.setResult(1);
		    	  act.finish();
		    	  
			}else{
				Toast t2 = Toast.makeText(this.act, "提交失败", 1000);
		    	  t2.show();
		    	  
		    	  ((Button)findViewById(R.id.btn_submit)).setClickable(true);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this.act, "提交失败", Toast.LENGTH_SHORT).show();
			((Button)findViewById(R.id.btn_submit)).setClickable(true);
		}
		
		return 0;
	}

	@Override
	public void setParams(JSONObject js) {
		
	}

	@Override
	public TitleBar getTitleBar() {
		return tb;
	}

	@Override
	public int onActivite() {
		return 0;
	}

	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		return 0;
	}
	
	JSONArray provinceList;
	
	class ProvinceSpinnerSelectedListener implements AdapterView.OnItemSelectedListener
    {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) 
		{
			// The position indexes provinceList directly, which works because the province adapter
			// was filled from the same array in the same order.
			int selectedIndex = arg2;
			
			
			try{
				JSONArray citylist = provinceList.getJSONObject(selectedIndex).getJSONArray("l"); 
				
				// City names come from each entry's "n". A new adapter replaces the city list on
				// every province change.
				String []ca = new String[citylist.length()];
				for(int i=0;i<citylist.length();i++)
					ca[i] = citylist.getJSONObject(i).getString("n");
				
				Spinner sp = (Spinner)findViewById(R.id.spinnerCity);
		  		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						act,
						android.R.layout.simple_spinner_item,ca
						);
		  		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sp.setAdapter(adapter);
			}catch(Exception e){
				
			}
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}

    }
}
