/*
 * Stand-in for the company server of the app com.valvozo.company_18835, for the tests and the
 * start: the in-memory data of the feedback, upload, file and plugin acts (a part of Store).
 * Stored files are bytes served by FileActs.download (uploaded pictures, the company files, the
 * plugins' data); seed.json "files" [{fid, fileName, text}] and "plugins" [{functionExt, data
 * [{fileName, fid}]}] give the first ones. Callers hold the Store.class lock, as for Store.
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

    /** A stored file: its name and bytes. */
    static final class StoredFile {
        final String name;
        final byte[] bytes;

        StoredFile(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    static final List<JSONObject> feedbacks = new ArrayList<>();
    /** Posts being uploaded (userinput): postid -> {userid, itemid, title, text, function, files [fid]}. */
    static final Map<Long, JSONObject> posts = new LinkedHashMap<>();
    static final Map<Long, StoredFile> files = new LinkedHashMap<>();
    /** Plugins: functionExt -> datalist [{id, fileName, fid}]. */
    static final Map<Long, JSONArray> plugins = new LinkedHashMap<>();

    private static long lastId;

    private OfficeData() {
    }

    static void load(JSONObject seed) throws JSONException {
        clear();
        JSONArray fs = seed.optJSONArray("files");
        for (int i = 0; fs != null && i < fs.length(); i++) {
            JSONObject f = fs.getJSONObject(i);
            files.put(f.getLong("fid"), new StoredFile(f.getString("fileName"), f.getString("text").getBytes(StandardCharsets.UTF_8)));
            lastId = Math.max(lastId, f.getLong("fid"));
        }
        JSONArray ps = seed.optJSONArray("plugins");
        for (int i = 0; ps != null && i < ps.length(); i++) {
            JSONArray data = ps.getJSONObject(i).getJSONArray("data");
            for (int j = 0; j < data.length(); j++) data.getJSONObject(j).put("id", j + 1);
            plugins.put(ps.getJSONObject(i).getLong("functionExt"), data);
        }
    }

    static void clear() {
        feedbacks.clear();
        posts.clear();
        files.clear();
        plugins.clear();
        lastId = 0;
    }

    static long newId() {
        return ++lastId;
    }

    static long addFile(String name, byte[] bytes) {
        long fid = newId();
        files.put(fid, new StoredFile(name, bytes));
        return fid;
    }
}
