/*
 * Stand-in for the company server of the app com.valvozo.company_18835
 * (/company-client-api.jsp on the companyServer hosts and www.vendor.example), for the tests and
 * the start. One public static method per act, named as the act (see StubServer).
 */
package com.valvozo.stubserver;

import com.valvozo.stubserver.StubServer.Request;
import com.valvozo.stubserver.Store.Session;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CompanyActs {

    private CompanyActs() {
    }

    /**
     * GET func=companylogin, companycode (as typed), lastloginid, [ticket]: the companies whose code
     * starts with, or whose name contains, the text; for an empty text the companies of the user
     * (the ticket's, else lastloginid). Reply: status, companycode (echoed),
     * itemlist [{id, companyName, address, creator, isEmployee}].
     */
    public static JSONObject item_query(Request r) throws JSONException {
        String text = r.str("companycode").trim();
        Session s = Store.sessionOrNull(r);
        JSONObject user = Store.users.get(s != null ? s.userId : r.num("lastloginid", 0));
        JSONArray list = new JSONArray();
        for (JSONObject c : Store.companies.values()) {
            boolean employee = user != null && Store.membership(user, c.getLong("id")) != null;
            boolean match = text.isEmpty() ? employee
                    : c.getString("code").toLowerCase().startsWith(text.toLowerCase()) || c.getString("name").contains(text);
            if (!match) continue;
            JSONObject creator = Store.users.get(c.optLong("creator"));
            list.put(new JSONObject()
                    .put("id", c.getLong("id"))
                    .put("companyName", c.getString("name"))
                    .put("address", c.optString("address"))
                    .put("creator", creator == null ? "" : creator.optString("nickname"))
                    .put("isEmployee", employee ? 1 : 0));
        }
        return new JSONObject().put("status", 1).put("companycode", r.str("companycode")).put("itemlist", list);
    }

    /** GET cid, ticket, device, deviceType: records the device of the ticket's session. Reply: status, userid, companyId. */
    public static JSONObject updatelogininfo(Request r) throws JSONException {
        Session s = Store.session(r);
        s.device = r.str("device");
        s.deviceType = r.str("deviceType");
        s.updateTime = System.currentTimeMillis();
        return new JSONObject().put("status", 1).put("userid", s.userId).put("companyId", s.companyId);
    }

    /**
     * GET or POST ticket: the profile of the ticket's user in the company of the session. Reply: status,
     * userid, username, nickname, companyId, companyName, position (= pos), department, role, slogan,
     * sex, email, mobile, tele, birthday, realname, address, weixin (every text present, "" when unset), faceurl.
     */
    public static JSONObject userinfo(Request r) throws JSONException {
        Session s = Store.session(r);
        JSONObject u = Store.users.get(s.userId);
        JSONObject c = Store.companies.get(s.companyId);
        JSONObject m = Store.membership(u, s.companyId);
        String position = m == null ? "" : m.optString("position");
        return new JSONObject()
                .put("status", 1)
                .put("userid", s.userId)
                .put("username", u.getString("username"))
                .put("nickname", u.optString("nickname"))
                .put("companyId", s.companyId)
                .put("companyName", c == null ? "" : c.getString("name"))
                .put("position", position)
                .put("pos", position)
                .put("department", People.departmentName(s.companyId, m))
                .put("role", m == null ? 0 : m.optInt("role"))
                .put("slogan", u.optString("slogan"))
                .put("sex", u.optString("sex"))
                .put("email", u.optString("email"))
                .put("mobile", u.optString("mobile"))
                .put("tele", u.optString("tele"))
                .put("birthday", u.optString("birthday"))
                .put("realname", u.optString("nickname"))
                .put("address", u.optString("address"))
                .put("weixin", u.optString("weixin"))
                .put("faceurl", "http://images.example/userFaceImage.jsp?uid=" + s.userId);
    }

    /**
     * GET cid, cityver, clientType: the current release (updateversion, updateinfo) and, when the
     * client's city list is older than ours, citylist {version, provincelist [{n, l [{n, i, py}]}]}.
     */
    public static JSONObject citylist(Request r) throws JSONException {
        JSONObject j = new JSONObject()
                .put("status", 1)
                .put("updateversion", Store.release.getInt("versionCode"))
                .put("updateinfo", Store.release.getString("info"));
        if (r.num("cityver", 0) < Store.citylist.getLong("version")) j.put("citylist", Store.citylist);
        return j;
    }

    public static JSONObject logout(Request r) throws JSONException {
        return SessionActs.logout(r);
    }

    /**
     * POST content (the crash text); cid and ticket in the query, as the app's
     * CrashHandler.sendCrashReportsToServer posts. Keeps the report. Reply: status, reportid; status 0 and message for an empty report.
     */
    public static JSONObject crashreport(Request r) throws JSONException {
        if (r.str("content").isEmpty()) return LoginActs.fail("错误报告为空");
        Session s = Store.sessionOrNull(r);
        long id = Store.crashReports.size() + 1;
        Store.crashReports.add(new JSONObject()
                .put("reportid", id)
                .put("cid", r.num("cid", 0))
                .put("userid", s == null ? 0 : s.userId)
                .put("report", r.str("content"))
                .put("time", System.currentTimeMillis()));
        return new JSONObject().put("status", 1).put("reportid", id);
    }

    // the generic list/detail protocol (ItemActs)

    public static JSONObject item_category(Request r) throws JSONException {
        return ItemActs.item_category(r);
    }

    public static JSONObject item_list(Request r) throws JSONException {
        JSONObject chat = ChatActs.item_list(r);
        return chat != null ? chat : ItemActs.item_list(r);
    }

    public static JSONObject item_detail(Request r) throws JSONException {
        return ItemActs.item_detail(r);
    }

    public static JSONObject item_delete(Request r) throws JSONException {
        return ItemActs.item_delete(r);
    }

    public static JSONObject item_edit(Request r) throws JSONException {
        return ItemActs.item_edit(r);
    }

    public static JSONObject item_prop(Request r) throws JSONException {
        return ItemActs.item_prop(r);
    }

    // the shop (ShopActs)

    public static JSONObject addcollect(Request r) throws JSONException {
        return ShopActs.addcollect(r);
    }

    public static JSONObject addcart(Request r) throws JSONException {
        return ShopActs.addcart(r);
    }

    public static JSONObject userCartOrder(Request r) throws JSONException {
        return ShopActs.userCartOrder(r);
    }

    // the company dynamics and the places they name (DynamicActs)

    /** The rows of the feed (pcatid 0 all, 1 @me, 2 followed, 3 mine). */
    public static List<JSONObject> list_companyhomedynamic(Request r) throws JSONException {
        return DynamicActs.feed(r);
    }

    public static JSONObject detail_companytalk(Request r) throws JSONException {
        return DynamicActs.detail(r);
    }

    /** GET func=companyhomedynamic, itemid: likes or unlikes a dynamic. */
    public static JSONObject item_praise(Request r) throws JSONException {
        return DynamicActs.praise(r);
    }

    /** GET func=companyhomedynamic, itemid: follows or unfollows a dynamic. */
    public static JSONObject item_focus(Request r) throws JSONException {
        return DynamicActs.focus(r);
    }

    /** The places near the latitude and longitude sent. */
    public static List<JSONObject> list_POI(Request r) throws JSONException {
        return DynamicActs.places(r);
    }

    /** GET last-message-id, cid: the company-wide chat's messages after that id (ChatActs). */
    public static JSONObject newmessage(Request r) throws JSONException {
        return ChatActs.newmessage(r);
    }

    /** POST func=bbspost|bbsattach|enablepost, ticket, ...: the app's upload protocol (Uploads). */
    public static JSONObject userinput(Request r) throws JSONException {
        return Uploads.userinput(r);
    }

    /* Registration (func=companylogin): see RegisterActs. */
    public static JSONObject item_message(Request r) throws JSONException {
        return RegisterActs.item_message(r);
    }

    public static JSONObject item_code(Request r) throws JSONException {
        return RegisterActs.item_code(r);
    }

    public static JSONObject item_user(Request r) throws JSONException {
        return RegisterActs.item_user(r);
    }

    public static JSONObject item_check(Request r) throws JSONException {
        return RegisterActs.item_check(r);
    }

    /** Creates an item of list func, by its add_<func> act (ItemActs). */
    public static JSONObject item_add(Request r) throws JSONException {
        return ItemActs.item_add(r);
    }

    /** companylogin: a company (RegisterActs). */
    public static JSONObject add_companylogin(Request r) throws JSONException {
        return RegisterActs.item_add(r);
    }

    /** companylogin: a name appeal (RegisterActs). */
    public static JSONObject edit_companylogin(Request r) throws JSONException {
        return RegisterActs.item_edit(r);
    }

    // the older screens (OlderActs)

    public static JSONObject login(Request r) throws JSONException {
        return OlderActs.login(r);
    }

    public static JSONObject register(Request r) throws JSONException {
        return OlderActs.register(r);
    }

    public static JSONObject banner(Request r) throws JSONException {
        return OlderActs.banner(r);
    }

    public static JSONObject menu(Request r) throws JSONException {
        return OlderActs.menu(r);
    }

    // orders (OrderActs)

    public static List<JSONObject> list_userorderlist(Request r) throws JSONException {
        return OrderActs.list_userorderlist(r);
    }

    public static List<JSONObject> list_orderdetaillist(Request r) throws JSONException {
        return OrderActs.list_orderdetaillist(r);
    }

    public static JSONObject save_orderdetaillist(Request r) throws JSONException {
        return OrderActs.save_orderdetaillist(r);
    }

    // the forum and the work logs (ForumActs): rows computed for the list protocol, likes

    public static java.util.List<JSONObject> list_forumlist(Request r) throws JSONException {
        return ForumActs.forums(r);
    }

    public static java.util.List<JSONObject> list_postlist(Request r) throws JSONException {
        return ForumActs.posts(r);
    }

    public static java.util.List<JSONObject> list_postfollow(Request r) throws JSONException {
        return ForumActs.follows(r);
    }

    public static java.util.List<JSONObject> list_dailyworkbloglist(Request r) throws JSONException {
        return ForumActs.workblogs(r);
    }

    /** POST ticket, itemid, itemtype=0: likes a work log, or takes the like back (ForumActs). */
    public static JSONObject userlike(Request r) throws JSONException {
        return ForumActs.userlike(r);
    }

    // settings and administration (AdminActs)

    public static JSONObject feedback(Request r) throws JSONException {
        return AdminActs.feedback(r);
    }

    /** GET func=companyfile, itemid, pattern=share|collect|delete, ticket (FileActs). */
    public static JSONObject edit_companyfile(Request r) throws JSONException {
        return FileActs.edit(r);
    }

    // people: profiles, colleagues, departments, report relations (PeopleActs)

    /** POST func=companyuserinfo: changes one property of a profile. */
    public static JSONObject edituserinfo(Request r) throws JSONException {
        return PeopleActs.edituserinfo(r);
    }

    /** POST func=usermanagement: adds colleagues. */
    public static JSONObject addusers(Request r) throws JSONException {
        return PeopleActs.addusers(r);
    }

    /** The colleagues, as rows of item_list func=companycontactlist. */
    public static List<JSONObject> list_companycontactlist(Request r) throws JSONException {
        return PeopleActs.contactRows(r);
    }

    /** The departments, as rows of item_list func=companydepartment. */
    public static List<JSONObject> list_companydepartment(Request r) throws JSONException {
        return PeopleActs.departmentRows(r);
    }

    /** item_delete func=usermanagement: a colleague leaves the company. */
    public static JSONObject delete_usermanagement(Request r) throws JSONException {
        return PeopleActs.deleteUser(r);
    }

    /** item_edit func=usermanagement: grants or revokes manager. */
    public static JSONObject edit_usermanagement(Request r) throws JSONException {
        return PeopleActs.editRole(r);
    }

    /** item_delete func=companydepartment. */
    public static JSONObject delete_companydepartment(Request r) throws JSONException {
        return PeopleActs.deleteDepartment(r);
    }

    /** item_edit func=companydepartment: renames and reorders a department. */
    public static JSONObject edit_companydepartment(Request r) throws JSONException {
        return PeopleActs.saveDepartment(r);
    }

    /** item_add func=companydepartment: a new department. */
    public static JSONObject add_companydepartment(Request r) throws JSONException {
        return PeopleActs.saveDepartment(r);
    }

    /** POST func=dailyworkbloglist: whom I report to. */
    public static JSONObject workviewerlist(Request r) throws JSONException {
        return PeopleActs.workviewerlist(r);
    }

    /** POST func=toservlet_customerServlet: saves whom I report to. */
    public static JSONObject workviewer(Request r) throws JSONException {
        return PeopleActs.workviewer(r);
    }

    // contact us, the company map, albums, the yellow pages' products (ShowcaseActs)

    public static JSONObject detail_contactus(Request r) throws JSONException {
        return ShowcaseActs.detail_contactus(r);
    }

    public static JSONObject detail_companymap(Request r) throws JSONException {
        return ShowcaseActs.detail_companymap(r);
    }

    public static List<JSONObject> list_albumlist(Request r) throws JSONException {
        return ShowcaseActs.list_albumlist(r);
    }

    public static List<JSONObject> list_yellowpageproduct(Request r) throws JSONException {
        return ShowcaseActs.list_yellowpageproduct(r);
    }
}
