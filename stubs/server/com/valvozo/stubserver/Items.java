/*
 * Stand-in for the company server of the app com.valvozo.company_18835, for the tests and the
 * start: the items of the generic list protocol (item_category / item_list / item_detail / ...),
 * kept per func in memory. Seeded from seed.json "items": {func: {title, categories, sorts, list}}.
 * An item is a JSON object with "id" and the keys its screen reads; "pcatid" (the list it is in,
 * default 0) and "catid" (its category in that list, default 0) place it; an item with "userid"
 * belongs to that user alone. Callers hold the Store.class lock.
 */
package com.valvozo.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Items {

    /** func -> its items, oldest first. */
    static final Map<String, List<JSONObject>> lists = new LinkedHashMap<>();
    /** func -> {title, categories [{id, pcatid, title, image}], sorts {"1": "-createtime", ...}}. */
    static final Map<String, JSONObject> trees = new LinkedHashMap<>();
    private static long lastId;

    private Items() {
    }

    static void load(JSONObject seed) throws JSONException {
        clear();
        JSONObject items = seed.optJSONObject("items");
        if (items == null) return;
        for (String func : items.keySet()) {
            JSONObject f = items.getJSONObject(func);
            JSONArray list = f.optJSONArray("list");
            f.remove("list");
            trees.put(func, f);
            for (int i = 0; list != null && i < list.length(); i++) add(func, list.getJSONObject(i));
        }
    }

    static void clear() {
        lists.clear();
        trees.clear();
        lastId = 0;
    }

    /** The items of func (a live list, possibly empty). */
    static List<JSONObject> list(String func) {
        return lists.computeIfAbsent(func, k -> new ArrayList<>());
    }

    /** Adds an item (an id is given when it has none); returns it. */
    static JSONObject add(String func, JSONObject item) throws JSONException {
        if (!item.has("id")) item.put("id", newId());
        lastId = Math.max(lastId, item.getLong("id"));
        list(func).add(item);
        return item;
    }

    /** An id no item has yet. */
    static long newId() {
        return ++lastId;
    }

    /** The item of func with this id that userId may see (an item with a userid is its owner's only), or null. */
    static JSONObject find(String func, long id, long userId) {
        for (JSONObject it : list(func)) {
            if (it.optLong("id") == id && visible(it, userId)) return it;
        }
        return null;
    }

    static boolean visible(JSONObject item, long userId) {
        return !item.has("userid") || item.optLong("userid") == userId;
    }

    /** The category tree of func ({} when it has none). */
    static JSONObject tree(String func) {
        JSONObject t = trees.get(func);
        return t == null ? new JSONObject() : t;
    }
}
