/*
 * Stand-in for the login server of the app com.valvozo.company_18835
 * (login.portal.example:8080 and login.company.example:8080, /login/userlogin.do), for the tests
 * and the start. One public static method per act, named as the act (see StubServer).
 */
package com.valvozo.stubserver;

import com.valvozo.stubserver.StubServer.Request;
import com.valvozo.stubserver.Store.Session;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginActs {

    private LoginActs() {
    }

    /** GET ticket: issues a one-time salt for this ticket. Reply: status, signCode. */
    public static JSONObject ticketsigncode(Request r) throws JSONException {
        String ticket = r.get("ticket");
        if (ticket == null || ticket.length() <= 8) return fail("缺少客户端标识，请重试");
        String code = Store.newSignCode();
        Store.signCodes.put(ticket, code);
        return new JSONObject().put("status", 1).put("signCode", code);
    }

    /**
     * POST username, password = md5(md5(plain) + signCode), companyId (0 = the user's first company);
     * ticket in the query. Uses up the ticket's signCode, ties the ticket to the user and company.
     * Reply: the login info (status 1, userid, companyId, companyServer, ...), or status 0 and message.
     */
    public static JSONObject userlogin(Request r) throws JSONException {
        String ticket = r.get("ticket");
        String signCode = ticket == null ? null : Store.signCodes.remove(ticket);
        if (signCode == null) return fail("登录验证码已失效，请重试");
        JSONObject u = Store.userByName(r.str("username").trim());
        if (u == null || !Store.md5(Store.md5(u.getString("password")) + signCode).equalsIgnoreCase(r.str("password"))) {
            return fail("用户名或密码错误");
        }
        long cid = r.num("companyId", 0);
        if (cid <= 0) cid = Store.firstCompany(u);
        else if (Store.membership(u, cid) == null) return fail("您不是该组织的成员");
        Session s = new Session(u.getLong("id"), cid);
        Store.sessions.put(ticket, s);
        return Store.loginInfo(ticket, s);
    }

    /**
     * GET func=companylogin, companyId, ticket (already logged in): switches the ticket's session to
     * that company; one the user is not in is joined or asked for (RegisterActs.joinOrAsk). Reply:
     * the login info, or status 0 and message; status -1 when not logged in.
     */
    public static JSONObject userlogincompany(Request r) throws JSONException {
        Session s = Store.session(r);
        long cid = r.num("companyId", 0);
        if (!Store.companies.containsKey(cid)) return fail("该组织不存在");
        if (Store.membership(Store.users.get(s.userId), cid) == null) return RegisterActs.joinOrAsk(r, s, cid);
        s.companyId = cid;
        return Store.loginInfo(r.get("ticket"), s);
    }

    /** GET ticket (login.company.example): a one-time salt for bindnewmobile, as ticketsigncode. */
    public static JSONObject bindsigncode(Request r) throws JSONException {
        return ticketsigncode(r);
    }

    public static JSONObject verifymobilesms(Request r) throws JSONException {
        return RegisterActs.verifymobilesms(r);
    }

    public static JSONObject bindnewmobile(Request r) throws JSONException {
        return RegisterActs.bindnewmobile(r);
    }

    public static JSONObject userVerifyCompany(Request r) throws JSONException {
        return RegisterActs.userVerifyCompany(r);
    }

    static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", 0).put("message", message);
    }
}
