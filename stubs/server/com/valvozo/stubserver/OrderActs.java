/*
 * Stand-in for the company server of the app com.valvozo.company_18835, for the tests and the
 * start: a user's orders (CompanyActs' hooks list_userorderlist, list_orderdetaillist and
 * save_orderdetaillist). An order is an item of func "userorder" with userid, createtime and
 * itemlist, its lines (id, image, title, price in cents, count), as the cart's check-out makes it.
 */
package com.valvozo.stubserver;

import com.valvozo.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class OrderActs {

    private OrderActs() {
    }

    /**
     * The ticket's user's orders: id, title, amount (cents), createtime and productInfo, a JSON
     * text whose title and image are JSON texts of arrays (the names and pictures of its lines).
     */
    static List<JSONObject> list_userorderlist(Request r) throws JSONException {
        long uid = Store.session(r).userId;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : Items.list("userorder")) {
            if (o.optLong("userid") != uid) continue;
            JSONArray titles = new JSONArray(), images = new JSONArray();
            JSONArray lines = o.getJSONArray("itemlist");
            for (int i = 0; i < lines.length(); i++) {
                titles.put(lines.getJSONObject(i).getString("title"));
                images.put(lines.getJSONObject(i).optString("image"));
            }
            rows.add(new JSONObject()
                    .put("id", o.getLong("id"))
                    .put("title", "订单号：" + o.getLong("id"))
                    .put("amount", amount(o))
                    .put("createtime", o.getLong("createtime"))
                    .put("productInfo", new JSONObject().put("title", titles.toString()).put("image", images.toString()).toString()));
        }
        return rows;
    }

    /** The lines of the ticket's user's order pcatid (none for another's order). */
    static List<JSONObject> list_orderdetaillist(Request r) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONObject o = order(r);
        for (int i = 0; o != null && i < o.getJSONArray("itemlist").length(); i++) {
            rows.add(o.getJSONArray("itemlist").getJSONObject(i));
        }
        return rows;
    }

    /** amount: the total of order pcatid in cents. */
    static JSONObject save_orderdetaillist(Request r) throws JSONException {
        JSONObject o = order(r);
        return new JSONObject().put("amount", o == null ? 0 : amount(o));
    }

    private static JSONObject order(Request r) {
        return Items.find("userorder", r.num("pcatid", 0), Store.session(r).userId);
    }

    /** The sum of price x count over the order's lines. */
    private static long amount(JSONObject order) throws JSONException {
        long sum = 0;
        JSONArray lines = order.getJSONArray("itemlist");
        for (int i = 0; i < lines.length(); i++) {
            sum += lines.getJSONObject(i).getLong("price") * lines.getJSONObject(i).getLong("count");
        }
        return sum;
    }
}
