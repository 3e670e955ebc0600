/*
 * Stand-in for the company server of the app com.valvozo.company_18835, for the tests and the
 * start: the company dynamics (the feed) and the places a dynamic can name.
 *
 * A dynamic is an item of Items func "companytalk" (seed.json), of company companyId, by posterid,
 * sent at submitTime (seconds): category (0 a dynamic, 1 an article with a title), content,
 * address, images [url], who may see it (power 0 everyone, 1 the members of department, 2 the
 * users of ownerid [id] and the poster), praises and focus [user ids], readers [user ids that
 * opened it] and comments [{posterid, content, time, images}]. The feed (item_list func
 * companyhomedynamic, pcatid 0 all, 1 @me = sent to me by others, 2 followed by me, 3 mine) and the
 * detail (item_detail func companytalk) are computed from them for the asking user; item_praise
 * and item_focus toggle the user in praises / focus.
 *
 * The publish screen uploads to /okla/companytalk.do (a dynamic) and /okla/companyhomedynamic.do
 * (a comment, valvozoUploadFunction=comment, itemid = the dynamic) with the upload protocol of
 * Uploads: bbspost records the dynamic or comment still disabled (postid), bbsattach adds its
 * pictures (Uploads), enablepost enables it with them. Public: userinput, the act of those paths.
 *
 * Places are the items of func POI {name, address, latitude, longitude}; item_list func POI with
 * the device's latitude and longitude lists those within RADIUS metres, nearest first (the seed's
 * "sorts" {"": "distance"}). Callers hold Store.class.
 */
package com.valvozo.stubserver;

import com.valvozo.stubserver.StubServer.Request;
import com.valvozo.stubserver.Store.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DynamicActs {

    /** Where the dynamics are kept in Items. */
    static final String FUNC = "companytalk";
    /** How far (metres) a place may be to be listed as nearby. */
    static final double RADIUS = 3000;

    private DynamicActs() {
    }

    /** item_list func=companyhomedynamic, pcatid 0-3: the rows of that feed for the ticket's user. */
    static List<JSONObject> feed(Request r) throws JSONException {
        Session s = Store.session(r);
        long category = r.num("pcatid", 0);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : Items.list(FUNC)) {
            if (!visible(d, s)) continue;
            long poster = d.getLong("posterid");
            boolean in = category == 0
                    || category == 1 && poster != s.userId && sentTo(d, s)
                    || category == 2 && has(d.getJSONArray("focus"), s.userId)
                    || category == 3 && poster == s.userId;
            if (in) rows.add(row(d, s, r.host));
        }
        return rows;
    }

    /** item_detail func=companytalk, itemid: the dynamic with all its comments; the user has now read it. */
    static JSONObject detail(Request r) throws JSONException {
        Session s = Store.session(r);
        JSONObject d = find(r.num("itemid", 0), s);
        if (d == null) return LoginActs.fail("该动态不存在或已删除");
        if (!has(d.getJSONArray("readers"), s.userId)) d.getJSONArray("readers").put(s.userId);
        return row(d, s, r.host).put("status", 1).put("func", FUNC).put("itemid", d.getLong("id"));
    }

    /** GET func=companyhomedynamic, itemid (the dynamic), funcName: likes or unlikes it. Reply: status, isPraise, praisetotal, praiseUserName. */
    static JSONObject praise(Request r) throws JSONException {
        return toggle(r, "praises");
    }

    /** GET func=companyhomedynamic, itemid (the dynamic), funcName: follows or unfollows it. Reply: status, isfocus. */
    static JSONObject focus(Request r) throws JSONException {
        return toggle(r, "focus");
    }

    /** item_list func=POI, latitude, longitude: the places near there (none without a position). */
    static List<JSONObject> places(Request r) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        if (r.get("latitude") == null || r.get("longitude") == null) return rows;
        double lat = Double.parseDouble(r.str("latitude"));
        double lng = Double.parseDouble(r.str("longitude"));
        for (JSONObject p : Items.list("POI")) {
            long d = Math.round(metres(lat, lng, p.getDouble("latitude"), p.getDouble("longitude")));
            if (d <= RADIUS) rows.add(new JSONObject(p.toString()).put("distance", d));
        }
        return rows;
    }

    /** POST func=bbspost|bbsattach|enablepost, ticket, ...: a dynamic or a comment being published (see the class comment). */
    public static JSONObject userinput(Request r) throws JSONException {
        switch (r.str("func")) {
            case "bbspost":
                return bbspost(r);
            case "enablepost":
                return enablepost(r);
            default:
                return Uploads.userinput(r);
        }
    }

    /**
     * A dynamic: content, address, category, title (an article's), power, department, ownerid
     * ("10002,10003,"). A comment: valvozoUploadFunction=comment, itemid (the dynamic), content.
     * Recorded disabled until enablepost. Reply: status, postid.
     */
    private static JSONObject bbspost(Request r) throws JSONException {
        Session s = Store.session(r);
        Uploads.Post p = new Uploads.Post();
        p.session = s;
        p.itemId = r.num("itemid", 0);
        p.function = r.str("valvozoUploadFunction");
        p.id = Uploads.posts.size() + 1;
        long now = System.currentTimeMillis() / 1000;
        if ("comment".equals(p.function)) {
            JSONObject d = find(p.itemId, s);
            if (d == null) return LoginActs.fail("该动态不存在或已删除");
            d.getJSONArray("comments").put(new JSONObject().put("postid", p.id).put("posterid", s.userId)
                    .put("content", r.str("content")).put("time", now).put("images", new JSONArray()));
        } else {
            JSONArray owners = new JSONArray();
            for (String id : r.str("ownerid").split(",")) {
                if (!id.trim().isEmpty()) owners.put(Long.parseLong(id.trim()));
            }
            int category = (int) r.num("category", 0);
            Items.add(FUNC, new JSONObject().put("postid", p.id).put("companyId", s.companyId).put("posterid", s.userId)
                    .put("submitTime", now).put("category", category).put("title", category == 1 ? r.str("title") : "")
                    .put("content", r.str("content")).put("address", r.str("address"))
                    .put("power", r.num("power", 0)).put("department", r.num("department", 0)).put("ownerid", owners)
                    .put("images", new JSONArray()).put("praises", new JSONArray()).put("focus", new JSONArray())
                    .put("readers", new JSONArray()).put("comments", new JSONArray()));
        }
        Uploads.posts.put(p.id, p);
        return new JSONObject().put("status", 1).put("postid", p.id);
    }

    /** Enables the post with the pictures that arrived. The reply names "enablepost", which is how the app knows this step's answer. */
    private static JSONObject enablepost(Request r) throws JSONException {
        Uploads.Post p = Uploads.posts.get(r.num("postid", 0));
        if (p == null || p.session != Store.session(r)) return LoginActs.fail("上传的内容不存在");
        JSONObject posted = null;
        for (JSONObject d : Items.list(FUNC)) {
            if (d.optLong("postid") == p.id) posted = d;
            JSONArray cs = d.getJSONArray("comments");
            for (int i = 0; i < cs.length(); i++) {
                if (cs.getJSONObject(i).optLong("postid") == p.id) posted = cs.getJSONObject(i);
            }
        }
        JSONArray images = Uploads.images(p, "http://" + r.host + "/downloadFile.jsp?fid=");
        for (int i = 0; images != null && i < images.length(); i++) {
            posted.getJSONArray("images").put(images.getJSONObject(i).getString("image"));
        }
        posted.remove("postid");
        Uploads.posts.remove(p.id);
        return new JSONObject().put("status", 1).put("func", "enablepost").put("postid", p.id).put("message", "发表成功");
    }

    /** The enabled dynamic id the session's user may see, or null. */
    private static JSONObject find(long id, Session s) throws JSONException {
        for (JSONObject d : Items.list(FUNC)) {
            if (d.getLong("id") == id && visible(d, s)) return d;
        }
        return null;
    }

    private static boolean visible(JSONObject d, Session s) throws JSONException {
        if (d.has("postid") || d.getLong("companyId") != s.companyId) return false;
        return d.optInt("power") == 0 || d.getLong("posterid") == s.userId || sentTo(d, s);
    }

    /** Whether the dynamic is sent to the user by name (power 2) or to the user's department (power 1). */
    private static boolean sentTo(JSONObject d, Session s) throws JSONException {
        if (d.optInt("power") == 2) return has(d.getJSONArray("ownerid"), s.userId);
        if (d.optInt("power") != 1) return false;
        JSONObject m = Store.membership(Store.users.get(s.userId), s.companyId);
        return m != null && m.optLong("departmentid") == d.optLong("department");
    }

    /** The feed row (also the detail) of a dynamic, as the user sees it. */
    private static JSONObject row(JSONObject d, Session s, String host) throws JSONException {
        long id = d.getLong("id");
        JSONArray praises = d.getJSONArray("praises");
        JSONArray images = d.getJSONArray("images");
        JSONArray comments = new JSONArray();
        boolean commented = false;
        JSONArray cs = d.getJSONArray("comments");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.getJSONObject(i);
            if (c.has("postid")) continue;
            commented |= c.getLong("posterid") == s.userId;
            comments.put(new JSONObject()
                    .put("commentUserID", c.getLong("posterid"))
                    .put("commentName", nickname(c.getLong("posterid")))
                    .put("commentTime", c.getLong("time"))
                    .put("commentContent", c.getString("content"))
                    .put("commentImageID", join(c.getJSONArray("images"))));
        }
        JSONArray imagelist = new JSONArray();
        for (int i = 0; i < images.length(); i++) imagelist.put(new JSONObject().put("image", images.getString(i)));
        return new JSONObject()
                .put("id", id)
                .put("eventID", id)
                .put("func", FUNC)
                .put("type", "2")
                .put("dynamiccategory", d.optInt("category"))
                .put("dynamicstatus", "")
                .put("title", d.optString("title"))
                .put("userID", d.getLong("posterid"))
                .put("userName", nickname(d.getLong("posterid")))
                .put("submitTime", d.getLong("submitTime"))
                .put("lookname", lookname(d))
                .put("content", d.optString("content"))
                .put("address", d.optString("address"))
                .put("isPraise", has(praises, s.userId) ? 1 : 0)
                .put("praisetotal", praises.length())
                .put("praiseUserName", names(praises))
                .put("isfocus", has(d.getJSONArray("focus"), s.userId) ? 1 : 0)
                .put("iscomment", commented ? 1 : 0)
                .put("commenttotal", comments.length())
                .put("commentlist", comments)
                .put("imageTotal", images.length())
                .put("imageID", join(images))
                .put("imagelist", imagelist)
                .put("isread", has(d.getJSONArray("readers"), s.userId) ? 1 : 0)
                .put("url", "http://" + host + "/company-client-api.jsp?functionName=" + FUNC + "&contentid=" + id + "&pcatid=0");
    }

    /** To whom a dynamic went: the chosen colleagues' names, the department's name, or "" for everyone. */
    private static String lookname(JSONObject d) throws JSONException {
        if (d.optInt("power") == 2) return names(d.getJSONArray("ownerid"));
        if (d.optInt("power") != 1) return "";
        JSONArray ds = Store.companies.get(d.getLong("companyId")).optJSONArray("departments");
        for (int i = 0; ds != null && i < ds.length(); i++) {
            if (ds.getJSONObject(i).getLong("id") == d.optLong("department")) return ds.getJSONObject(i).getString("name");
        }
        return "";
    }

    /** Adds the ticket's user to the list (praises or focus) of the dynamic itemid, or takes them out. */
    private static JSONObject toggle(Request r, String list) throws JSONException {
        Session s = Store.session(r);
        JSONObject d = find(r.num("itemid", 0), s);
        if (d == null) return LoginActs.fail("该动态不存在或已删除");
        JSONArray a = d.getJSONArray(list);
        boolean on = !has(a, s.userId);
        if (on) a.put(s.userId);
        for (int i = a.length() - 1; !on && i >= 0; i--) {
            if (a.getLong(i) == s.userId) a.remove(i);
        }
        JSONObject out = new JSONObject().put("status", 1).put("func", r.str("func")).put("itemid", d.getLong("id"));
        if ("focus".equals(list)) return out.put("isfocus", on ? 1 : 0);
        return out.put("isPraise", on ? 1 : 0).put("praisetotal", a.length()).put("praiseUserName", names(a));
    }

    private static boolean has(JSONArray ids, long id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getLong(i) == id) return true;
        }
        return false;
    }

    private static String nickname(long userId) {
        JSONObject u = Store.users.get(userId);
        return u == null ? "" : u.optString("nickname");
    }

    /** The users' nicknames, "张伟，李娜". */
    private static String names(JSONArray ids) throws JSONException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.length(); i++) sb.append(i > 0 ? "，" : "").append(nickname(ids.getLong(i)));
        return sb.toString();
    }

    private static String join(JSONArray a) throws JSONException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length(); i++) sb.append(i > 0 ? "," : "").append(a.getString(i));
        return sb.toString();
    }

    /** The distance in metres between two points (degrees), on a sphere of the earth's radius. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
