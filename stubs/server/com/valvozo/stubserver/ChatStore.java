/*
 * Stand-in for the chat server of the app com.valvozo.company_18835, for the tests and the start:
 * the chat part of the in-memory data. Boards (a company-wide board, groups, one-to-one
 * conversations) and their messages come from seed.json ("chatboards", "chatmessages") and grow as
 * the app posts; for each user and board it remembers the last message the user has seen, which
 * the unread counts are reckoned from. Callers hold the Store.class lock, as for Store.
 */
package com.valvozo.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ChatStore {

    static final String COMPANY = "COMPANY_DEPARTMENT_CHAT";
    static final String GROUP = "USER_GROUP_CONVERSATION";
    static final String ONE_TO_ONE = "USER_CONVERSATION";

    /** Boards by id: {id, companyId, type, name, ownerId, members [user ids; not for COMPANY], created}. */
    static final Map<Long, JSONObject> boards = new LinkedHashMap<>();
    /** Messages, oldest first, as the app reads a chat item, plus "boardid". */
    static final List<JSONObject> messages = new ArrayList<>();
    /** "user:board" -> id of the newest message of the board the user has seen. */
    static final Map<String, Long> seen = new HashMap<>();

    private ChatStore() {
    }

    static void load(JSONObject seed) throws JSONException {
        JSONArray bs = seed.optJSONArray("chatboards");
        for (int i = 0; bs != null && i < bs.length(); i++) boards.put(bs.getJSONObject(i).getLong("id"), bs.getJSONObject(i));
        JSONArray ms = seed.optJSONArray("chatmessages");
        for (int i = 0; ms != null && i < ms.length(); i++) {
            JSONObject m = ms.getJSONObject(i);
            JSONObject u = Store.users.get(m.getLong("userid"));
            messages.add(m.put("username", u.getString("username")).put("nickname", u.optString("nickname")));
            see(m.getLong("userid"), m.getLong("boardid"), m.getLong("id"));
        }
    }

    static void clear() {
        boards.clear();
        messages.clear();
        seen.clear();
    }

    /** The members of a board: every employee of its company for the company-wide board. */
    static List<Long> members(JSONObject board) throws JSONException {
        List<Long> out = new ArrayList<>();
        if (COMPANY.equals(board.getString("type"))) {
            for (JSONObject u : Store.users.values()) {
                if (Store.membership(u, board.getLong("companyId")) != null) out.add(u.getLong("id"));
            }
            return out;
        }
        JSONArray ms = board.getJSONArray("members");
        for (int i = 0; i < ms.length(); i++) out.add(ms.getLong(i));
        return out;
    }

    static boolean isMember(JSONObject board, long userId) throws JSONException {
        return members(board).contains(userId);
    }

    /** The one-to-one board of two users in a company, made when they have none yet. */
    static JSONObject conversation(long companyId, long user1, long user2) throws JSONException {
        for (JSONObject b : boards.values()) {
            if (ONE_TO_ONE.equals(b.getString("type")) && b.getLong("companyId") == companyId) {
                List<Long> ms = members(b);
                if (ms.contains(user1) && ms.contains(user2)) return b;
            }
        }
        return newBoard(companyId, ONE_TO_ONE, "", user1, new JSONArray().put(user1).put(user2));
    }

    static JSONObject newBoard(long companyId, String type, String name, long ownerId, JSONArray members) throws JSONException {
        long id = 1;
        for (long k : boards.keySet()) id = Math.max(id, k + 1);
        JSONObject b = new JSONObject().put("id", id).put("companyId", companyId).put("type", type).put("name", name)
                .put("ownerId", ownerId).put("members", members).put("created", System.currentTimeMillis());
        boards.put(id, b);
        return b;
    }

    /** The board's name as a user sees it: the other side's nickname for a one-to-one board. */
    static String title(JSONObject board, long userId) throws JSONException {
        if (!ONE_TO_ONE.equals(board.getString("type"))) return board.getString("name");
        JSONObject other = Store.users.get(otherSide(board, userId));
        return other == null ? "" : other.optString("nickname");
    }

    static long otherSide(JSONObject board, long userId) throws JSONException {
        for (long m : members(board)) {
            if (m != userId) return m;
        }
        return userId;
    }

    /** The board's messages, oldest first. */
    static List<JSONObject> messagesOf(long boardId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : messages) {
            if (m.getLong("boardid") == boardId) out.add(m);
        }
        return out;
    }

    /** A new message of a user on a board; the poster has seen it. */
    static JSONObject post(long boardId, JSONObject user, String text, long when) throws JSONException {
        long id = messages.isEmpty() ? 1 : messages.get(messages.size() - 1).getLong("id") + 1;
        JSONObject m = new JSONObject().put("id", id).put("boardid", boardId).put("userid", user.getLong("id"))
                .put("username", user.getString("username")).put("nickname", user.optString("nickname"))
                .put("title", text).put("createtime", when);
        messages.add(m);
        see(user.getLong("id"), boardId, id);
        return m;
    }

    static void see(long userId, long boardId, long messageId) {
        String k = userId + ":" + boardId;
        Long old = seen.get(k);
        if (old == null || old < messageId) seen.put(k, messageId);
    }

    /** Messages of others on the board the user has not seen yet. */
    static int unread(long userId, long boardId) throws JSONException {
        Long last = seen.get(userId + ":" + boardId);
        int n = 0;
        for (JSONObject m : messagesOf(boardId)) {
            if (m.getLong("userid") != userId && (last == null || m.getLong("id") > last)) n++;
        }
        return n;
    }

    /** What a message shows in a list of conversations: the text, or what kind of message it is. */
    static String preview(JSONObject m) throws JSONException {
        if (m.has("imagelist")) return "[图片信息]";
        if (m.has("voicefile")) return "[语音信息]";
        return m.getString("title");
    }
}
