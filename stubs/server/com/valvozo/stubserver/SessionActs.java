/*
 * Stand-in for the company server of the app com.valvozo.company_18835, for the tests and the
 * start: leaving a session (the slide menu's and the personal center's "退出登录"). CompanyActs
 * delegates the act here.
 */
package com.valvozo.stubserver;

import com.valvozo.stubserver.StubServer.Request;

import org.json.JSONException;
import org.json.JSONObject;

final class SessionActs {

    private SessionActs() {
    }

    /**
     * POST ticket: ends the ticket's session, so later calls with it are answered status -1.
     * Reply: status 1, userid; status -1 when the ticket is not logged in.
     */
    static JSONObject logout(Request r) throws JSONException {
        Store.Session s = Store.session(r);
        Store.sessions.remove(r.get("ticket"));
        return new JSONObject().put("status", 1).put("userid", s.userId);
    }
}
