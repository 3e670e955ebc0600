/*
 * Keeps the app's local state in one SQLite database. A key/value table, app_data, holds login
 * info, the client ticket, company, city, notification and chat-board settings. Lists are stored
 * one table per list and category (t_function_list_<name>_<id>), with each item kept as JSON text
 * in product_json; there are also per-name detail tables, a list-info table and a column-badge
 * table. Every method gets its connection from getManagedDatabase, and when no Activity was
 * supplied it closes that connection before returning. Most reads swallow errors and return null,
 * 0 or an empty list. The mychatlist table summarizes chat boards, and several methods keep its
 * badge, last-content and created_time fields up to date.
 */
package com.valvozo.android.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.service.ChatItemData;
import com.valvozo.util.ValvozoCompanyBase;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * One instance is tied to the Context given at construction. Whether act is set decides, for every
 * method below, who closes the database.
 */
public class DT_ValvozoDataUtil {
    /**
     * Lower-case hex digits indexed by a nibble value from 0 to 15, used only by hex().
     */
    private static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6',
        '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    /**
     * Opens the database whenever there is no activity-held connection to reuse.
     */
    private DT_ValvozoDataHelper dbHelper;
    /**
     * Shared name of the table that stores one badge count per list key built by
     * getFunctionInformationKey.
     */
    static String columnBadgeTable = "t_column_badge";
    /**
     * Stays null when the context is not an Activity; every method then closes the connection it
     * opened.
     */
    Activity act;
    public DT_ValvozoDataUtil(Context context){
        try{
            // A non-Activity context makes this cast throw ClassCastException. The empty catch
            // swallows it, so act stays null and the helper falls back to self-closing
            // connections.
            act = (Activity)context;
        }catch(Exception e){
        }
        dbHelper = new DT_ValvozoDataHelper(context);
    }
    /**
     * Treats the stored login as usable only when userid and companyId are positive and
     * companyServer has more than three characters. A missing or mistyped field keeps its default
     * of 0 or null and fails the check. For example, {userid:5, companyId:2, companyServer:"a.b"}
     * returns false because "a.b" has length 3.
     */
    public static boolean checkLoginOk(JSONObject loginInfo) {
        long loginCompanyId = 0;
        String companyServer = null;
        long userId = 0;
        if (loginInfo != null
                && loginInfo.has("userid")) {
            try {
                userId = loginInfo.getLong("userid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (loginInfo != null
                && loginInfo.has("companyId")) {
            try {
                loginCompanyId = loginInfo.getLong("companyId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if ((loginInfo != null)
                && loginInfo.has("companyServer")) {
            try {
                companyServer = loginInfo.getString("companyServer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (loginInfo != null && userId > 0
                && companyServer != null && companyServer.length() > 3
                && loginCompanyId > 0) {
            return true;
        }
        return false;
    }
    /**
     * Stores numbers as their decimal text in app_data, so getLong can parse them back.
     */
    public void setLong(String key, long value){
        setPropertyValue(key, String.valueOf(value));
    }
    /**
     * Returns 0 when the key is absent, because parseLong(null) throws and is caught, and also
     * when the stored text is not a valid long.
     */
    public long getLong(String key){
        String val = getPropertyValue(key);
        long ret = 0;
        try{
            ret = Long.parseLong(val);
        }catch(Exception e){
        }
        return ret;
    }
    /**
     * Looks up one app_data row by name using a bound parameter. Returns null when no row matches
     * or the query throws.
     */
    public String getPropertyValue(String key){
        String ret = null;
        SQLiteDatabase db = getManagedDatabase();
        Cursor c = null;
        try{
            c = db.rawQuery("select propvalue from app_data where propname=?", new String[]{key});
            if(c != null && c.moveToFirst()){
                ret = c.getString(0);
            }
        }catch(Exception e){
        }finally{
            if(c != null){
                c.close();
            }
        }
        // Closes only a connection this helper opened itself; a connection held by the activity
        // stays open for later calls.
        if(act == null){
            db.close();
        }
        return ret;
    }
    /**
     * A null value deletes the key; any other value is written. Returns false without touching the
     * database for a null or empty key, and true otherwise.
     */
    public boolean setPropertyValue(String key, String value){
        boolean ret = false;
        if(key != null && key.length() != 0){
            ret = true;
            SQLiteDatabase db = getManagedDatabase();
            if(value == null){
                db.execSQL("delete from app_data where propname=?", new Object[]{key});
            }else{
                try{
                    // Tries the insert first; if it throws, the catch below updates the rows with
                    // this name instead.
                    db.execSQL("insert into app_data (propname, propvalue) values (?,?)", new Object[]{key, value});
                }catch(Exception e){
                    db.execSQL("update app_data set propvalue=? where propname=?", new Object[]{value, key});
                }
            }
            if(act == null){
                db.close();
            }
        }
        return ret;
    }
    /**
     * Turns each byte into two lower-case hex characters, high nibble first, so the output is
     * twice the input length. For byte 0x3C, (0x3C & 0xF0) >>> 4 = 3 and 0x3C & 0xF = 12, giving
     * "3c". Masking before the unsigned shift keeps negative bytes in range: -1 gives 15 and 15,
     * so "ff".
     */
    private static String hex(byte[] array) {
        int length = array.length;
        char[] result = new char[length << 1];
        int j = 0;
        for (int i = 0; i < length; i++) {
            result[j++] = HEX[(array[i] & 0xF0) >>> 4];
            result[j++] = HEX[array[i] & 0xF];
        }

        return new String(result);
    }

    /**
     * Returns the stored client ticket and creates one on first use: an MD5 of a random UUID
     * joined with Math.random(), hex-encoded, prefixed "android_" and saved under
     * app_client_ticket so later calls return the same value. A stored value shorter than two
     * characters counts as missing and is replaced.
     */
    public String checkTicket() {
        String ticket = getPropertyValue("app_client_ticket");
        if (ticket == null || ticket.length() < 2) {
            MessageDigest digester = null;
            try {
                digester = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            String uid = UUID.randomUUID().toString() + Math.random();
            digester.update(uid.getBytes());
            byte[] digest = digester.digest();
            // An MD5 digest is 16 bytes, so cid is "android_" followed by 32 hex characters.
            String cid = "android_" + hex(digest);
            setPropertyValue("app_client_ticket", cid);
            ticket = cid;
        }
        return ticket;
    }
    /**
     * Wraps checkTicket so that any failure becomes a null result instead of an exception.
     */
    public String getLoginTicket(){
        String tk = null;
        try{
            tk= checkTicket();
        }catch(Exception e){
        }
        return tk;
    }
    /**
     * Parses the saved login JSON. Any failure, including no stored value, gives null.
     */
    public JSONObject getLoginInfo() {
        JSONObject json = null;
        try {
            json = new JSONObject(
                    getPropertyValue("user_login_info"));
        } catch (Exception e1) {
        }
        return json;

    }

    /**
     * Passing null removes the saved login, because setPropertyValue deletes on null.
     */
    public void setLoginInfo(String json) {
        setPropertyValue("user_login_info", json);
    }
    /**
     * Replaces the ticket that checkTicket would otherwise reuse or generate; a value shorter than
     * two characters makes the next checkTicket call generate a new one.
     */
    public void setAppClientTicket(String tk){
        setPropertyValue("app_client_ticket", tk);
    }
    /**
     * Uses the same parse-or-null pattern as getLoginInfo, applied to the citylist_info property.
     */
    public JSONObject getCityInfoList(){
        String json = getPropertyValue("citylist_info");
        JSONObject res = null;
        try{
            res = new JSONObject(json);
        }catch(Exception e){
        }
        return res;
    }
    /**
     * Each list has its own table; for example, funcName "chatlist" with catId 12 gives
     * t_function_list_chatlist_12. The name is joined into SQL text, so funcName must form a valid
     * table name.
     */
    private String getFunctionListTableName(String funcName, long catId){
        StringBuilder sb = new StringBuilder();
        sb.append("t_function_list_").
                append(funcName).append("_").append(catId);
        return sb.toString();
    }

    /**
     * Returns the row with the highest _pid, the last one in local order. Returns null when the
     * table is empty or missing.
     */
    public JSONObject getLastFunctionItem(String key,long catId){
        String query = "select product_json from "+getFunctionListTableName(key, catId)+" order by _pid desc limit 0,1";
        SQLiteDatabase db = getManagedDatabase();
        Cursor c = null;
        JSONObject json = null;
        try{
            c = db.rawQuery(query, null);
            if(c != null){
                // The result of moveToFirst is ignored. On an empty result, getString throws and
                // the catch turns that into the null return.
                c.moveToFirst();
                json = new JSONObject(c.getString(0));
                return json;
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
            // Runs after the return value is computed, so the connection is released on both the
            // success path and the failure path.
            if (act == null) {
                db.close();
            }
        }
        return null;
    }
    /**
     * Collects every "image" string from each item's imagelist array, in _pid order. Items without
     * imagelist, and entries without image, are skipped. A parse error stops the scan, and the
     * images gathered so far are still returned.
     */
    public List<String> getFunctionImageArray(String key, long catId){
        ArrayList<String> images = new ArrayList<String>();
        SQLiteDatabase db = getManagedDatabase();
        Cursor c = null;
        try{
            c = db.rawQuery("select product_json from "+getFunctionListTableName(key, catId)+" order by _pid", null);
            if(c != null && c.moveToFirst()){
                do{
                    JSONObject js = new JSONObject(c.getString(0));
                    if(js.has("imagelist")){
                        JSONArray ja = js.getJSONArray("imagelist");
                        for(int i=0; i<ja.length(); i++){
                            JSONObject j = ja.getJSONObject(i);
                            if(j.has("image")){
                                images.add(j.getString("image"));
                            }
                        }
                    }
                }while(c.moveToNext());
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            if(act == null){
                db.close();
            }
        }
        return images;
    }
    /**
     * Returns the item at the zero-based position index in the list's order; for example, index 3
     * builds "limit 3,1" and gives the fourth row. Other lists use ascending _pid order. An index
     * past the end, or a missing table, gives null.
     */
    public JSONObject getFunctionItemAtIndex(
            String key, long catId, int index) {
        SQLiteDatabase db = getManagedDatabase();
        Cursor c = null;
        JSONObject json = null;
        try {
            String orderBy = "_pid";
            // 最后聊天的在第一位
            if ("mychatlist".equals(key)) {
                orderBy = "created_time desc";
            }
            StringBuilder sb = new StringBuilder();
            sb.append("select product_json from ")
                    .append(getFunctionListTableName(key, catId))
                    .append(" order by ").append(orderBy)
                    .append(" limit ").append(index)
                    .append(",1");
            String query = sb.toString();
            c = db.rawQuery(query, null);
            if (c != null) {
                c.moveToFirst();
                String jstr = c.getString(0);
                json = new JSONObject(jstr);
                return json;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (act == null) {
                db.close();
            }
        }
        return null;
    }

    /**
     * With no activity, every call opens its own writable database, and each public method closes
     * it before returning. With an activity, the activity owns the connection and it stays open.
     * The activity must be a ValvozoCompanyBase, or the cast here throws.
     */
    public SQLiteDatabase getManagedDatabase(){
        SQLiteDatabase db = null;
        if(act == null){
            db = dbHelper.getWritableDatabase();
        }else{
            // Reuses the activity's open connection when it has one.
            db = ((ValvozoCompanyBase)act).getManagedDatabase();
            if(db == null){
                // When the activity has no connection yet, a new one is opened and passed to the
                // activity through doCommand before it is returned.
                db = dbHelper.getWritableDatabase();
                ((ValvozoCompanyBase)act).doCommand(260, db, null);
            }
        }
        return db;
    }

    /**
     * Category JSON is kept in app_data under function_category_<name>_<id> instead of in a table
     * of its own.
     */
    private String getFunctionCategoryKeyName(String funcName, long catId){
        StringBuilder sb = new StringBuilder();
        sb.append("function_category_").append(funcName).append("_").append(catId);
        return sb.toString();
    }
    /**
     * A null categoryJSON removes the stored categories, through the delete branch of
     * setPropertyValue.
     */
    public void setFunctionCategory(String funcName, long catId, String categoryJSON){
        setPropertyValue(getFunctionCategoryKeyName(funcName, catId), categoryJSON);
    }
    public JSONObject getFunctionCategory(String funcName, long catId){
        String json = getPropertyValue(getFunctionCategoryKeyName(funcName, catId));
        JSONObject js = null;
        try{
            js = new JSONObject(json);
        }catch(Exception e){
        }
        return js;
    }
    /**
     * Picks element index of the "categories" array. Returns null if no category JSON is stored,
     * the array is missing, or index is out of range; the NullPointerException or JSONException is
     * caught.
     */
    public JSONObject getFunctionCategoryAtIndex(String funcName, long catId, int index){
        JSONObject json = getFunctionCategory(funcName, catId);
        JSONObject js = null;
        try{
            JSONArray ja = json.getJSONArray("categories");
            js = ja.getJSONObject(index);
        }catch(Exception e){

        }
        return js;
    }
    /**
     * Empties the list table and sets its sqlite_sequence entry to 1, so the next AUTOINCREMENT
     * _pid is 2 instead of continuing from the old maximum. If the delete fails, for example
     * because the table does not exist, the sequence update is skipped too.
     */
    public void clearFunctionItemList(String key, long catId){
        SQLiteDatabase db = getManagedDatabase();
        String query = "delete from "+getFunctionListTableName(key, catId);
        try{
            db.execSQL(query);
            query = "update sqlite_sequence set seq ='1' where name ='"+getFunctionListTableName(key, catId)+"'";
            db.execSQL(query);
        }catch(Exception e){
        }
        if(act == null){
            db.close();
        }
    }
    /**
     * Removes the rows whose server productid equals pid; this parameter is matched against
     * productid, not the local _pid.
     */
    public void deleteFunctionItem(String key, long catId, long pid){
        SQLiteDatabase db = getManagedDatabase();
        String query = "delete from "+getFunctionListTableName(key, catId) + " where productid="+pid;
        try{
            db.execSQL(query);
        }catch(Exception e){
        }finally{
            if(act == null){
                db.close();
            }
        }
    }
    /**
     * Looks up an item by server productid. Column 1 of the cursor is product_json. Returns null
     * when there is no such row, the table is missing, or the JSON does not parse.
     */
    public JSONObject getFunctionItemById(String key, long catId, int itemId){
        SQLiteDatabase db = getManagedDatabase();
        Cursor c = null;
        try{
            String query = "select productid as _id, product_json from "+getFunctionListTableName(key, catId)+" where productid="+itemId;
            c = db.rawQuery(query, null);
            if(c.moveToFirst()){
                JSONObject json = new JSONObject(c.getString(1));
                return json;
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
            if (act == null) {
                db.close();
            }
        }
        return null;
    }
    /**
     * Smallest local _pid in the list. 0 stands for an empty table, a missing table or any error
     * alike.
     */
    public long getFunctionItemMinLocalPid(String key, long catId){
        SQLiteDatabase db = getManagedDatabase();
        Cursor c = null;
        try{
            String query = "select _pid from "+getFunctionListTableName(key, catId)+" order by _pid limit 1";
            c = db.rawQuery(query, null);
            if(c.moveToFirst()){
                return c.getLong(0);
            }
        }catch(Exception e){
        }finally{
            if(c != null){
                c.close();
            }
            if(act == null){
                db.close();
            }
        }
        return 0;
    }
    /**
     * Lowest server productid stored in the list; 0 when the list is empty, missing, or the query
     * fails.
     */
    public long getFunctionItemMinId(String key, long catId){
        SQLiteDatabase db = getManagedDatabase();
        Cursor c = null;
        try{
            String query = "select productid from "+getFunctionListTableName(key, catId)+" order by productid limit 1";
            c = db.rawQuery(query, null);
            if(c.moveToFirst()){
                return c.getLong(0);
            }
        }catch(Exception e){
        }finally{
            if(c != null){
                c.close();
            }
            if(act == null){
                db.close();
            }
        }
        return 0;
    }
    /**
     * Highest server productid stored in the list; 0 when the list is empty, missing, or the query
     * fails.
     */
    public long getFunctionItemMaxId(String key, long catId){
        SQLiteDatabase db = getManagedDatabase();
        Cursor c = null;
        try{
            String query = "select productid from "+getFunctionListTableName(key, catId)+" order by productid desc limit 1";
            c = db.rawQuery(query, null);
            if(c.moveToFirst()){
                return c.getLong(0);
            }
        }catch(Exception e){
        }finally{
            if(c != null){
                c.close();
            }
            if(act == null){
                db.close();
            }
        }
        return 0;
    }
    /**
     * Row count of the list. Gives 0 when the table does not exist, because the query error is
     * swallowed.
     */
    public int getFunctionItemCount(String key, long catId){
        SQLiteDatabase db = getManagedDatabase();
        Cursor c = null;
        int count = 0;
        try{
            String query = "select count(*) from "+getFunctionListTableName(key, catId);
            c = db.rawQuery(query, null);
            // On a missing table the rawQuery call has already thrown, so this line is reached
            // only when there is a result; count(*) always yields exactly one row.
            c.moveToFirst();
            count = c.getInt(0);
        }catch(Exception e){
        }finally{
            if(c != null){
                c.close();
            }
            if(act == null){
                db.close();
            }
        }
        return count;
    }
    /**
     * Detail tables are keyed by function name only, so all category ids of one function share a
     * single table.
     */
    private String getFunctionDetailTableName(String key){
        StringBuilder sb = new StringBuilder();
        sb.append("t_function_detail_").append(key);
        return sb.toString();
    }
    /**
     * Binds productId as a string. The productid column's integer affinity lets it match the
     * stored integer. Returns null when there is no row or on error.
     */
    public JSONObject getFunctionItemDetail(String key, long productId){
        String tableName = getFunctionDetailTableName(key);
        SQLiteDatabase db = getManagedDatabase();
        Cursor c = null;
        JSONObject json = null;
        try{
            String query = "select productid as _id, product_json from "+tableName+" where productid=?";
            c = db.rawQuery(query, new String[]{String.valueOf(productId)});
            if(c.moveToFirst()){
                json = new JSONObject(c.getString(1));
                return json;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (act == null) {
                db.close();
            }
        }
        return null;
    }
    /**
     * Tables whose names start with t_function_list_chatlist have no unique constraint on
     * productid, so saveLocalChatItemData can add many rows with productid 0. All other lists,
     * mychatlist included, reject a second row with the same productid.
     */
    private String functionListTableSQL(String tableName){
        StringBuffer sb = new StringBuffer();
        if(tableName.startsWith("t_function_list_chatlist")){
            sb.append("create table if not exists ").append(tableName).append(
            "(_pid integer PRIMARY KEY AUTOINCREMENT, productid integer, product_json text, status integer default 0, comment text, created_time long)");
        }
        else{
            sb.append("create table if not exists ").append(tableName).append(
            "(_pid integer PRIMARY KEY AUTOINCREMENT, productid integer unique, product_json text, status integer default 0, comment text, created_time long)");
        }
        return sb.toString();
    }
    /**
     * Creates the detail table before deleting, so the delete does not fail on a table that does
     * not exist yet.
     */
    public void deleteFunctionItemDetail(String key, long productId){
        SQLiteDatabase db = getManagedDatabase();
        String tableName = getFunctionDetailTableName(key);
        db.execSQL("create table if not exists "+ tableName+"(_pid integer PRIMARY KEY AUTOINCREMENT, productid integer unique, product_json text)");
        try{
            db.execSQL("delete from "+tableName+" where productid="+productId);
        }catch(Exception e){
            e.printStackTrace();
        }
        if(act == null){
            db.close();
        }
    }
    /**
     * Upsert by productid. The insert fails when the unique constraint on productid already holds
     * that id, and the catch then rewrites product_json of the existing row.
     */
    public void saveFunctionItemDetail(String key, long productId , JSONObject json){
        SQLiteDatabase db = getManagedDatabase();
        String tableName = getFunctionDetailTableName(key);
        db.execSQL("create table if not exists "+ tableName+"(_pid integer PRIMARY KEY AUTOINCREMENT, productid integer unique, product_json text)");
        try{
            db.execSQL("insert into "+tableName+"(productid, product_json) values (?,?)",
                    new Object[]{productId, json.toString()});
        }catch(Exception e){
            try{
                ContentValues cv = new ContentValues();
                cv.put("product_json", json.toString());
                db.update(tableName, cv, "productid=?", new String[]{String.valueOf(productId)});
                // Logs the original insert failure only after the fallback update has run.
                e.printStackTrace();
            }catch(Exception ex){
                ex.printStackTrace();
            }

        }
        if(act == null){
            db.close();
        }
    }
    /**
     * Key shared by t_functionlist_info and the column badge table; for example, ("news", 7) gives
     * "news_7".
     */
    String getFunctionInformationKey(String functionName, long colId){
        return functionName+"_"+colId;
    }
    /**
     * Replaces the list's info row by deleting and then inserting. If the insert fails, no row is
     * left for the key.
     */
    public void saveFunctionItemListInfomation(String functionName, long colId, JSONObject json){
        SQLiteDatabase db = getManagedDatabase();
        String infoKey = getFunctionInformationKey(functionName, colId);
        String tab = "create table if not exists t_functionlist_info (_pid integer PRIMARY KEY AUTOINCREMENT, listname char unique, info_json text)";
        db.execSQL(tab);
        String sql = "delete from t_functionlist_info where listname=?";
        db.execSQL(sql, new Object[]{infoKey});
        try{
            sql = "insert into t_functionlist_info(listname,info_json)  values (?,?)";
            db.execSQL(sql, new Object[]{infoKey, json.toString()});
        }catch(Exception e){
        }
        if(act == null){
            db.close();
        }
    }
    /**
     * Returns the JSON stored for this list key, or null when none is stored, the table is
     * missing, or the JSON does not parse.
     */
    public JSONObject getFunctionItemListInfomation(String functionName, long colId){
        String infoKey = getFunctionInformationKey(functionName, colId);
        SQLiteDatabase db = getManagedDatabase();
        String sql = "select _pid, info_json from t_functionlist_info where listname=?";
        Cursor c = null;
        JSONObject json = null;
        try{
            c = db.rawQuery(sql, new String[]{infoKey});
            if(c.moveToFirst()){
                json = new JSONObject(c.getString(1));
                return json;
            }
        }catch(Exception e){

        }finally{
            if(c != null){
                c.close();
            }
            if(act == null){
                db.close();
            }
        }
        return null;
    }

    /**
     * Stores a chat message in the board's chatlist table and returns the new local _pid, which is
     * also written into data through setLocalPid. Returns 0 without writing when data is null or
     * its text, voice and images are all null. A non-null but empty image list still counts as
     * content but adds no imagelist key. On a database error the result is 0, and that 0 is still
     * set on data.
     */
    public long saveLocalChatItemData(long boardId, ChatItemData data){
        long localPid = 0;
        if(data != null){
            if(data.getText() == null && data.getVoice() == null && data.getImages() == null){
                return localPid;
            }
        }
        else{
            return localPid;
        }
        try{
            SQLiteDatabase db = getManagedDatabase();
            String tableName = getFunctionListTableName("chatlist", boardId);
            // Creates the board's table if needed; chatlist tables allow the repeated productid 0
            // used below.
            db.execSQL(functionListTableSQL(tableName));
            // These field names match those read elsewhere: updateChatListLastContent(JSONObject)
            // checks imagelist, voicefile, title, nickname and userid, and updateChatListLastTime
            // reads createtime.
            JSONStringer st = new JSONStringer();
            st.object();
            if(data.getText() != null){
                st.key("title").value(data.getText());
            }
            if(data.getVoice() != null){
                st.key("voicefile").value(data.getVoice());
            }
            if(data.getImages() != null && data.getImages().size() > 0){
                List<String> fs = data.getImages();
                st.key("imagelist").array();
                for(String f:fs){
                    st.value(f);
                }
                st.endArray();
            }
            st.key("companyid").value(data.getCompanyId());
            st.key("count").value(0);
            st.key("createtime").value(data.getCreatedTime());
            st.key("shortcontent").value("");
            st.key("username").value(data.getUsername());
            st.key("nickname").value(data.getNickname());
            st.key("userid").value(data.getUserId());
            st.key("read_status").value(0);
            st.endObject();

            Cursor cur = null;
            try{

                // The row is inserted with productid 0 and status 1. The created time goes into
                // both the JSON and the created_time column.
                db.execSQL("insert into "+tableName+" (productid, product_json, status, created_time) values (?,?,?,?)", new Object[]{0L,st.toString(), 1, data.getCreatedTime()});
                // LAST_INSERT_ROWID() on this same connection returns the _pid just assigned,
                // because an INTEGER PRIMARY KEY column is the rowid.
                cur = db.rawQuery("select LAST_INSERT_ROWID() ", null);
                cur.moveToFirst();
                localPid = cur.getLong(0);
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(cur != null){
                    cur.close();
                }
                if(act == null){
                    db.close();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        data.setLocalPid(localPid);
        return localPid;
    }
    /**
     * Rewrites product_json of the one row with this local _pid, creating the table if needed. No
     * row changes when pid does not exist.
     */
    public void saveFunctionItemForLocalPid(String functionName, long categoryId, long pid, String json){
        SQLiteDatabase db = getManagedDatabase();
        String tableName = getFunctionListTableName(functionName, categoryId);
        db.execSQL(functionListTableSQL(tableName));
        try{
            String sql = "update "+tableName+" set product_json=? where _pid=?";

            db.execSQL(sql, new Object[]{json, new Long(pid)});
        }catch(Exception e){
            e.printStackTrace();
        }
        if(act == null){
            db.close();
        }
    }
    /**
     * Inserts items with explicit _pid values that count down from pid; for example, pid 100 with
     * three new items writes _pid 100, 99 and 98. Items whose id is already stored are skipped
     * without using up a value. An insert that throws still uses one, because pid-- runs while the
     * arguments are built.
     */
    public void saveFunctionItemListBackward(String key, long catId, JSONArray ja, long pid){
        SQLiteDatabase db = getManagedDatabase();
        String tableName = getFunctionListTableName(key, catId);
        db.execSQL(functionListTableSQL(tableName));
        String sql = "insert into "+tableName+"(_pid, productid, product_json) values (?, ?,?)";
        for(int i=0; i<ja.length(); i++){
            try{
                JSONObject j = ja.getJSONObject(i);
                // Existence check by productid before the insert. A match whose stored productid
                // is 0 or negative does not count, so that item goes on to the insert.
                Cursor c = db.rawQuery("select productid from "+tableName+" where productid="+j.getLong("id"), null);
                if(c.moveToFirst()){
                    if(c.getLong(0) > 0){
                        // Closed here because continue jumps past the close below.
                        c.close();
                        continue;
                    }
                }
                c.close();
                db.execSQL(sql, new Object[]{pid--, j.getLong("id"), j.toString()});
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if(act == null){
            db.close();
        }
    }
    /**
     * Appends items with AUTOINCREMENT _pid in array order and skips ids already stored, so
     * ascending _pid keeps first-seen order. An item without a numeric id throws, is logged, and
     * is skipped.
     */
    public void saveFunctionItemList(String key, long catId, JSONArray ja){
        SQLiteDatabase db = getManagedDatabase();
        String tableName = getFunctionListTableName(key, catId);
        db.execSQL(functionListTableSQL(tableName));

        String sql = "insert into "+tableName+"(productid, product_json) values (?,?)";
        for(int i=0; i<ja.length(); i++){
            try{
                JSONObject j = ja.getJSONObject(i);
                Cursor c = db.rawQuery("select productid from "+tableName+" where productid="+j.getLong("id"), null);
                if(c.moveToFirst()){
                    if(c.getLong(0) > 0){
                        c.close();
                        continue;
                    }
                }
                c.close();
                db.execSQL(sql, new Object[]{j.getLong("id"), j.toString()});
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if(act == null){
            db.close();
        }
    }
    /**
     * Replaces product_json of the row whose productid equals json's id. Nothing is written when
     * json has no id. Unlike the save methods, it does not create the table first.
     */
    public void updateFunctionItem(String key, long catId, JSONObject json){
        SQLiteDatabase db = getManagedDatabase();
        String sql ;
        String tableName = getFunctionListTableName(key, catId);
        try{
            sql = "update "+tableName+" set product_json=? where productid="+json.getLong("id");
            db.execSQL(sql, new Object[]{json.toString()});
        }catch(Exception e){
            e.printStackTrace();
        }
        if(act ==null){
            db.close();
        }
    }
    /**
     * Reads the badge field from an item's JSON. Gives 0 when the item is missing or has no
     * integer badge.
     */
    public int getFunctionItemBadgeForId(String key, long catId, int id){
        JSONObject json = getFunctionItemById(key, catId, id);
        int badge = 0;
        try{
            badge = json.getInt("badge");
        }catch(Exception e){
        }
        return badge;
    }
    /**
     * Read-modify-write of one item's badge. Does nothing when no row has that productid.
     */
    public void updateFunctionItemBadgeForId(String key, long catId, int id, int badge){
        JSONObject json = getFunctionItemById(key, catId, id);
        if(json != null){
            if(json.has("badge")){
                json.remove("badge");
            }
            try{
                json.put("badge", badge);
                updateFunctionItem(key, catId, json);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the badge stored for a list key. The badge table is created first, so a fresh install
     * returns 0 rather than an error.
     */
    public int getCompanyColumnBadge(String functionName, long colId){
        SQLiteDatabase db = getManagedDatabase();
        String key = getFunctionInformationKey(functionName, colId);

        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ").append(columnBadgeTable).append("(_pid integer PRIMARY KEY AUTOINCREMENT, listname char unique, badge integer)");
        db.execSQL(sb.toString());

        sb.setLength(0);
        sb.append("select badge from ").append(columnBadgeTable).append(" where listname=?");

        Cursor c = null;
        int badge = 0;
        try{
            c = db.rawQuery(sb.toString(), new String[]{key});
            if(c.moveToFirst()){
                badge = c.getInt(0);
            }
        }catch(Exception e){

        }finally{
            if(c != null){
                c.close();
            }
            if(act == null){
                db.close();
            }
        }

        return badge;
    }

    /**
     * Replaces the badge row for the key by deleting and then inserting. An error is swallowed and
     * may leave no badge row, which getCompanyColumnBadge reads as 0.
     */
    public void setCompanyColumnBadge(String functionName, long colId, int badge){
        SQLiteDatabase db = getManagedDatabase();
        try{
            String key = getFunctionInformationKey(functionName, colId);

            StringBuilder sb = new StringBuilder();
            sb.append("create table if not exists ").append(columnBadgeTable).append("(_pid integer PRIMARY KEY AUTOINCREMENT, listname char unique, badge integer)");
            db.execSQL(sb.toString());

            sb.setLength(0);
            sb.append("delete from ").append(columnBadgeTable).append(" where listname=?");
            db.execSQL(sb.toString(), new Object[]{key});

            sb.setLength(0);
            sb.append("insert into ").append(columnBadgeTable).append(" (listname, badge) values (?,?)");
            db.execSQL(sb.toString(), new Object[]{key, badge});
        }catch(Exception e){

        }finally{
            if(act == null){
                db.close();
            }
        }
    }
    public long getNotifiedMessageId(){
        return getLong("notified_messageid");
    }
    /**
     * Only moves the stored id forward. For example, with 40 stored, nid 35 is ignored and nid 52
     * is saved.
     */
    public void setNotifiedMessageId(long nid){
        long pid = getLong("notified_messageid");
        if(nid > pid){
            setLong("notified_messageid", nid);
        }
    }
    /**
     * Sums count * price over every item in the list; items {count 2, price 150} and {count 1,
     * price 300} give 600. An item missing either field ends the scan with the partial sum. The
     * sum is an int, so very large totals wrap around.
     */
    public int getUserCartTotalPrice(String functionName, long colId){
        SQLiteDatabase db = getManagedDatabase();
        String tabName = getFunctionListTableName(functionName, colId);
        int totalPrice = 0;
        Cursor c = null;
        try{
            c = db.rawQuery("select product_json from "+tabName, null);
            if(c != null){
                if(c.moveToFirst()){
                    do{
                        JSONObject json = new JSONObject(c.getString(0));

                        int count = json.getInt("count");
                        int price = json.getInt("price");
                        totalPrice += count * price;
                    }while(c.moveToNext());
                }
            }
        }catch(Exception e){

        }finally{
            if(c != null){
                c.close();
            }
            if(act == null){
                db.close();
            }
        }
        return totalPrice;
    }
    public long getCompanyId(){
        return getLong("company_id");
    }
    public void setCompanyId(long companyId){
        setLong("company_id", companyId);
    }
    public void setCompanyName(String name){
        setPropertyValue("company_name", name);
    }
    public String getCompanyName(){
        return getPropertyValue("company_name");
    }
    public void setCompanyClass(String val){
        setPropertyValue("company_class", val);
    }
    public String getCompanyClass(){
        return getPropertyValue("company_class");
    }
    /**
     * Stored as "<id>|<name>"; for example, 21 and "Metro" give "21|Metro". getCurrentCity and
     * getCurrentCityName split it back on the pipe.
     */
    public void setCurrentCity(long cityId, String cityName){
        StringBuilder sb = new StringBuilder();
        sb.append(cityId).append("|").append(cityName);
        setPropertyValue("current_city", sb.toString());
    }
    /**
     * Returns 0 when nothing is stored or the part before the pipe is not a number.
     */
    public long getCurrentCity(){
        String cinfo = getPropertyValue("current_city");
        long cid = 0;
        try{
            String[] a = cinfo.split("\\|");
            cid = Long.parseLong(a[0]);
        }catch(Exception e){

        }
        return cid;
    }
    /**
     * Returns null when nothing is stored or there is no pipe, because a[1] is then out of range.
     * A name that contains a pipe comes back cut at that pipe.
     */
    public String getCurrentCityName(){
        String cinfo = getPropertyValue("current_city");
        String cityName = null;
        try{
            String[] a = cinfo.split("\\|");
            cityName = a[1];
        }catch(Exception e){

        }
        return cityName;
    }
    /**
     * Orders the two ids so that either argument order builds the same key; (9,4) and (4,9) both
     * read "conversation49". Returns 0 when no board is stored.
     */
    public long getChatBoard(long uid1, long uid2){
        if(uid1 > uid2){
            long t = uid1;
            uid1 = uid2;
            uid2 = t;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("conversation").append(uid1).append(uid2);
        return getLong(sb.toString());
    }
    /**
     * Builds the same ordered key as getChatBoard, so a later lookup with the ids in either order
     * finds this board.
     */
    public void setChatBoard(long uid1, long uid2, long boardId){
        if(uid1 > uid2){
            long t = uid1;
            uid1 = uid2;
            uid2 = t;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("conversation").append(uid1).append(uid2);
        setLong(sb.toString(), boardId);
    }

    /**
     * Sums the badge field over every mychatlist row (category 0) and stores the total as the
     * badge for the given list key.
     */
    public void updateColumnBadgeFromChatList(String functionName, long colId) {
        SQLiteDatabase db = getManagedDatabase();
        String tabName = getFunctionListTableName("mychatlist", 0);
        Cursor c = null;
        int totalBadge = 0;
        try{
            c = db.rawQuery("select product_json from " + tabName, null);
            if(c != null){
                if(c.moveToFirst()){
                    do{
                        try {
                            JSONObject json = new JSONObject(c.getString(0));
                            int badge = json.getInt("badge");
                            totalBadge += badge;
                        } catch (Exception e) {
                            // Inside a do-while, continue jumps to the moveToNext condition, so a
                            // row without an integer badge is skipped and the scan still moves on.
                            continue;
                        }
                    }while(c.moveToNext());
                }
            }
            setCompanyColumnBadge(functionName, colId, totalBadge);
        }catch(Exception e){

        }finally{
            if(c != null){
                c.close();
            }
            if(act == null){
                db.close();
            }
        }
    }

    /**
     * Finds the mychatlist row whose productid equals boardId, cast to int, and replaces its
     * lastPostContent. Does nothing when that row is absent.
     */
    public void updateChatListLastContent(long boardId, String lastPostContent) {
        JSONObject json = getFunctionItemById("mychatlist",
                0, (int)boardId);
        if (json != null) {
            if (json.has("lastPostContent")) {
                json.remove("lastPostContent");
            }
            try{
                json.put("lastPostContent", lastPostContent);
            }catch(Exception e){
            }
            updateFunctionItem("mychatlist", 0, json);
        }
    }
    /**
     * Sets lastPostContent from a chat message JSON: a fixed label when it has imagelist, a second
     * label when it has voicefile, and otherwise its title. Also copies nickname and userid into
     * lastPostUserName and lastPostId. If a lookup fails, the later fields are skipped, but the
     * partly updated JSON is still written back.
     */
    public void updateChatListLastContent(long boardId, JSONObject jsonChatItem) {
        JSONObject json = getFunctionItemById("mychatlist",
                0, (int)boardId);
        try {
            String lastPostContent;
            if (jsonChatItem.has("imagelist")) {
                lastPostContent = "[图片信息]";
            } else if (jsonChatItem.has("voicefile")) {
                lastPostContent = "[语音信息]";
            } else {
                lastPostContent = jsonChatItem.getString("title");
            }
            if (json.has("lastPostContent")) {
                json.remove("lastPostContent");
            }
            json.put("lastPostContent", lastPostContent);

            if (json.has("lastPostUserName")) {
                json.remove("lastPostUserName");
            }
            json.put("lastPostUserName", jsonChatItem.getString("nickname"));
            if(json.has("lastPostId")){
                json.remove("lastPostId");
            }
            json.put("lastPostId", jsonChatItem.getString("userid"));
        } catch (Exception e) {
        }
        updateFunctionItem("mychatlist", 0, json);
    }
    /**
     * Same steps as the JSONObject overload, but reading from ChatItemData. Images take precedence
     * over voice, and the text is used only when both are null.
     */
    public void updateChatListLastContent(long boardId, ChatItemData cid) {
        JSONObject json = getFunctionItemById("mychatlist",
                0, (int)boardId);
        try {
            String lastPostContent;
            if (cid.getImages() != null) {
                lastPostContent = "[图片信息]";
            } else if (cid.getVoice() != null) {
                lastPostContent = "[语音信息]";
            } else {
                lastPostContent = cid.getText();
            }
            if (json.has("lastPostContent")) {
                json.remove("lastPostContent");
            }
            json.put("lastPostContent", lastPostContent);

            if (json.has("lastPostUserName")) {
                json.remove("lastPostUserName");
            }
            json.put("lastPostUserName", cid.getNickname());
            if(json.has("lastPostId")){
                json.remove("lastPostId");
            }
            json.put("lastPostId", cid.getUserId());
        } catch (Exception e) {
        }
        updateFunctionItem("mychatlist", 0, json);
    }
    /**
     * Sets created_time on the mychatlist row whose productid is lastPostPid.
     * getFunctionItemAtIndex sorts that list by this value, newest first. Any lastPostId other
     * than 0 or -1 is stored as the time directly.
     */
    public void updateChatListLastTime(long lastPostPid, long lastPostId) {
        SQLiteDatabase db = getManagedDatabase();
        String chatListTab = getFunctionListTableName("mychatlist", 0);
        Cursor c = null;
        try {
            long vt = lastPostId;
            // 0: one past the newest time in the list; -1: time of the board's last message
            if (vt == 0) {
                c = db.rawQuery("select created_time from " + chatListTab+ " order by created_time desc limit 0,1",
                                null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        try {
                            vt = c.getLong(0);
                        } catch (Exception e) {
                        }
                    }
                }
                // For example, if the newest time in the list is 1700, the row gets 1701 and moves
                // to index 0; on an empty list vt becomes 1.
                vt++;
            } else if (vt == -1) {
                String chatTab = getFunctionListTableName("chatlist",
                        lastPostPid);
                // Reads the message with the highest productid on that board, so rows with
                // productid 0 sort last. When that JSON has no createtime, vt stays -1 and -1 is
                // written.
                c = db.rawQuery("select product_json from " + chatTab+ " order by productid desc limit 0,1",
                                null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        try {
                            JSONObject json = new JSONObject(c.getString(0));
                            vt = json.getLong("createtime");
                        } catch (Exception e) {
                        }
                    }
                }
            }
            db.execSQL("update " + chatListTab+ " set created_time=? where productid=?",
                    new Object[] { vt, lastPostPid });
        }catch(Exception e){
        }finally{
            if(c != null){
                c.close();
            }
            if(act == null){
                db.close();
            }
        }
    }
    /**
     * Releases the activity-held connection through the activity, which must be a
     * ValvozoBaseActivity for this cast. Without an activity it does nothing, because each method
     * has already closed its own connection.
     */
    public void close(){
        if(act != null){
            ((ValvozoBaseActivity)act).closeManagedDatabase();
        }
    }
}
