/*
 * Asks for a company verification code and sends it with the company id in a userVerifyCompany
 * request. setParams must run before the button is pressed, because it replaces any companyid in
 * the given parameters with verifyCompanyId from the stored login info. A reply with status 1 is
 * saved as login info and startLogging is called on the activity. Other statuses show the server's
 * message.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyLoginTask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.ValvozoCompanyBase;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_Register_Verify extends RelativeLayout implements IColumnView {
    Activity act;
    TitleBar tb;
    JSONObject jo = new JSONObject();
    /**
     * Set from the startLogging parameter; 0 when absent.
     */
    int startLoggin = 0;

    public CV_Register_Verify(Context context) {
        super(context);
    }

    public CV_Register_Verify(Context context, AttributeSet attrs) {
        super(context, attrs);
        act = (Activity) context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.columnview_register_verify, this);

        tb = (TitleBar) findViewById(R.id.titleBar);
        // Both title bar buttons are hidden, so the next button is the only way forward on this
        // screen.
        tb.left().setVisibility(View.GONE);
        tb.right().setVisibility(View.GONE);

        tb.title().setText("请输入企业验证码");
        findViewById(R.id.btn_next).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                EditText et = (EditText) findViewById(R.id.et_verify);
                String verify = et.getText().toString();
                // cid stays 0 when jo has no companyid, and the request is still sent with
                // companyId=0. The code is URL-encoded; if encoding fails, it is sent empty.
                long cid = 0;
                try {
                    if (jo.has("companyid")) {
                        cid = jo.getLong("companyid");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String encVerify = "";
                try {
                    encVerify = URLEncoder.encode(verify, "UTF-8");
                } catch (Exception e) {

                }
                // 调取登录接口，进行登录处理
                DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
                ValvozoCompanyLoginTask t = new ValvozoCompanyLoginTask(
                        (ValvozoCompanyBase) act);
                t.setTicket(d.checkTicket());
                t.setAction("userVerifyCompany");
                t.setParams("&func=companylogin&verifyCode=" + encVerify + "&companyId=" + cid);
                t.setColumnView(CV_Register_Verify.this);
                t.execute(new Integer[] { 0 });
            }
        });
    }

    @Override
    public void setParams(JSONObject js) {
        try {
            // Any companyid already in jo is removed first. If reading verifyCompanyId then fails
            // (no login info or no such key), jo has no company id and the button sends 0. jo is
            // the caller's own object, so these changes show there too. Example: params
            // {companyid: 7} with verifyCompanyId 12 end as {companyid: 12}.
            jo = js;
            if (js.has("startLogging")) {
                startLoggin = js.getInt("startLogging");
            }
            if (jo.has("companyid")) {
                jo.remove("companyid");
            }
            DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
            JSONObject j = d.getLoginInfo();
            jo.put("companyid", j.getLong("verifyCompanyId"));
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
    public int onCommandFinished(ICommandReactor reactor, ValvozoCompanyTask t) {
        try {
            ValvozoCompanyAPITask t1 = (ValvozoCompanyAPITask) t;
            String jstring = t1.getResult();
            JSONObject j = new JSONObject(jstring);
            if ("userVerifyCompany".equals(t1.getAction())) {
                // The whole reply is stored as login info only on status 1. A reply that is not
                // JSON or has no status is logged, and nothing changes on screen.
                if (j.getInt("status") == 1) {
                    DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
                    d.setLoginInfo(t1.getResult());
                    ((ValvozoBaseActivity) act).startLogging();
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

    @Override
    public int preCommand(int cmdId, Object param1, Object param2) {
        return 0;
    }
}
