/*
 * Stand-in for the company server of the app com.valvozo.company_18835, for the tests and the
 * start: what the company shows of itself (CompanyActs delegates here). Contact us and the company
 * map are the item_detail of contactus / companymap, computed from the company (itemid = its id).
 * An album (albumlist) lists its photo count and cover from its photos, which are the news items
 * whose list (pcatid) is the album. A yellow page's products (yellowpageproduct) are the products
 * whose list is the yellow page. Forms posted with userinput: the guest book (leavemessage) and
 * the sign-up (applymember), kept as the Items of those funcs. Callers hold Store.class.
 */
package com.valvozo.stubserver;

import com.valvozo.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class ShowcaseActs {

    private ShowcaseActs() {
    }

    /** item_detail func=contactus, itemid: the company's logo (image), name, telphone, email, address. */
    static JSONObject detail_contactus(Request r) throws JSONException {
        JSONObject c = Store.companies.get(r.num("itemid", 0));
        if (c == null) return failed(r, "该企业不存在");
        return found(r).put("image", c.optString("logo")).put("name", c.getString("name"))
                .put("telphone", c.optString("tele")).put("email", c.optString("email"))
                .put("address", c.optString("address"));
    }

    /**
     * item_detail func=companymap, itemid: the company's place as latitude, longitude in
     * millionths of a degree (the company keeps degrees); status 0 for a company with no place.
     */
    static JSONObject detail_companymap(Request r) throws JSONException {
        JSONObject c = Store.companies.get(r.num("itemid", 0));
        if (c == null || c.optString("latitude").isEmpty() || c.optString("longitude").isEmpty()) {
            return failed(r, "该企业尚未标注位置");
        }
        return found(r).put("latitude", Math.round(c.getDouble("latitude") * 1e6))
                .put("longitude", Math.round(c.getDouble("longitude") * 1e6));
    }

    /** The albums, each with itemcount (its photos) and image (its first photo's, "" without any). */
    static List<JSONObject> list_albumlist(Request r) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : Items.list("albumlist")) {
            List<JSONObject> photos = ItemActs.rows(r, "news", a.getLong("id"), 0);
            out.add(new JSONObject(a.toString()).put("itemcount", photos.size())
                    .put("image", photos.isEmpty() ? "" : photos.get(0).optString("image")));
        }
        return out;
    }

    /** The products of the yellow page pcatid (in category catid, 0 = all). */
    static List<JSONObject> list_yellowpageproduct(Request r) throws JSONException {
        return ItemActs.rows(r, "product", r.num("pcatid", 0), r.num("catid", 0));
    }

    /**
     * userinput func=leavemessage, POST username, contact, text (no ticket): a new message of the
     * guest book, not yet replied to. Reply: status, message, itemid; status 0 without a name or text.
     */
    static JSONObject leavemessage(Request r) throws JSONException {
        String name = r.str("username").trim();
        String text = r.str("text").trim();
        if (name.isEmpty()) return LoginActs.fail("请输入昵称");
        if (text.isEmpty()) return LoginActs.fail("请输入留言内容");
        JSONObject m = Items.add("leavemessage", new JSONObject()
                .put("username", name)
                .put("contact", r.str("contact").trim())
                .put("shortcontent", text)
                .put("createtime", System.currentTimeMillis())
                .put("recontent", "")
                .put("retime", 0));
        return new JSONObject().put("status", 1).put("message", "留言成功").put("itemid", m.getLong("id"));
    }

    /**
     * userinput func=applymember, cid, carmodel, province, city: a sign-up with the company.
     * Reply: status, message, itemid; status 0 for an unknown company.
     */
    static JSONObject applymember(Request r) throws JSONException {
        long cid = r.num("cid", 0);
        if (!Store.companies.containsKey(cid)) return LoginActs.fail("该企业不存在");
        JSONObject a = Items.add("applymember", new JSONObject().put("cid", cid).put("carmodel", r.str("carmodel"))
                .put("province", r.str("province")).put("city", r.str("city")).put("createtime", System.currentTimeMillis()));
        return new JSONObject().put("status", 1).put("message", "报名成功").put("itemid", a.getLong("id"));
    }

    private static JSONObject found(Request r) throws JSONException {
        return new JSONObject().put("status", 1).put("func", r.str("func")).put("itemid", r.num("itemid", 0));
    }

    /** A refusal that still names func and itemid, so the app keeps it and does not ask again at once. */
    private static JSONObject failed(Request r, String message) throws JSONException {
        return found(r).put("status", 0).put("message", message);
    }
}
