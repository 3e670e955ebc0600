/*
 * Shows a searchable list of companies and lets the user pick one, either to log into it or to
 * hand it back to the caller. Each keystroke in the name field sends an item_query request and
 * stores the typed text as the list's tag. onCommandFinished rebuilds the list only when the
 * reply's companycode equals that tag, so replies for older text are dropped. Tapping a row
 * returns the chosen id and name when startLogging is 2, and otherwise sends a userlogincompany
 * request. The add link needs a logged-in user; otherwise a dialog can close the screen with an
 * empty choice.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyLoginTask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.ValvozoCompanyBase;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CV_Register_SelectCompany extends RelativeLayout implements
        IColumnView {
    /**
     * The hosting activity, taken from the context by the two-argument constructor. Later code
     * casts it to ValvozoCompanyBase for tasks and to ValvozoBaseActivity after a successful
     * login. The one-argument constructor leaves it null and inflates no layout, so everything
     * else depends on the two-argument constructor.
     */
    Activity act;
    ListView list;
    TitleBar tb;
    /**
     * Rows from the latest accepted item_query reply. Each map holds companyname, cid (Long),
     * address, creator and isEmployee (Integer), and the adapter casts the values back to exactly
     * these types.
     */
    List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
    SelectCompanyListViewAdapter adapter;
    /**
     * Parameters from setParams, which preCommand may replace. The add link writes function into
     * this object and forwards it whole.
     */
    JSONObject jo = new JSONObject();
    AlertDialog alertDialog;

    /**
     * Only onTextChanged acts. The text is copied to a final String so the Runnable sees the value
     * from this keystroke. The query and the tag update then run together on the UI thread, so the
     * tag always names the most recent request.
     */
    TextWatcher MyTextWhatch = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            final String ss = s.toString();

            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getCompanyListForCompanyCode(ss);
                    list.setTag(ss);
                }
            });
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Set from the startLogging key in setParams and 0 by default. Only the value 2 makes row taps
     * return the choice instead of logging in.
     */
    int startLogging = 0;

    public CV_Register_SelectCompany(Context context) {
        super(context);
    }

    public CV_Register_SelectCompany(Context context, AttributeSet attrs) {
        super(context, attrs);
        act = (Activity) context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.columnview_register_selectcompany, this);

        // Underlines the add link by OR-ing the underline flag into the existing paint flags, so
        // the other flags are kept.
        TextView tv = (TextView) findViewById(R.id.tv_addcompany);
        tv.getPaint().setFlags(tv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        findViewById(R.id.tv_addcompany).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkLogin()) {
                            Intent i = new Intent();
                            try {
                                // Sets function to 1416 in jo itself, replacing any earlier value,
                                // and sends the whole object as json_object to ColumnActivity with
                                // request code 2000. If the JSON step throws, the activity still
                                // starts, but without the extra.
                                if (jo.has("function")) {
                                    jo.remove("function");
                                }
                                jo.put("function", 1416);
                                i.putExtra("json_object", jo.toString());
                            } catch (Exception e) {

                            }
                            i.setClass(act, ColumnActivity.class);
                            act.startActivityForResult(i, 2000);
                            act.overridePendingTransition(R.anim.in_from_right,
                                    R.anim.out_to_left);
                        } else {
                            bakcToLogin();
                        }
                    }
                });
        list = (ListView) findViewById(R.id.lv_selectcompany);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                ImageView iv = (ImageView) view.findViewById(R.id.iv_select);
                TextView tv = (TextView) view.findViewById(R.id.tv_companyname);
                // Only a different row updates hasChecked. notifyDataSetChanged then redraws the
                // visible rows, so getView resets the old selection's image. Example: tapping row
                // 3 and then row 5 sets hasChecked to 5, and row 3 is redrawn unchecked. The cid
                // and the name are read from tags that getView put on the image and title views.
                if (adapter.hasChecked != position) {
                    iv.setBackgroundResource(R.drawable.checkbox_checked);
                    adapter.hasChecked = position;
                    adapter.notifyDataSetChanged();
                }
                Intent i = new Intent();
                long cid = (Long) iv.getTag();
                String companyname = (String) tv.getTag();
                try {
                    // With startLogging 2, the choice goes back as JSON under result code 1 and
                    // the activity finishes. Any other value starts a company login, whose reply
                    // is handled in onCommandFinished.
                    if (startLogging == 2) {
                        // 把选中的组织作为结果返回给调用方
                        JSONObject js = new JSONObject();
                        js.put("companyid", cid);
                        js.put("companyname", companyname);
                        i.putExtra("json_object", js.toString());
                        act.setResult(1, i);
                        act.finish();
                    } else {
                        // 调取登录接口，进行登录处理
                        loginToCompany(cid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        EditText etmp = (EditText) findViewById(R.id.et_companyname);
        etmp.addTextChangedListener(MyTextWhatch);

        tb = (TitleBar) findViewById(R.id.titleBar);
        tb.right().setVisibility(View.GONE);

        tb.title().setText("选择组织");
        getCompanyListForCompanyCode("");
        list.setTag("");
    }

    /**
     * Sends a userlogincompany request for the given company id with the current ticket and
     * registers this view on the task. A reply with status 1 is stored as login info in
     * onCommandFinished.
     */
    void loginToCompany(long cid) {
        // 调取登录接口，进行登录处理
        DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
        ValvozoCompanyLoginTask t = new ValvozoCompanyLoginTask(
                (ValvozoCompanyBase) act);
        t.setTicket(d.checkTicket());
        t.setAction("userlogincompany");
        t.setParams("&func=companylogin&companyId=" + cid);
        t.setColumnView(this);
        t.execute(new Integer[] { 0 });
    }

    void getCompanyList() {
        DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
        ValvozoCompanyAPITask t = new ValvozoCompanyAPITask(
                (ValvozoCompanyBase) act);
        t.setTicket(d.checkTicket());
        t.setAction("item_password");
        t.setParams("&func=companylogin");
        t.setColumnView(this);
        t.execute(new Integer[] { 0 });
    }

    /**
     * Builds an item_query request from the URL-encoded search text, with the stored user id as
     * lastloginid. The id is 0 when userInfo has no userid key. If encoding fails, the text is
     * sent empty. Example: "a b" is sent as companycode=a+b.
     */
    void getCompanyListForCompanyCode(String s) {
        long userId = 0;
        // 判断用户是否已经登陆
        SharedPreferences sp = act.getSharedPreferences(
                "userInfo", Activity.MODE_PRIVATE);
        if (sp.contains("userid")) {
            userId = sp.getLong("userid", 0);
        }
        DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
        ValvozoCompanyAPITask t = new ValvozoCompanyAPITask(
                (ValvozoCompanyBase) act);
        String encName = "";
        try {
            encName = URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {

        }
        t.setTicket(d.checkTicket());
        t.setAction("item_query");
        t.setParams("&func=companylogin&companycode=" + encName
                + "&lastloginid=" + userId);
        t.setColumnView(this);
        t.execute(new Integer[] { 0 });
    }

    @Override
    public void setParams(JSONObject js) {
        try {
            // jo keeps the caller's object itself, so later writes into jo, such as function, also
            // change that object. startLogging is left unchanged when the key is absent or not
            // readable as an int.
            jo = js;
            if (js.has("startLogging")) {
                startLogging = js.getInt("startLogging");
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

    @Override
    public int preCommand(int cmdId, Object resultCode, Object data) {
        // Only command 690 with result code 1 is handled: the returned Intent's json_object
        // replaces jo. resultCode is cast to Integer only after cmdId matches, because && stops at
        // the first false test. Unparsable JSON is logged and leaves jo as it was.
        if (cmdId == 690
                && (Integer) resultCode == 1) {
            Intent i = (Intent) data;
            String str;
            if (i.hasExtra("json_object")) {
                try {
                    str = ((Intent) data).getStringExtra("json_object");
                    jo = new JSONObject(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * t must be a ValvozoCompanyAPITask. Only JSON errors are caught and logged; the screen then
     * stays as it was.
     */
    @Override
    public int onCommandFinished(ICommandReactor reactor, ValvozoCompanyTask t) {
        try {
            ValvozoCompanyAPITask t1 = (ValvozoCompanyAPITask) t;
            String jstring = t1.getResult();
            JSONObject j = new JSONObject(jstring);
            // A successful userlogincompany reply is saved whole as login info before startLogging
            // is called on the activity.
            if ("userlogincompany".equals(t1.getAction())
                    && j.getInt("status") == 1) {
                DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
                d.setLoginInfo(t1.getResult());
                ((ValvozoBaseActivity) act).startLogging();
            }
            // An item_query reply with status 1 replaces the list only if its companycode equals
            // the list's tag, which is the text typed last. Example: typing "ab" quickly sends
            // queries for "a" and then "ab"; a late reply for "a" fails the match and is ignored.
            // Any other status shows the reply's message as a centered long toast.
            if ("item_query".equals(t1.getAction())) {
                if (j.getInt("status") == 1) {
                    if (j.has("companycode")) {
                        String code = (String) list.getTag();
                        if (code.equals(j.getString("companycode"))) {
                            // A fresh list is built, so the current adapter keeps its own list
                            // until it is swapped. An item missing any of the read keys throws
                            // JSONException, which drops the whole reply and keeps the old list.
                            itemList = new ArrayList<Map<String, Object>>();
                            JSONArray ja = j
                                    .getJSONArray("itemlist");

                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jb = ja.getJSONObject(i);
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("companyname",
                                        jb.getString("companyName"));
                                map.put("cid", jb.getLong("id"));
                                map.put("address", jb.getString("address"));
                                map.put("creator", jb.getString("creator"));
                                map.put("isEmployee", jb.getInt("isEmployee"));
                                itemList.add(map);
                            }
                            try {
                                // A new adapter is made for each accepted reply, which resets
                                // hasChecked to -1, so no row shows as selected after a new
                                // search.
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter = new SelectCompanyListViewAdapter(
                                                act, itemList);
                                        list.setAdapter(adapter);
                                    }
                                });
                            } catch (Exception e) {
                                Log.e("CV_Register_SelectCompany", e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // 根据返回码进行操作
                    Toast toast = Toast.makeText(act,
                            j.getString("message"),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns true only when stored login info exists and has a userid greater than 0. A missing
     * record, a missing key or an unreadable value leaves userId at 0 and gives false.
     */
    boolean checkLogin() {
        long userId = 0;
        DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
        JSONObject lf = d.getLoginInfo();
        if (lf != null && lf.has("userid")) {
            try {
                userId = lf.getLong("userid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userId > 0;
    }

    /**
     * OK returns companyid 0 and an empty companyname under result code 1 and finishes, so the
     * caller receives an empty choice. Cancel only closes the dialog and keeps this screen. The
     * dialog is kept in a field so both button handlers can dismiss it.
     */
    void bakcToLogin() {
        alertDialog = new AlertDialog.Builder(act).create();
        alertDialog.setMessage("请先登录，再创建新的企业");
        alertDialog.setCancelable(true);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        Intent i = new Intent();
                        JSONObject js = new JSONObject();
                        try {
                            js.put("companyid", 0);
                            js.put("companyname", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        i.putExtra("json_object", js.toString());
                        act.setResult(1, i);
                        act.finish();
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Builds rows over itemList. hasChecked is the selected position, -1 for none, and the item
     * click handler writes it directly.
     */
    class SelectCompanyListViewAdapter extends BaseAdapter {
        private List<Map<String, Object>> listItems;
        private int hasChecked;

        public SelectCompanyListViewAdapter(Context context,
                List<Map<String, Object>> listItems) {
            this.listItems = listItems;
            this.hasChecked = -1;
        }

        @Override
        public int getCount() {
            return listItems == null ? 0 : listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return listItems == null ? null : listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the position, not the company id; the company id travels in the image
            // view's tag.
            return listItems == null ? 0 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemView listItemView;
            // Rows are recycled: a row is inflated and its child views cached in a ListItemView
            // tag only once, and reused rows read that holder back.
            if (convertView == null) {

                new View(act, null);
                // 获取列表项对应的布局
                listItemView = new ListItemView();

                LayoutInflater inflater = (LayoutInflater) act
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(
                        R.layout.listitem_register_selectcompany, null);

                listItemView.title = (TextView) convertView
                        .findViewById(R.id.tv_companyname);
                listItemView.addr = (TextView) convertView
                        .findViewById(R.id.tv_addr);
                listItemView.user = (TextView) convertView
                        .findViewById(R.id.tv_user);
                listItemView.check = (ImageView) convertView
                        .findViewById(R.id.iv_select);

                listItemView.isEmployee = (TextView) convertView
                        .findViewById(R.id.tv_isEmployee);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }

            Map<String, Object> jd = listItems.get(position);
            // isEmployee 1 shows the employee label and any other value hides it. Because rows are
            // reused, both branches must set the visibility.
            if ((Integer) jd.get("isEmployee") == 1) {
                listItemView.isEmployee.setVisibility(View.VISIBLE);
            } else {
                listItemView.isEmployee.setVisibility(View.GONE);
            }
            listItemView.title.setText((String) jd.get("companyname"));
            listItemView.addr.setText((String) jd.get("address"));
            String creator = (String) jd.get("creator");
            // A creator equal to the text "null" shows an empty field instead of that word.
            if (!"null".equals(creator)) {
                listItemView.user.setText((String) jd.get("creator"));
            } else {
                listItemView.user.setText("");
            }
            // onItemClick reads these tags: the company id from the image and the name from the
            // title.
            listItemView.check.setTag((Long) jd.get("cid"));
            listItemView.title.setTag((String) jd.get("companyname"));
            // The selection image is set on every row, so a recycled view never keeps another
            // row's state.
            if (position == hasChecked) {
                listItemView.check
                        .setBackgroundResource(R.drawable.permission_checked);
            } else {
                listItemView.check
                        .setBackgroundResource(R.drawable.permission_unchecked);
            }

            return convertView;
        }

        /**
         * Holds one row's child views and is stored as the row's tag, so reused rows skip repeated
         * lookups.
         */
        public final class ListItemView { // 自定义控件集合
            public ImageView check;
            public TextView title;
            public TextView addr;
            public TextView user;
            public TextView isEmployee;
        }

    }

}
