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
}
