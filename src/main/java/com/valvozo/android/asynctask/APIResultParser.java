/*
 * Stores the JSON text returned by company API calls in local storage, and reads stored JSON back
 * into simple lists for the screens. doResult picks a branch by the action name and writes through
 * a new DT_ValvozoDataUtil built from the context given at construction. The load methods read
 * what doResult or other code stored under fixed property keys. The three fields are filled only
 * by an item_list result, so a caller reads them after doResult returns.
 */
package com.valvozo.android.asynctask;

import android.content.Context;

import com.valvozo.android.data.DT_ValvozoDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIResultParser {
	Context activity;
	/**
	 * Set together at the end of a successful item_list branch. They hold the function name, the
	 * category (0 when the response has no pcatid) and the number of items in that response; any
	 * earlier exception leaves the previous values.
	 */
	String functionName;
	long categoryId;
	int itemCount;
	
	public APIResultParser(Context act){
		activity = act;
	}
	
	public String getFunctionName(){
		return functionName;
	}
	
	public long getCategoryId(){
		return categoryId;
	}
	
	public int getItemCount(){
		return itemCount;
	}
	
	/**
	 * Uses the action the task was configured with, so the task's result is parsed under the same
	 * name it was requested with.
	 */
	public void doResult(ValvozoCompanyAPITask task, String result){
		String action = task.getAction();
		doResult(action,result);
	}
	
	/**
	 * An action that matches no branch stores nothing. In every branch except banner and menu, a
	 * malformed response or a missing key throws inside the try and is dropped by the empty catch.
	 */
	public void doResult(String action, String result){
		DT_ValvozoDataUtil dataUtil =  new DT_ValvozoDataUtil(activity);
		
		if("banner".equals(action)){
			dataUtil.setPropertyValue("banner", result);
		}else if("chatto".equals(action)){
			try {
				JSONObject jsObject = new JSONObject(result);
				if(jsObject.getInt("status")>0){
					long uid1 = jsObject.getLong("userid1");
					long uid2 = jsObject.getLong("userid2");
					// Puts the smaller id first so both sides of a conversation share one key:
					// userid1=42, userid2=7 and the reverse both give conversation_7_42.
					if(uid1>uid2){
						long xid = uid1;
						uid1 = uid2;
						uid2 = xid;
					}
					dataUtil.setPropertyValue("conversation_"+uid1+"_"+uid2, String.valueOf(jsObject.getLong("boardid")));
				}
			} catch (Exception e) {
			}
		}else if("menu".equals(action)){
			dataUtil.setPropertyValue("menu", result);
		}else if("login".equals(action) || "register".equals(action)){
			try {
				JSONObject loginObject = new JSONObject(result);
				// A positive status stores the whole response plus a local login time in
				// milliseconds; any other status clears the login info by passing null.
				if (loginObject.getInt("status") > 0) {
					loginObject.put("locallogintime", System.currentTimeMillis());
					dataUtil.setLoginInfo(loginObject.toString());
					
				} else {
					dataUtil.setLoginInfo(null);
				}
			} catch (Exception e) {
			}
		}else if("item_category".equals(action)){
			try {
				JSONObject jsObject = new JSONObject(result);
				String funcname = jsObject.getString("func");
				long pid = jsObject.getLong("pcatid");
				// Stamps the category with the local time of this update before saving it under
				// the function and parent id.
				jsObject.put("lastupdatetime", System.currentTimeMillis());
				
				dataUtil.setFunctionCategory(funcname,pid,jsObject.toString());
				
			} catch (Exception e) {
			}
		}else if("item_list".equals(action)){
			try {
				JSONObject jsObject = new JSONObject(result);
				String funcname = jsObject.getString("func");
				// A response without pcatid is saved under category 0.
				long catid = 0;
				if(jsObject.has("pcatid"))catid = jsObject.getLong("pcatid");
				// A positive refresh flag empties the stored list first, so the new items replace
				// the old ones instead of being added to them.
				if(jsObject.has("refresh") && jsObject.getInt("refresh")>0){
					dataUtil.clearFunctionItemList(funcname, catid);
				}
				// A minid key marks a page of older items. It passes the smallest stored local pid
				// minus one with them, so a smallest pid of 100 gives 99.
				if(jsObject.has("minid")){
					//backward
					long minId = dataUtil.getFunctionItemMinLocalPid(funcname, catid);
					dataUtil.saveFunctionItemListBackward(funcname, catid, jsObject.getJSONArray("itemlist"),minId-1);
				}else{
					dataUtil.saveFunctionItemList(funcname, catid, jsObject.getJSONArray("itemlist"));
					// For chatlist, it also updates the chat's last time with -1 and stores the
					// final element of itemlist as the chat's last content; an empty list skips
					// the content update.
					if(funcname.equals("chatlist")){
						dataUtil.updateChatListLastTime(catid,-1);
						// update last content item
						JSONArray arr = jsObject.getJSONArray("itemlist");
						if(arr.length() > 0){
							JSONObject lastChat = arr.getJSONObject(arr.length()-1);
							dataUtil.updateChatListLastContent(catid, lastChat);
						}
						
					}
				}
				
				// An optional save object is stored beside the list for this function and
				// category.
				if(jsObject.has("save")){
					JSONObject saveInfo = jsObject.getJSONObject("save");
					if(saveInfo != null) dataUtil.saveFunctionItemListInfomation(funcname, catid, saveInfo); 
				}
				this.functionName = funcname;
				this.categoryId = catid;
				this.itemCount = 0;
				if(jsObject.has("itemlist")){
					JSONArray arr = jsObject.getJSONArray("itemlist");
					this.itemCount += arr.length();
				}
				
			} catch (Exception e) {
			}
		}else if("item_detail".equals(action)){
			try {
				JSONObject jsObject = new JSONObject(result);
				String funcname = jsObject.getString("func");
				long pid = jsObject.getLong("itemid");
				jsObject.put("lastupdatetime", System.currentTimeMillis());
				
				dataUtil.saveFunctionItemDetail(funcname,pid,jsObject);
			} catch (Exception e) {
			}
		}else if("item_delete".equals(action)){
			try {
				JSONObject jsObject = new JSONObject(result);
				// Deletes only on a positive status; otherwise nothing changes.
				if(jsObject.getInt("status") > 0){
					String funcname = jsObject.getString("func");
					long catid = jsObject.getLong("pcatid");
					long pid = jsObject.getLong("itemid");
					dataUtil.deleteFunctionItem(funcname,catid,pid);
				}
			} catch (Exception e) {
			}
		}else if("item_prop".equals(action)){
			try {
				JSONObject jsObject = new JSONObject(result);
				if(jsObject.getInt("status") > 0){
					String funcname = jsObject.getString("func");
					long catid = jsObject.getLong("pcatid");
					long pid = jsObject.getLong("itemid");
					String propname = jsObject.getString("propname");
					// Reads propvalue as an int, finds the stored item with the item id cast to
					// int, sets that property on it and writes the item back.
					int value = jsObject.getInt("propvalue");
					JSONObject item = dataUtil.getFunctionItemById(funcname,catid,(int)pid);
					
					item.put(propname, value);
					
					dataUtil.updateFunctionItem(funcname,catid,item);
				}
			} catch (Exception e) {
			}
		}
		
	}

	/**
	 * Reads the JSON stored under function_category_news_ plus the id; a null id means 0. Each
	 * category becomes a map with title and id, and a malformed stored value throws JSONException
	 * to the caller.
	 */
	public List<HashMap<String, Object>> loadNewsCategory(Long categoryId) throws JSONException {
		if(categoryId == null) categoryId = 0L;
		DT_ValvozoDataUtil dataUtil =  new DT_ValvozoDataUtil(activity);
		
		String result = dataUtil.getPropertyValue("function_category_news_"+categoryId);
		
		JSONObject jsObject = new JSONObject(result);
		
		JSONArray arr = jsObject.getJSONArray("categories");
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
		for(int i=0; i< arr.length();i++){
			HashMap<String,Object> item = new HashMap<String,Object>();
			JSONObject jo = arr.getJSONObject(i);
			item.put("title", jo.getString("title"));
			item.put("id", jo.getLong("id"));
			list.add(item);
		}
		return list;
	}
	
	/**
	 * Same as loadNewsCategory, but reads the key function_category_product_ plus the id.
	 */
	public List<HashMap<String, Object>> loadCategory(Long categoryId) throws JSONException {
		if(categoryId == null) categoryId = 0L;
		DT_ValvozoDataUtil dataUtil =  new DT_ValvozoDataUtil(activity);
		
		String result = dataUtil.getPropertyValue("function_category_product_"+categoryId);
		
		JSONObject jsObject = new JSONObject(result);
		
		JSONArray arr = jsObject.getJSONArray("categories");
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
		for(int i=0; i< arr.length();i++){
			HashMap<String,Object> item = new HashMap<String,Object>();
			JSONObject jo = arr.getJSONObject(i);
			item.put("title", jo.getString("title"));
			item.put("id", jo.getLong("id"));
			list.add(item);
		}
		return list;
	}
	
	/**
	 * Turns each entry of the stored menus array into a pair {title, temp}, in stored order.
	 */
	public List<String[]> loadMenu() throws JSONException {
		DT_ValvozoDataUtil dataUtil =  new DT_ValvozoDataUtil(activity);
		String result = dataUtil.getPropertyValue("menu");
		
		JSONObject jsObject = new JSONObject(result);
		
		JSONArray arr = jsObject.getJSONArray("menus");
		List<String[]> list = new ArrayList<String[]>();
		for(int i=0; i< arr.length();i++){
			String[] item = new String[2];
			JSONObject jo = arr.getJSONObject(i);
			item[0] = jo.getString("title");
			item[1] = jo.getString("temp");
			list.add(item);
		}
		return list;

	}
	
	/**
	 * Unlike the other loaders, it catches every failure and returns an empty list, so a missing
	 * or malformed banner gives no images.
	 */
	public List<String[]> loadBanner() throws JSONException {
		DT_ValvozoDataUtil dataUtil =  new DT_ValvozoDataUtil(activity);
		String result = dataUtil.getPropertyValue("banner");
		JSONObject jsObject;
		List<String[]> list ;
		try {
			jsObject = new JSONObject(result);
			
			JSONArray arr = jsObject.getJSONArray("images");
			list = new ArrayList<String[]>();
			for(int i=0; i< arr.length();i++){
				String[] item = new String[2];
				JSONObject jo = arr.getJSONObject(i);
				item[0] = jo.getString("title");
				item[1] = jo.getString("url");
				list.add(item);
			}
		} catch (Exception e) {
			list = new ArrayList<String[]>();
		}
		
		return list;

	}
}
