/*
 * Stand-in for the company server and api.portal.example of the app com.valvozo.company_18835,
 * for the tests and the start: the plugin pages, which hand out files rather than act replies:
 * /plugin/desc.jsp?pluginid= (a plugin's description: its data files) and
 * /plugin/data.jsp?pluginid=&dataid= (one data file). An unknown plugin or data file answers 404,
 * which the app's plugin downloader takes as a failure.
 */
package com.valvozo.stubserver;

import com.sun.net.httpserver.HttpExchange;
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
