/*
 * Stand-in for the company server of the app com.valvozo.company_18835, for the tests and the
 * start: the generic list/detail protocol every list and detail screen shares (CompanyActs
 * delegates item_category, item_list, item_detail, item_delete, item_edit, item_prop here).
 *
 * The rows of a func are its items in Items, unless CompanyActs has an act named list_<func>
 * (Request -> List<JSONObject>) that computes them from elsewhere (users, chat boards, ...);
 * likewise detail_<func>, edit_<func> and delete_<func> (Request -> JSONObject reply) take over
 * those acts for a func whose items are not kept in Items, and save_<func> (Request -> JSONObject)
 * computes the list information an item_list reply carries. A func whose tree has "login": 1 is
 * answered only for a logged-in ticket (else status -1, as every act that needs a user).
 */
package com.valvozo.stubserver;

import com.valvozo.stubserver.StubServer.Request;
import com.valvozo.stubserver.Store.Session;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ItemActs {

    /** Rows per item_list page. */
    static final int PAGE = 10;

    /** Request keys that are not item fields (item_edit copies the others onto the item). */
    private static final Set<String> NOT_FIELDS = Set.of("act", "cid", "ticket", "func", "itemid", "pcatid");

    private ItemActs() {
    }

    /**
     * GET func, pcatid: the categories of list func under pcatid. Reply: status, func, pcatid
     * (echoed: the app's cache key), title (the whole list's name), categories [{id, title, image?}].
     */
    static JSONObject item_category(Request r) throws JSONException {
        String func = r.str("func");
        long pcatid = r.num("pcatid", 0);
        user(r, func);
        JSONObject tree = Items.tree(func);
        JSONArray cats = new JSONArray();
        JSONArray all = tree.optJSONArray("categories");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.optLong("pcatid") != pcatid) continue;
            JSONObject out = new JSONObject().put("id", c.getLong("id")).put("title", c.getString("title"));
            if (c.has("image")) out.put("image", c.getString("image"));
            cats.put(out);
        }
        return new JSONObject().put("status", 1).put("func", func).put("pcatid", pcatid)
                .put("title", tree.optString("title", "全部")).put("categories", cats);
    }

    /**
     * GET func, pcatid, catid (0 = all), sort (a key of the func's "sorts"; none = newest first),
     * refresh=1 (first page again) or f (rows the app has) with fminid (its oldest id), ticket.
     * Reply: status, func, pcatid, itemlist (one page), ended ("1" on the last page), refresh (1
     * when asked, so the app drops its rows first), save (the list's banner, when it has one).
     */
    static JSONObject item_list(Request r) throws JSONException {
        String func = r.str("func");
        long pcatid = r.num("pcatid", 0);
        long catid = r.num("catid", 0);
        boolean refresh = r.num("refresh", 0) > 0;
        List<JSONObject> rows = rows(r, func, pcatid, catid);
        String sort = Items.tree(func).optJSONObject("sorts") == null ? ""
                : Items.tree(func).getJSONObject("sorts").optString(r.str("sort"));
        rows.sort(sort.isEmpty() ? Comparator.comparingLong((JSONObject o) -> o.optLong("id")).reversed() : by(sort));
        int start = refresh ? 0 : (int) Math.max(0, Math.min(r.num("f", 0), rows.size()));
        long fminid = r.num("fminid", 0);
        if (!refresh && start > 0 && sort.isEmpty() && fminid > 0) {
            // newest first: the next page is what is older than the oldest row the app has
            start = 0;
            while (start < rows.size() && rows.get(start).optLong("id") >= fminid) start++;
        }
        int end = Math.min(rows.size(), start + PAGE);
        JSONArray page = new JSONArray();
        for (JSONObject o : rows.subList(start, end)) page.put(o);
        JSONObject j = new JSONObject().put("status", 1).put("func", func).put("pcatid", pcatid)
                .put("itemlist", page).put("ended", end >= rows.size() ? "1" : "0");
        if (refresh) j.put("refresh", 1);
        if (Items.tree(func).has("save")) j.put("save", Items.tree(func).getJSONObject("save"));
        Method save = hook("save_" + func);
        if (save != null) j.put("save", call(save, r));
        return j;
    }

    /** GET func, itemid: the item with status 1 and func, itemid echoed (the app's cache key); status 0 and message when there is none. */
    static JSONObject item_detail(Request r) throws JSONException {
        String func = r.str("func");
        Method hook = hook("detail_" + func);
        if (hook != null) return (JSONObject) call(hook, r);
        JSONObject it = Items.find(func, r.num("itemid", 0), user(r, func));
        if (it == null) return LoginActs.fail("该内容不存在或已删除");
        return new JSONObject(it.toString()).put("status", 1).put("func", func).put("itemid", it.getLong("id"));
    }

    /** GET/POST func, pcatid, itemid, ticket: deletes the item. Reply: status, message, func, pcatid, itemid. */
    static JSONObject item_delete(Request r) throws JSONException {
        String func = r.str("func");
        Method hook = hook("delete_" + func);
        if (hook != null) return (JSONObject) call(hook, r);
        JSONObject it = Items.find(func, r.num("itemid", 0), user(r, func));
        if (it == null) return LoginActs.fail("该内容不存在或已删除");
        Items.list(func).remove(it);
        return echo(r, it).put("message", "删除成功");
    }

    /**
     * GET/POST func, itemid, ticket and the fields to change: sets them on the item. A message of
     * companymessage edited without fields is marked read (isUse 1), as its list does on a tap.
     * Reply: status, message, func, pcatid, itemid and the item's changed fields.
     */
    static JSONObject item_edit(Request r) throws JSONException {
        String func = r.str("func");
        Method hook = hook("edit_" + func);
        if (hook != null) return (JSONObject) call(hook, r);
        JSONObject it = Items.find(func, r.num("itemid", 0), user(r, func));
        if (it == null) return LoginActs.fail("该内容不存在或已删除");
        JSONObject j = echo(r, it).put("message", "修改成功");
        int changed = 0;
        for (String k : r.names()) {
            if (NOT_FIELDS.contains(k)) continue;
            it.put(k, r.str(k));
            j.put(k, r.str(k));
            changed++;
        }
        if (changed == 0 && "companymessage".equals(func)) {
            it.put("isUse", 1);
            j.put("isUse", 1);
        }
        return j;
    }

    /**
     * POST func, itemid, propname, propvalue (a whole number): sets that property of the item.
     * Reply: status, func, pcatid, itemid, propname, propvalue (the app patches its cached row
     * with them); status 0 and message for a missing item or a value that is not a number > 0.
     */
    static JSONObject item_prop(Request r) throws JSONException {
        String func = r.str("func");
        JSONObject it = null;
        for (JSONObject o : Items.list(func)) {
            if (o.optLong("id") == r.num("itemid", 0)) it = o;
        }
        if (it == null) return LoginActs.fail("该内容不存在或已删除");
        long value = r.num("propvalue", -1);
        if (value <= 0) return LoginActs.fail("请输入大于0的数量");
        it.put(r.str("propname"), value);
        return echo(r, it).put("propname", r.str("propname")).put("propvalue", value);
    }

    /** The rows of list func/pcatid (catid 0 = every category) the request's user may see. */
    static List<JSONObject> rows(Request r, String func, long pcatid, long catid) throws JSONException {
        Method hook = hook("list_" + func);
        List<JSONObject> rows = new ArrayList<>();
        if (hook != null) {
            for (Object o : (List<?>) call(hook, r)) rows.add((JSONObject) o);
            return rows;
        }
        long userId = user(r, func);
        for (JSONObject it : Items.list(func)) {
            if (it.optLong("pcatid") != pcatid || catid != 0 && it.optLong("catid") != catid) continue;
            if (Items.visible(it, userId)) rows.add(it);
        }
        return rows;
    }

    /** The request's user id (0 when none); throws Expired for a func that needs a login and has none. */
    static long user(Request r, String func) {
        if (Items.tree(func).optInt("login") > 0) return Store.session(r).userId;
        Session s = Store.sessionOrNull(r);
        return s == null ? 0 : s.userId;
    }

    private static JSONObject echo(Request r, JSONObject it) throws JSONException {
        return new JSONObject().put("status", 1).put("func", r.str("func"))
                .put("pcatid", it.optLong("pcatid")).put("itemid", it.getLong("id"));
    }

    /** Order by a key ("-key" = descending): numbers by value, texts as Chinese readers sort them (pinyin). */
    private static Comparator<JSONObject> by(String sort) {
        boolean desc = sort.startsWith("-");
        String key = desc ? sort.substring(1) : sort;
        Collator zh = Collator.getInstance(Locale.CHINA);
        Comparator<JSONObject> c = (a, b) -> {
            Object x = a.opt(key), y = b.opt(key);
            if (x instanceof Number && y instanceof Number) return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
            return zh.compare(String.valueOf(x), String.valueOf(y));
        };
        return desc ? c.reversed() : c;
    }

    /** There is no generic item_add: each list that takes new items has its add_<func> act. */
    static JSONObject item_add(Request r) throws JSONException {
        Method hook = hook("add_" + r.str("func"));
        if (hook != null) return (JSONObject) call(hook, r);
        return LoginActs.fail("unknown func: " + r.str("func"));
    }

    private static Method hook(String name) {
        try {
            Method m = CompanyActs.class.getMethod(name, Request.class);
            return Modifier.isStatic(m.getModifiers()) ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Object call(Method m, Request r) throws JSONException {
        try {
            return m.invoke(null, r);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            if (e.getCause() instanceof JSONException) throw (JSONException) e.getCause();
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
