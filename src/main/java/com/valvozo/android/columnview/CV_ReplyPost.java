/*
 * Lets a logged-in user post a text reply to one post. setParams supplies the post id and title.
 * The submit button checks for a login ticket and non-empty text, then sends a bbsfollow request
 * with the text, the ticket and the post id. On status 1 the activity closes with result code 1;
 * otherwise the button is usable again.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.ValvozoCompanyBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_ReplyPost extends RelativeLayout implements IColumnView {
    Activity act;
    TitleBar tb;
    /**
     * Taken from setParams' postid and 0 until then; it is sent as itemid.
     */
    private long postId;
    private String posttitle;
    String action;
    private EditText txtTitle;
    private EditText txtContent;

    public CV_ReplyPost(Context context) {
        super(context);
    }

    public CV_ReplyPost(Context context, AttributeSet attrs) {
        super(context, attrs);
        act = (Activity) context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.columnview_replypost, this);

        tb = (TitleBar) findViewById(R.id.titleBar);
        tb.left().setVisibility(View.GONE);
        tb.right().setVisibility(View.GONE);
        tb.title().setText("回帖");

        TextView t = (TextView) findViewById(R.id.txt_title);
        // posttitle is still null here, because setParams can only run after construction;
        // setParams sets this text again.
        t.setText(posttitle);

        // 检查用户是否能回复这个帖子
        DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);

        // Only warns about a missing ticket. The form stays usable, and doReply checks the ticket
        // again on each tap.
        String checkTicket = d.getLoginTicket();
        if (checkTicket == null) {
            Toast.makeText(act, "登录用户才可以回复帖子，请先登录。", 1000).show();
        }

        Button btnPublish = (Button) findViewById(R.id.btn_submit);
        btnPublish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doReply();
            }
        });
    }

    void doReply() {
        DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);

        String checkTicket = d.getLoginTicket();
        // The ticket is checked on every tap, not just at construction, so a login made after this
        // screen opened is picked up. Empty text only shows a toast and sends nothing.
        if (checkTicket == null) {
            Toast.makeText(act, "登录用户才可以回复帖子，请先登录。", 1000).show();
        } else {
            EditText txt = (EditText) findViewById(R.id.txt_content);
            String postContent = txt.getText().toString();
            if (postContent == null || postContent.length() < 1) {
                Toast.makeText(act, "请输入回帖内容", 1000).show();
            } else {
                // 执行通信
                {
                    Button btn = (Button) findViewById(R.id.btn_submit);
                    // Blocks repeat taps while the request runs, so one tap sends one post.
                    // onCommandFinished makes it clickable again on a non-success status or an unreadable reply.
                    btn.setClickable(false);

                    ValvozoCompanyAPITask t = new ValvozoCompanyAPITask(
                            (ValvozoCompanyBase) act);
                    t.addPostParam("text", postContent);
                     t.addPostParam("ticket", d.checkTicket());
                     // The post id is sent as text through String.valueOf, e.g. 42 becomes "42".
                     // onCommandFinished does not check the userinput action; any reply to this
                     // task is handled the same way.
                     t.addPostParam("itemid", String.valueOf(postId));
                     t.addPostParam("func", "bbsfollow");
                     t.setAction("userinput");
                     t.setCompanyId(d.getCompanyId());
                     t.setColumnView(this);
                    t.execute(new Integer[] { 0 });
                }
            }
        }
    }

    /**
     * Status 1 closes the screen with result code 1. If the reply is not valid JSON, the error is
     * logged and the submit button is made clickable again.
     */
    @Override
    public int onCommandFinished(ICommandReactor reactor, ValvozoCompanyTask task) {
        ValvozoCompanyAPITask t = (ValvozoCompanyAPITask) task;
        String jstring = t.getResult();

        try {
            JSONObject j = new JSONObject(jstring);
            // A reply without status also throws JSONException and lands in the catch, which
            // re-enables the button.
            if (j.getLong("status")==1){
                Toast.makeText(act, "发表成功", 2000).show();
                act.setResult(1);
                act.finish();               
            }else{
                Toast.makeText(act, "发表帖子失败", 1000).show();
                Button btn = (Button) findViewById(R.id.btn_submit);
                btn.setClickable(true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Button btn = (Button) findViewById(R.id.btn_submit);
            btn.setClickable(true);
        }

        return 0;
    }

    @Override
    public int preCommand(int cmdId, Object param1, Object param2) {
        return 0;
    }

    @Override
    public int onActivite() {
        return 0;
    }

    @Override
    public TitleBar getTitleBar() {
        return tb;
    }

    @Override
    public void setParams(JSONObject js) {
        try {
            // postid is read first. If it is missing, neither field changes and the title keeps
            // its earlier text. If only posttitle is missing, postId is already set while the
            // title stays as it was.
            this.postId = js.getLong("postid");
            this.posttitle = js.getString("posttitle");
            ((TextView) findViewById(R.id.txt_title)).setText(posttitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
