/*
 * Stand-in for the company, login and chat servers of the app com.valvozo.company_18835, for the
 * tests and the start: the in-memory data. Users, companies, the city list and the current release
 * come from seed.json at start; sessions (device ticket -> user and company), sign codes and crash
 * reports are made while it runs. Callers hold the Store.class lock (StubServer.serve does).
 */
package com.valvozo.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {

    /** Where seed.json is read from: -Dstubserver.seed=FILE, else this file (cwd = project root), else the class path. */
    static final String SEED_FILE = "stubs/server/com/valvozo/stubserver/seed.json";
    /** The vendor's shared server: it serves the companies registered at run time and users in no company. */
    static final String VENDOR_SERVER = "www.vendor.example";

    static final Map<Long, JSONObject> users = new LinkedHashMap<>();
    static final Map<Long, JSONObject> companies = new LinkedHashMap<>();
    static JSONObject release = new JSONObject();
    static JSONObject citylist = new JSONObject();

    static final Map<String, Session> sessions = new HashMap<>();
    static final Map<String, String> signCodes = new HashMap<>();
    static final List<JSONObject> crashReports = new ArrayList<>();

    private static final SecureRandom random = new SecureRandom();

    /** A device ticket tied to a user, logged in to one company. */
    static final class Session {
        final long userId;
        long companyId;
        final long loginTime = System.currentTimeMillis();
        String device;
        String deviceType;
        long updateTime;

        Session(long userId, long companyId) {
            this.userId = userId;
            this.companyId = companyId;
        }
    }

    /** Thrown by session() when the request's ticket is tied to no user: replied as status -1. */
    static final class Expired extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Expired() {
            super("ticket not logged in");
        }
    }

    private Store() {
    }

    static synchronized void load() throws JSONException {
        clear();
        JSONObject seed = new JSONObject(readSeed());
        JSONArray cs = seed.getJSONArray("companies");
        for (int i = 0; i < cs.length(); i++) companies.put(cs.getJSONObject(i).getLong("id"), cs.getJSONObject(i));
        JSONArray us = seed.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) users.put(us.getJSONObject(i).getLong("id"), us.getJSONObject(i));
        release = seed.getJSONObject("release");
        citylist = seed.getJSONObject("citylist");
        Items.load(seed);
        ChatStore.load(seed);
        OfficeData.load(seed);
    }

    static synchronized void clear() {
        users.clear();
        companies.clear();
        sessions.clear();
        signCodes.clear();
        crashReports.clear();
        Items.clear();
        ChatStore.clear();
        Uploads.clear();
        RegisterActs.clear();
        OfficeData.clear();
        People.clear();
    }

    private static String readSeed() {
        try {
            String p = System.getProperty("stubserver.seed");
            Path file = Paths.get(p != null ? p : SEED_FILE);
            if (p != null || Files.exists(file)) return Files.readString(file, StandardCharsets.UTF_8);
            try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
                if (in == null) throw new IOException("seed.json not found (cwd or class path)");
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The user whose user name (or mobile) is name, or null. */
    static JSONObject userByName(String name) throws JSONException {
        for (JSONObject u : users.values()) {
            if (u.getString("username").equals(name) || u.optString("mobile").equals(name)) return u;
        }
        return null;
    }

    /** The user's membership entry ({id, role, position, departmentid, eid, joined}) for company cid, or null. */
    static JSONObject membership(JSONObject user, long cid) throws JSONException {
        JSONArray ms = user.optJSONArray("companies");
        for (int i = 0; ms != null && i < ms.length(); i++) {
            if (ms.getJSONObject(i).getLong("id") == cid) return ms.getJSONObject(i);
        }
        return null;
    }

    /** The id of the user's first company, or 0 when the user belongs to none. */
    static long firstCompany(JSONObject user) throws JSONException {
        JSONArray ms = user.optJSONArray("companies");
        return ms == null || ms.length() == 0 ? 0 : ms.getJSONObject(0).getLong("id");
    }

    /** The session of the request's ticket (query or body); throws Expired when there is none. */
    static Session session(StubServer.Request r) {
        Session s = r.get("ticket") == null ? null : sessions.get(r.get("ticket"));
        if (s == null || !users.containsKey(s.userId)) throw new Expired();
        return s;
    }

    /** The session of the request's ticket, or null. */
    static Session sessionOrNull(StubServer.Request r) {
        return r.get("ticket") == null ? null : sessions.get(r.get("ticket"));
    }

    /** The login info the app stores (key user_login_info) for this ticket's session. */
    static JSONObject loginInfo(String ticket, Session s) throws JSONException {
        JSONObject u = users.get(s.userId);
        JSONObject c = companies.get(s.companyId);
        JSONObject m = membership(u, s.companyId);
        JSONObject j = new JSONObject()
                .put("status", 1)
                .put("message", "登录成功")
                .put("userid", s.userId)
                .put("username", u.getString("username"))
                .put("nickname", u.optString("nickname"))
                .put("mobile", u.optString("mobile"))
                .put("companyId", c == null ? 0 : s.companyId)
                .put("role", m == null ? 0 : m.optInt("role"))
                .put("position", m == null ? "" : m.optString("position"))
                .put("ticket", ticket)
                .put("lastlogintime", s.loginTime);
        if (c != null) {
            j.put("companyServer", c.getString("server"))
                    .put("companyName", c.getString("name"))
                    .put("companyCode", c.getString("code"));
        } else {
            j.put("companyServer", VENDOR_SERVER).put("companyName", "");
        }
        if (u.has("verifyCompanyId")) j.put("verifyCompanyId", u.getLong("verifyCompanyId"));
        return j;
    }

    /** A fresh random salt: 16 lowercase hex digits. */
    static String newSignCode() {
        byte[] b = new byte[8];
        random.nextBytes(b);
        return hex(b);
    }

    /** Lowercase hex MD5 of the UTF-8 bytes of s. */
    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
