/*
 * Stand-in for the chat acts of the company server of the app com.valvozo.company_18835, for the
 * tests and the start. Public: the acts of /phoneclient/company-chat-api.jsp (chatto), one public
 * static method per act as StubServer calls them. Package-private: the chat lists (item_list func
 * mychatlist and chatlist, ahead of the generic lists of ItemActs), newmessage and the message a
 * chat upload makes, which CompanyActs and Uploads call. All computed from ChatStore.
 */
package com.valvozo.stubserver;

import com.valvozo.stubserver.StubServer.Request;
import com.valvozo.stubserver.Store.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatActs {

    /** Messages a chat list page holds. */
    static final int PAGE = 20;

    private ChatActs() {
    }

    /**
     * GET cid, ticket and one of: userid or emp (a colleague, or their employee id: the "eid" of
     * their membership; finds or makes the one-to-one board with
     * them; reply status, userid1, userid2, title, boardinfo); getinfo=1 and boardid (reply status,
     * title, boardinfo {boardid, boardType, boardName, ownerId} and userlist [{userid, nickname, username}]);
     * subaction=creategroup and boardid (0 = new group), POST groupName and forUsers ("3.7."): makes
     * the group with the user as owner, or renames it and sets its members (owner only).
     */
    public static JSONObject chatto(Request r) throws JSONException {
        Session s = Store.session(r);
        if ("1".equals(r.str("getinfo"))) {
            JSONObject b = ChatStore.boards.get(r.num("boardid", 0));
            if (b == null || !ChatStore.isMember(b, s.userId)) return LoginActs.fail("该对话不存在");
            JSONArray users = new JSONArray();
            for (long m : ChatStore.members(b)) {
                users.put(new JSONObject().put("userid", m).put("nickname", Store.users.get(m).optString("nickname"))
                        .put("username", Store.users.get(m).optString("username")));
            }
            return describe(b, s.userId).put("userlist", users);
        }
        if ("creategroup".equals(r.str("subaction"))) return createGroup(r, s);
        long other = r.get("emp") != null ? OlderActs.employee(s.companyId, r.num("emp", 0)) : r.num("userid", 0);
        JSONObject u = Store.users.get(other);
        if (u == null || other == s.userId || Store.membership(u, s.companyId) == null) return LoginActs.fail("无法与该用户对话");
        JSONObject b = ChatStore.conversation(s.companyId, s.userId, other);
        return describe(b, s.userId).put("userid1", s.userId).put("userid2", other);
    }

    private static JSONObject createGroup(Request r, Session s) throws JSONException {
        String name = r.str("groupName").trim();
        if (name.isEmpty()) return LoginActs.fail("群组名称不能为空");
        JSONArray members = new JSONArray().put(s.userId);
        for (String id : r.str("forUsers").split("\\.")) {
            long m;
            try {
                m = Long.parseLong(id.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            JSONObject u = Store.users.get(m);
            if (u == null || Store.membership(u, s.companyId) == null) return LoginActs.fail("成员不是本组织的同事");
            if (m != s.userId) members.put(m);
        }
        long boardId = r.num("boardid", 0);
        JSONObject b;
        if (boardId == 0) {
            b = ChatStore.newBoard(s.companyId, ChatStore.GROUP, name, s.userId, members);
        } else {
            b = ChatStore.boards.get(boardId);
            if (b == null || !ChatStore.GROUP.equals(b.getString("type")) || b.getLong("ownerId") != s.userId) {
                return LoginActs.fail("只有群主可以修改群组");
            }
            b.put("name", name).put("members", members);
        }
        return describe(b, s.userId);
    }

    private static JSONObject describe(JSONObject b, long userId) throws JSONException {
        String title = ChatStore.title(b, userId);
        return new JSONObject().put("status", 1).put("title", title).put("boardinfo", new JSONObject()
                .put("boardid", b.getLong("id"))
                .put("boardType", b.getString("type"))
                .put("boardName", title)
                .put("ownerId", b.getLong("ownerId")));
    }

    /** item_list of the chat's own lists (func mychatlist, chatlist); null for any other func. */
    static JSONObject item_list(Request r) throws JSONException {
        switch (r.str("func")) {
            case "mychatlist":
                return mychatlist(r);
            case "chatlist":
                return chatlist(r);
            default:
                return null;
        }
    }

    /**
     * item_list func=mychatlist, ticket, pcatid (0 = every conversation of the user in the
     * session's company, 2 = the groups only): the whole list, newest first, with refresh=1.
     * Items: id, title, boardtype, otherSideId, badge (unseen messages of others), lastUpdateTime,
     * lastPostContent, lastPostUserName, lastPostId.
     */
    static JSONObject mychatlist(Request r) throws JSONException {
        Session s = Store.session(r);
        long pcatid = r.num("pcatid", 0);
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject b : ChatStore.boards.values()) {
            if (b.getLong("companyId") != s.companyId || !ChatStore.isMember(b, s.userId)) continue;
            if (pcatid == 2 && !ChatStore.GROUP.equals(b.getString("type"))) continue;
            List<JSONObject> ms = ChatStore.messagesOf(b.getLong("id"));
            JSONObject last = ms.isEmpty() ? null : ms.get(ms.size() - 1);
            JSONObject item = new JSONObject()
                    .put("id", b.getLong("id"))
                    .put("title", ChatStore.title(b, s.userId))
                    .put("boardtype", b.getString("type"))
                    .put("badge", ChatStore.unread(s.userId, b.getLong("id")))
                    .put("lastUpdateTime", last == null ? b.getLong("created") : last.getLong("createtime"))
                    .put("lastPostContent", last == null ? "" : ChatStore.preview(last))
                    .put("lastPostUserName", last == null ? "" : last.getString("nickname"))
                    .put("lastPostId", last == null ? 0 : last.getLong("userid"));
            if (ChatStore.ONE_TO_ONE.equals(b.getString("type"))) item.put("otherSideId", ChatStore.otherSide(b, s.userId));
            items.add(item);
        }
        items.sort((a, b) -> Long.compare(b.optLong("lastUpdateTime"), a.optLong("lastUpdateTime")));
        return new JSONObject().put("status", 1).put("func", "mychatlist").put("pcatid", pcatid)
                .put("refresh", 1).put("ended", "1").put("itemlist", new JSONArray(items));
    }

    /**
     * item_list func=chatlist, ticket, pcatid = the board (the user must be a member). With maxid
     * (the message service, told of new messages): the messages of others after maxid; the user's
     * own are on the device already. Else (the chat screen): refresh=1 gives the newest page and
     * refresh=1 back; minid without refresh the page before it, minid echoed; the user has then
     * seen the board.
     */
    static JSONObject chatlist(Request r) throws JSONException {
        Session s = Store.session(r);
        long boardId = r.num("pcatid", 0);
        JSONObject b = ChatStore.boards.get(boardId);
        if (b == null || !ChatStore.isMember(b, s.userId)) return LoginActs.fail("您不是该对话的成员");
        List<JSONObject> ms = ChatStore.messagesOf(boardId);
        JSONObject out = new JSONObject().put("status", 1).put("func", "chatlist").put("pcatid", boardId);
        List<JSONObject> page = new ArrayList<>();
        if (r.get("maxid") != null) {
            long maxid = r.num("maxid", 0);
            for (JSONObject m : ms) {
                if (m.getLong("id") > maxid && m.getLong("userid") != s.userId) page.add(m);
            }
            return out.put("itemlist", new JSONArray(page));
        }
        int end = ms.size();
        if ("1".equals(r.str("refresh"))) {
            out.put("refresh", 1);
        } else if (r.get("minid") != null) {
            long minid = r.num("minid", 0);
            out.put("minid", minid);
            end = 0;
            while (end < ms.size() && ms.get(end).getLong("id") < minid) end++;
        }
        int start = Math.max(0, end - PAGE);
        page.addAll(ms.subList(start, end));
        if (!ms.isEmpty()) ChatStore.see(s.userId, boardId, ms.get(ms.size() - 1).getLong("id"));
        return out.put("ended", start == 0 ? "1" : "0").put("itemlist", new JSONArray(page));
    }

    /**
     * GET act=newmessage, cid, last-message-id (no ticket, so only what every employee may see):
     * the messages of the company-wide board of company cid after that id. Reply: status,
     * new_message_count and, when there are any, messageid (the newest) and title ("nickname：text").
     */
    static JSONObject newmessage(Request r) throws JSONException {
        long cid = r.num("cid", 0);
        long last = r.num("last-message-id", 0);
        JSONObject newest = null;
        int count = 0;
        for (JSONObject m : ChatStore.messages) {
            JSONObject b = ChatStore.boards.get(m.getLong("boardid"));
            if (b.getLong("companyId") == cid && ChatStore.COMPANY.equals(b.getString("type")) && m.getLong("id") > last) {
                count++;
                newest = m;
            }
        }
        JSONObject out = new JSONObject().put("status", 1).put("new_message_count", count);
        if (newest != null) {
            out.put("messageid", newest.getLong("id")).put("title", newest.getString("nickname") + "：" + ChatStore.preview(newest));
        }
        return out;
    }

    /** The message a completed chat upload makes, pushed to the board's members; url + file id = an attachment. */
    static JSONObject posted(Uploads.Post p, String url) throws JSONException {
        JSONObject m = ChatStore.post(p.itemId, Store.users.get(p.session.userId), p.title, System.currentTimeMillis());
        JSONArray images = Uploads.images(p, url);
        if (images != null) m.put("imagelist", images);
        for (Uploads.File f : p.files) {
            if ("VOICE".equals(f.tag)) m.put("voicefile", url + f.id).put("voicetime", f.content);
        }
        ChatServer.push(p.itemId, ChatStore.members(ChatStore.boards.get(p.itemId)));
        return m;
    }
}
