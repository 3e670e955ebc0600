/*
 * Stand-in for the company server of the app com.valvozo.company_18835, for the tests and the
 * start: the acts of the older screens (CompanyActs delegates login, register, banner and menu
 * here; chatto asks employee for a colleague named by employee id). The homepage's banner pictures and menu entries of a company are the items of funcs
 * "banner" ({cid, title, url}) and "menu" ({cid, title, temp}).
 */
package com.valvozo.stubserver;

import com.valvozo.stubserver.StubServer.Request;
import com.valvozo.stubserver.Store.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class OlderActs {

    private OlderActs() {
    }

    /**
     * POST username, password (plain), [ticket]; cid in the query. With a ticket, ties it to the
     * user in company cid (the user's first company when not a member); without one only checks
     * the password. Reply: the login info, or status 0 and message.
     */
    static JSONObject login(Request r) throws JSONException {
        JSONObject u = Store.userByName(r.str("username").trim());
        if (u == null || !u.getString("password").equals(r.str("password"))) return LoginActs.fail("用户名或密码错误");
        long cid = r.num("cid", 0);
        if (Store.membership(u, cid) == null) cid = Store.firstCompany(u);
        Session s = new Session(u.getLong("id"), cid);
        String ticket = r.get("ticket");
        if (ticket == null || ticket.length() <= 8) return Store.loginInfo(null, s);
        Store.sessions.put(ticket, s);
        return Store.loginInfo(ticket, s);
    }

    /**
     * POST username (2 characters at least), password, repassword (the same), email: makes the user,
     * in no company. Reply: status 1, message, userid, username; status 0 and message when refused.
     */
    static JSONObject register(Request r) throws JSONException {
        String name = r.str("username").trim();
        if (name.length() < 2) return LoginActs.fail("用户名不能少于两位");
        if (r.str("password").isEmpty() || !r.str("password").equals(r.str("repassword"))) return LoginActs.fail("两次输入的密码不一致");
        if (Store.userByName(name) != null) return LoginActs.fail("该用户名已被注册");
        long id = 0;
        for (long k : Store.users.keySet()) id = Math.max(id, k);
        id++;
        Store.users.put(id, new JSONObject()
                .put("id", id)
                .put("username", name)
                .put("password", r.str("password"))
                .put("nickname", name)
                .put("email", r.str("email").trim())
                .put("mobile", "").put("sex", "").put("tele", "").put("birthday", "").put("slogan", "")
                .put("companies", new JSONArray()));
        return new JSONObject().put("status", 1).put("message", "注册成功").put("userid", id).put("username", name);
    }

    /** cid in the query: the company's banner pictures. Reply: status, images [{title, url}]. */
    static JSONObject banner(Request r) throws JSONException {
        return new JSONObject().put("status", 1).put("images", of(r, "banner", "url"));
    }

    /** cid in the query: the company's homepage menu. Reply: status, menus [{title, temp}]. */
    static JSONObject menu(Request r) throws JSONException {
        return new JSONObject().put("status", 1).put("menus", of(r, "menu", "temp"));
    }

    private static JSONArray of(Request r, String func, String key) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject it : Items.list(func)) {
            if (it.optLong("cid") == r.num("cid", 0)) out.put(new JSONObject().put("title", it.getString("title")).put(key, it.getString(key)));
        }
        return out;
    }

    /** The user whose membership of company cid has employee id eid (chatto's emp), or 0. */
    static long employee(long cid, long eid) throws JSONException {
        for (JSONObject u : Store.users.values()) {
            JSONObject m = Store.membership(u, cid);
            if (m != null && m.has("eid") && m.getLong("eid") == eid) return u.getLong("id");
        }
        return 0;
    }
}
