/*
 * Stand-in for the company server of the app com.valvozo.company_18835, for the tests and the
 * start: the shop acts of the product screens (CompanyActs delegates addcollect, addcart and
 * userCartOrder here). A user's favourites are the Items of func "collect" (id = the product's
 * id), the cart rows those of "usercart", placed orders those of "userorder", each with "userid".
 */
package com.valvozo.stubserver;

import com.valvozo.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ShopActs {

    private ShopActs() {
    }

    /** POST pid, ticket: adds the product to the user's favourites. Reply: status, message. */
    static JSONObject addcollect(Request r) throws JSONException {
        long uid = Store.session(r).userId;
        JSONObject p = Items.find("product", r.num("pid", 0), uid);
        if (p == null) return LoginActs.fail("该产品不存在");
        if (Items.find("collect", p.getLong("id"), uid) != null) return LoginActs.fail("您已经收藏过该产品");
        Items.add("collect", new JSONObject()
                .put("id", p.getLong("id"))
                .put("userid", uid)
                .put("status", 1)
                .put("title", p.getString("title"))
                .put("shortcontent", p.optString("shortcontent"))
                .put("favtime", System.currentTimeMillis()));
        return new JSONObject().put("status", 1).put("message", "收藏成功");
    }

    /** POST pid, ticket: one more of the product in the user's cart. Reply: status, message. */
    static JSONObject addcart(Request r) throws JSONException {
        long uid = Store.session(r).userId;
        JSONObject p = Items.find("product", r.num("pid", 0), uid);
        if (p == null) return LoginActs.fail("该产品不存在");
        for (JSONObject row : Items.list("usercart")) {
            if (row.optLong("userid") == uid && row.optLong("productid") == p.getLong("id")) {
                row.put("count", row.optLong("count") + 1);
                return new JSONObject().put("status", 1).put("message", "已加入购物车，共" + row.getLong("count") + "件");
            }
        }
        Items.add("usercart", new JSONObject()
                .put("userid", uid)
                .put("productid", p.getLong("id"))
                .put("image", p.optString("image"))
                .put("title", p.getString("title"))
                .put("price", p.getLong("price"))
                .put("count", 1)
                .put("createtime", System.currentTimeMillis()));
        return new JSONObject().put("status", 1).put("message", "已加入购物车");
    }

    /**
     * POST ticket: turns the user's cart into an order (amount = sum of count x price, in cents)
     * and empties the cart. Reply: status, message, orderid, amount; status 0 for an empty cart.
     */
    static JSONObject userCartOrder(Request r) throws JSONException {
        long uid = Store.session(r).userId;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : Items.list("usercart")) {
            if (row.optLong("userid") == uid) rows.add(row);
        }
        if (rows.isEmpty()) return LoginActs.fail("购物车是空的");
        long amount = 0;
        JSONArray lines = new JSONArray();
        for (JSONObject row : rows) {
            amount += row.getLong("count") * row.getLong("price");
            lines.put(row);
        }
        Items.list("usercart").removeAll(rows);
        JSONObject order = Items.add("userorder", new JSONObject()
                .put("userid", uid)
                .put("createtime", System.currentTimeMillis())
                .put("amount", amount)
                .put("itemlist", lines));
        return new JSONObject().put("status", 1).put("message", "订单已提交").put("orderid", order.getLong("id")).put("amount", amount);
    }
}
