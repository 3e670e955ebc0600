/*
 * Stand-in for the company server of the app com.valvozo.company_18835, for the tests and the
 * start: the part of the in-memory data about people (see Store). A company's departments are its
 * seed entry "departments" [{id, name, ranks}]; a membership ({id, role, position, departmentid,
 * eid, joined}) names its department by id, eid is the employee id (the colleague list's row id)
 * and joined the day the user joined. Report relations and faces (a picture uploaded with
 * valvozoUploadFunction=updateUserFace) are made while it runs. Callers hold the Store.class lock.
 */
package com.valvozo.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class People {

    /** "cid:userid" -> the ids of the colleagues that user reports to. */
    static final Map<String, List<Long>> viewers = new HashMap<>();
    /** userid -> the bytes of the user's face picture. */
    static final Map<Long, byte[]> faces = new HashMap<>();

    private People() {
    }

    static void clear() {
        viewers.clear();
        faces.clear();
    }

    /** The department entries of company cid (an empty array when it has none yet). */
    static JSONArray departments(long cid) throws JSONException {
        JSONObject c = Store.companies.get(cid);
        if (c == null) return new JSONArray();
        if (!c.has("departments")) c.put("departments", new JSONArray());
        return c.getJSONArray("departments");
    }

    /** The department id of company cid, or null. */
    static JSONObject department(long cid, long id) throws JSONException {
        JSONArray ds = departments(cid);
        for (int i = 0; i < ds.length(); i++) {
            if (ds.getJSONObject(i).getLong("id") == id) return ds.getJSONObject(i);
        }
        return null;
    }

    /** The name of the membership's department, "" when it has none. */
    static String departmentName(long cid, JSONObject m) throws JSONException {
        JSONObject d = m == null ? null : department(cid, m.optLong("departmentid"));
        return d == null ? "" : d.getString("name");
    }

    /** The members of company cid, as {user, membership} pairs, in the order of the users. */
    static List<JSONObject[]> members(long cid) throws JSONException {
        List<JSONObject[]> out = new ArrayList<>();
        for (JSONObject u : Store.users.values()) {
            JSONObject m = Store.membership(u, cid);
            if (m != null) out.add(new JSONObject[] { u, m });
        }
        return out;
    }

    /** How many members of company cid are in department id. */
    static int headcount(long cid, long id) throws JSONException {
        int n = 0;
        for (JSONObject[] p : members(cid)) {
            if (p[1].optLong("departmentid") == id) n++;
        }
        return n;
    }

    /** The membership's employee id; one is given to a membership made without it. */
    static long employeeId(JSONObject m) throws JSONException {
        if (!m.has("eid")) {
            long max = 0;
            for (JSONObject u : Store.users.values()) {
                JSONArray ms = u.optJSONArray("companies");
                for (int i = 0; ms != null && i < ms.length(); i++) max = Math.max(max, ms.getJSONObject(i).optLong("eid"));
            }
            m.put("eid", max + 1);
        }
        return m.getLong("eid");
    }

    /** Makes user u a member of company cid, joined today. */
    static JSONObject join(JSONObject u, long cid, long departmentId) throws JSONException {
        JSONObject m = new JSONObject()
                .put("id", cid)
                .put("role", 0)
                .put("position", "")
                .put("departmentid", departmentId)
                .put("joined", LocalDate.now().toString());
        employeeId(m);
        if (!u.has("companies")) u.put("companies", new JSONArray());
        u.getJSONArray("companies").put(m);
        return m;
    }

    /** Ends user u's membership of company cid. */
    static void leave(JSONObject u, long cid) throws JSONException {
        JSONArray ms = u.getJSONArray("companies");
        for (int i = 0; i < ms.length(); i++) {
            if (ms.getJSONObject(i).getLong("id") == cid) {
                ms.remove(i);
                return;
            }
        }
    }

    /** A completed face upload: its first picture becomes the face of the user who posted it. Returns the face's URL. */
    static String setFace(Uploads.Post p) {
        for (Uploads.File f : p.files) {
            if ("IMAGE".equals(f.tag)) faces.put(p.session.userId, f.data.toByteArray());
        }
        return "http://images.example/userFaceImage.jsp?uid=" + p.session.userId;
    }

    /**
     * GET /userFaceImage.jsp?uid=N[&sz=1] on images.example: the user's uploaded face (the same
     * picture for the thumbnail), or 404 when there is none, where the app shows its default face.
     */
    static void serveFace(HttpExchange ex) throws IOException {
        try {
            byte[] face = null;
            String q = ex.getRequestURI().getRawQuery();
            for (String pair : q == null ? new String[0] : q.split("&")) {
                if (pair.startsWith("uid=")) {
                    synchronized (Store.class) {
                        face = faces.get(Long.parseLong(pair.substring(4)));
                    }
                }
            }
            if (face == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, face.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(face);
            }
        } catch (NumberFormatException e) {
            ex.sendResponseHeaders(404, -1);
        } finally {
            ex.close();
        }
    }
}
