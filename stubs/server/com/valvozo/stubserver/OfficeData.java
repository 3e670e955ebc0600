/*
 * Stand-in for the company server of the app com.valvozo.company_18835, for the tests and the
 * start: the data of the feedback, company file and plugin acts (a part of Store). The bytes of
 * company files and plugin data are Uploads files (served at /downloadFile.jsp like uploads);
 * seed.json "companyfiles" [{companyId, pcatid (1 the company's list, 0 a user's), userid (of a
 * user's list), fileName, type, fileTime (s), text}] become items of the list companyfile, and
 * "plugins" [{functionExt, data [{fileName, text}]}] the plugins' data files. Callers hold the
 * Store.class lock, as for Store.
 */
package com.valvozo.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class OfficeData {

    static final List<JSONObject> feedbacks = new ArrayList<>();
    /** Plugins: functionExt -> datalist [{id, fileName, fid}]. */
    static final Map<Long, JSONArray> plugins = new LinkedHashMap<>();

    private OfficeData() {
    }

    static void load(JSONObject seed) throws JSONException {
        clear();
        JSONArray cf = seed.optJSONArray("companyfiles");
        for (int i = 0; cf != null && i < cf.length(); i++) {
            JSONObject f = cf.getJSONObject(i);
            Uploads.File file = addFile("FILE", f.getString("text").getBytes(StandardCharsets.UTF_8));
            String server = Store.companies.get(f.getLong("companyId")).getString("server");
            JSONObject item = new JSONObject()
                    .put("pcatid", f.getLong("pcatid"))
                    .put("fileName", f.getString("fileName"))
                    .put("type", f.getString("type"))
                    .put("fileTime", f.getLong("fileTime"))
                    .put("fileSize", size(file.data.size()))
                    .put("fileUrl", server + "/downloadFile.jsp?fid=" + file.id);
            if (f.has("userid")) item.put("userid", f.getLong("userid"));
            Items.add("companyfile", item);
        }
        JSONArray ps = seed.optJSONArray("plugins");
        for (int i = 0; ps != null && i < ps.length(); i++) {
            JSONArray data = ps.getJSONObject(i).getJSONArray("data");
            JSONArray datalist = new JSONArray();
            for (int j = 0; j < data.length(); j++) {
                JSONObject d = data.getJSONObject(j);
                Uploads.File file = addFile("PLUGIN", d.getString("text").getBytes(StandardCharsets.UTF_8));
                datalist.put(new JSONObject().put("id", j + 1).put("fileName", d.getString("fileName")).put("fid", file.id));
            }
            plugins.put(ps.getJSONObject(i).getLong("functionExt"), datalist);
        }
    }

    static void clear() {
        feedbacks.clear();
        plugins.clear();
    }

    /** A stored file of these bytes, as an upload is stored. */
    static Uploads.File addFile(String tag, byte[] bytes) {
        Uploads.File f = new Uploads.File();
        f.id = Uploads.files.size() + 1;
        f.tag = tag;
        f.content = "";
        f.data.write(bytes, 0, bytes.length);
        Uploads.files.put(f.id, f);
        return f;
    }

    /** The size as a file list shows it: "850B", "12.3KB". */
    static String size(long bytes) {
        return bytes < 1024 ? bytes + "B" : String.format("%.1fKB", bytes / 1024.0);
    }
}
