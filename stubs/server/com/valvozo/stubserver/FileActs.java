/*
 * Stand-in for the company server and api.portal.example of the app com.valvozo.company_18835,
 * for the tests and the start: the company files' share, collect and delete (item_edit of the list
 * companyfile, whose items OfficeData seeds), and the plugin pages, which hand out files rather than
 * act replies: /plugin/desc.jsp?pluginid= (a plugin's description: its data files) and
 * /plugin/data.jsp?pluginid=&dataid= (one data file). An unknown plugin or data file answers 404,
 * which the app's plugin downloader takes as a failure.
 */
package com.valvozo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.valvozo.stubserver.Store.Session;
import com.valvozo.stubserver.StubServer.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FileActs {

    private FileActs() {
    }

    /**
     * GET func=companyfile, itemid, pattern, ticket. share: a file of the user's list (pcatid 0) is
     * added to the company's list (pcatid 1); collect: a file of the company's list is added to the
     * user's; delete: the entry leaves its list (a company entry only for a manager). Reply: status,
     * message, pattern (echoed: the app acts on it), func, pcatid, itemid.
     */
    static JSONObject edit(Request r) throws JSONException {
        Session s = Store.session(r);
        JSONObject it = Items.find("companyfile", r.num("itemid", 0), s.userId);
        if (it == null) return LoginActs.fail("该文件不存在或已删除");
        String pattern = r.str("pattern");
        long to = pattern.equals("share") ? 1 : 0;
        String message;
        if (pattern.equals("delete")) {
            JSONObject m = Store.membership(Store.users.get(s.userId), s.companyId);
            if (it.optLong("pcatid") == 1 && (m == null || m.optInt("role") < 1)) return LoginActs.fail("只有管理员可以删除公司文件");
            Items.list("companyfile").remove(it);
            message = "删除成功";
        } else if (pattern.equals("share") && it.optLong("pcatid") == 0 || pattern.equals("collect") && it.optLong("pcatid") == 1) {
            for (JSONObject o : Items.list("companyfile")) {
                if (o.optLong("pcatid") == to && o.getString("fileUrl").equals(it.getString("fileUrl")) && Items.visible(o, s.userId)) {
                    return LoginActs.fail(to == 1 ? "公司列表中已有此文件" : "我的列表中已有此文件");
                }
            }
            JSONObject copy = new JSONObject(it.toString()).put("pcatid", to);
            copy.remove("id");
            copy.remove("userid");
            if (to == 0) copy.put("userid", s.userId);
            Items.add("companyfile", copy);
            message = to == 1 ? "已分享到公司列表" : "已收藏到我的列表";
        } else {
            return LoginActs.fail("不支持的操作：" + pattern);
        }
        return new JSONObject().put("status", 1).put("message", message).put("pattern", pattern)
                .put("func", "companyfile").put("pcatid", it.optLong("pcatid")).put("itemid", it.getLong("id"));
    }

    /** GET pluginid, deviceType: {pluginid, datalist [{id, fileName}]}. */
    static void pluginDesc(HttpExchange ex) throws IOException {
        byte[] body = null;
        synchronized (Store.class) {
            long id = new Request(ex).num("pluginid", 0);
            JSONArray data = OfficeData.plugins.get(id);
            try {
                if (data != null) {
                    JSONArray list = new JSONArray();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject d = data.getJSONObject(i);
                        list.put(new JSONObject().put("id", d.getLong("id")).put("fileName", d.getString("fileName")));
                    }
                    body = new JSONObject().put("pluginid", id).put("datalist", list).toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        send(ex, body, "application/json; charset=utf-8");
    }

    /** GET pluginid, dataid: the bytes of that data file of the plugin. */
    static void pluginData(HttpExchange ex) throws IOException {
        byte[] body = null;
        synchronized (Store.class) {
            Request r = new Request(ex);
            JSONArray data = OfficeData.plugins.get(r.num("pluginid", 0));
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject d = data.optJSONObject(i);
                if (d.optLong("id") == r.num("dataid", 0)) body = Uploads.files.get(d.optLong("fid")).data.toByteArray();
            }
        }
        send(ex, body, "application/octet-stream");
    }

    private static void send(HttpExchange ex, byte[] body, String type) throws IOException {
        try {
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } finally {
            ex.close();
        }
    }
}
