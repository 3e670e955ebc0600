/*
 * Stand-in for the company server of the app com.valvozo.company_18835, for the tests and the
 * start: the acts of the settings and administration screens (CompanyActs delegates here).
 */
package com.valvozo.stubserver;

import com.valvozo.stubserver.StubServer.Request;
import com.valvozo.stubserver.Store.Session;

import org.json.JSONException;
import org.json.JSONObject;

final class AdminActs {

    private AdminActs() {
    }

    /** POST ticket, content: keeps the user's feedback. Reply: status, message; status 0 for an empty text. */
    static JSONObject feedback(Request r) throws JSONException {
        Session s = Store.session(r);
        String content = r.str("content").trim();
        if (content.isEmpty()) return LoginActs.fail("反馈内容不能为空");
        OfficeData.feedbacks.add(new JSONObject()
                .put("userid", s.userId)
                .put("companyId", s.companyId)
                .put("content", content)
                .put("time", System.currentTimeMillis()));
        return new JSONObject().put("status", 1).put("message", "提交成功，感谢您的反馈！");
    }

    /**
     * A finished upload of the publish screen (valvozoUploadFunction publishnews / publishmessage):
     * status 1 adds it to the news or the notices and drops the draft it came from (its itemid);
     * status 0 keeps it as the user's draft, in place of that draft. Its first picture, served at
     * fileUrl + fid, is the item's image. Returns the reply's message.
     */
    static String publish(Uploads.Post p, long status, String fileUrl) throws JSONException {
        boolean news = p.function.equals("publishnews");
        String image = "";
        for (Uploads.File f : p.files) {
            if (image.isEmpty() && "IMAGE".equals(f.tag)) image = fileUrl + f.id;
        }
        JSONObject draft = Items.find("publishdraft", p.itemId, p.session.userId);
        if (draft != null) {
            Items.list("publishdraft").remove(draft);
            if (image.isEmpty()) image = draft.optString("imageurl");
        }
        long now = System.currentTimeMillis();
        if (status == 0) {
            JSONObject d = new JSONObject()
                    .put("userid", p.session.userId)
                    .put("type", news ? 1 : 0)
                    .put("title", p.title)
                    .put("content", p.text)
                    .put("imageurl", image)
                    .put("createTime", now);
            if (draft != null) d.put("id", draft.getLong("id"));
            Items.add("publishdraft", d);
            return "已保存到草稿箱";
        }
        Items.add(news ? "news" : "message", new JSONObject()
                .put("title", p.title)
                .put("shortcontent", p.text.length() > 40 ? p.text.substring(0, 40) : p.text)
                .put("content", p.text)
                .put("image", image)
                .put("imageurl", image)
                .put("createtime", now));
        return news ? "新闻已发布" : "通知已发布";
    }
}
