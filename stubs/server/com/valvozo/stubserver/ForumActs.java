/*
 * Stand-in for the company server of the app com.valvozo.company_18835, for the tests and the
 * start: the forum and the staff work logs. A forum is an item of "forumlist"; a work-log board is
 * an item of "dailyworkbloglist" ({id = the board, owner = its user, createtime}); a post (or a
 * work log) is an item of "postlist" whose pcatid is its board, a follow-up an item of
 * "postfollow" whose pcatid is its post. Posts and follow-ups keep their writer in "author" and
 * the users who like them in "likes"; the rows the app reads (writer's name, reply count, latest
 * reply, like count, liked by me) are computed from those. CompanyActs delegates the list hooks
 * and userlike here, Uploads the completed publishPost / followPost uploads and userinput
 * bbsfollow. The orders are the seed's default sorts: "postfollow" by id ascending (the post,
 * then its follow-ups as they came), "dailyworkbloglist" latest log first. Callers hold Store.class.
 */
package com.valvozo.stubserver;

import com.valvozo.stubserver.StubServer.Request;
import com.valvozo.stubserver.Store.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ForumActs {

    private ForumActs() {
    }

    /** forumlist rows: the forum with itemcount, how many posts it holds. */
    static List<JSONObject> forums(Request r) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : Items.list("forumlist")) {
            rows.add(new JSONObject(f.toString()).put("itemcount", children("postlist", f.getLong("id")).size()));
        }
        return rows;
    }

    /** postlist rows of board pcatid, as the request's user sees them. */
    static List<JSONObject> posts(Request r) throws JSONException {
        long me = ItemActs.user(r, "postlist");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : children("postlist", r.num("pcatid", 0))) {
            List<JSONObject> follows = children("postfollow", p.getLong("id"));
            JSONObject row = row(p).put("count", follows.size())
                    .put("likecount", likes(p).length())
                    .put("liked", likes(p, me) ? 1 : 0);
            row.put("username", name(p));
            if (!follows.isEmpty()) {
                JSONObject f = follows.get(follows.size() - 1);
                JSONObject last = new JSONObject().put("text", f.getString("shortcontent"))
                        .put("createtime", f.getLong("createtime")).put("username", name(f));
                if (f.has("imagelist")) last.put("imagelist", f.getJSONArray("imagelist"));
                row.put("follow", last);
            }
            rows.add(row);
        }
        return rows;
    }

    /** postfollow rows of post pcatid: the post itself, then its follow-ups; none for an unknown post. */
    static List<JSONObject> follows(Request r) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONObject post = find("postlist", r.num("pcatid", 0));
        if (post == null) return rows;
        List<JSONObject> follows = children("postfollow", post.getLong("id"));
        rows.add(row(post).put("count", follows.size()));
        for (JSONObject f : follows) rows.add(row(f).put("count", 0));
        return rows;
    }

    /**
     * dailyworkbloglist rows, one per work-log board of a colleague of the request's user: id = the
     * colleague, boardid, title = the colleague's name, shortcontent = the latest log's title,
     * lastupdatetime = that log's time (the board's when it has none).
     */
    static List<JSONObject> workblogs(Request r) throws JSONException {
        Session s = Store.session(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : Items.list("dailyworkbloglist")) {
            JSONObject u = Store.users.get(b.getLong("owner"));
            if (u == null || Store.membership(u, s.companyId) == null) continue;
            List<JSONObject> logs = children("postlist", b.getLong("id"));
            JSONObject last = logs.isEmpty() ? null : logs.get(logs.size() - 1);
            rows.add(new JSONObject().put("id", u.getLong("id")).put("boardid", b.getLong("id"))
                    .put("title", name(u))
                    .put("shortcontent", last == null ? "" : last.getString("title"))
                    .put("lastupdatetime", last == null ? b.getLong("createtime") : last.getLong("createtime")));
        }
        return rows;
    }

    /**
     * POST ticket, itemid (a post), itemtype=0: the user likes the post, or takes the like back
     * when given already. Reply: status, itemid, likecount, liked (1 when the user now likes it).
     */
    static JSONObject userlike(Request r) throws JSONException {
        Session s = Store.session(r);
        JSONObject p = find("postlist", r.num("itemid", 0));
        if (p == null) return LoginActs.fail("该内容不存在或已删除");
        JSONArray likes = likes(p);
        boolean liked = likes(p, s.userId);
        if (liked) {
            for (int i = likes.length() - 1; i >= 0; i--) {
                if (likes.getLong(i) == s.userId) likes.remove(i);
            }
        } else {
            likes.put(s.userId);
        }
        return new JSONObject().put("status", 1).put("itemid", p.getLong("id"))
                .put("likecount", likes.length()).put("liked", liked ? 0 : 1);
    }

    /** POST func=bbsfollow, ticket, itemid (a post), text: a follow-up. Reply: status, itemid (the follow-up), postid. */
    static JSONObject bbsfollow(Request r) throws JSONException {
        Session s = Store.session(r);
        JSONObject p = find("postlist", r.num("itemid", 0));
        if (p == null) return LoginActs.fail("该帖子不存在或已删除");
        if (r.str("text").trim().isEmpty()) return LoginActs.fail("请输入回帖内容");
        JSONObject f = add("postfollow", p.getLong("id"), s.userId, "", r.str("text"), null);
        return new JSONObject().put("status", 1).put("itemid", f.getLong("id")).put("postid", p.getLong("id"));
    }

    /**
     * Whether an upload of p's function may open its post: a publishPost needs a forum or the
     * user's own work-log board as itemid, a followPost an existing post; other uploads are not ours.
     */
    static boolean accepts(Uploads.Post p) throws JSONException {
        if (p.function.equals("followPost")) return find("postlist", p.itemId) != null;
        if (!p.function.equals("publishPost")) return true;
        if (find("forumlist", p.itemId) != null) return true;
        JSONObject board = find("dailyworkbloglist", p.itemId);
        return board != null && board.getLong("owner") == p.session.userId;
    }

    /** The completed upload of a publishPost (a post of board itemid) or followPost (a follow-up of post itemid). */
    static void posted(Uploads.Post p, String url) throws JSONException {
        boolean follow = p.function.equals("followPost");
        add(follow ? "postfollow" : "postlist", p.itemId, p.session.userId, follow ? "" : p.title, p.text, Uploads.images(p, url));
    }

    private static JSONObject add(String func, long pcatid, long author, String title, String text, JSONArray images) throws JSONException {
        JSONObject it = new JSONObject().put("pcatid", pcatid).put("author", author)
                .put("createtime", System.currentTimeMillis()).put("title", title).put("shortcontent", text);
        if (images != null) it.put("imagelist", images);
        return Items.add(func, it);
    }

    /** The keys a post or follow-up row shows of the stored item, with its writer. */
    private static JSONObject row(JSONObject it) throws JSONException {
        JSONObject u = Store.users.get(it.getLong("author"));
        JSONObject row = new JSONObject().put("id", it.getLong("id")).put("pcatid", it.getLong("pcatid"))
                .put("title", it.getString("title")).put("shortcontent", it.getString("shortcontent"))
                .put("createtime", it.getLong("createtime")).put("userface", "")
                .put("username", u == null ? "" : u.getString("username"))
                .put("nickname", u == null ? "" : u.optString("nickname"));
        if (it.has("imagelist")) row.put("imagelist", it.getJSONArray("imagelist"));
        return row;
    }

    /** The shown name of a user (nickname, else user name), or of the writer of a stored item. */
    private static String name(JSONObject userOrItem) throws JSONException {
        JSONObject u = userOrItem.has("author") ? Store.users.get(userOrItem.getLong("author")) : userOrItem;
        if (u == null) return "";
        return u.optString("nickname").isEmpty() ? u.getString("username") : u.getString("nickname");
    }

    /** The users who like a post (kept in the post; none yet = a new empty list). */
    private static JSONArray likes(JSONObject it) throws JSONException {
        if (!it.has("likes")) it.put("likes", new JSONArray());
        return it.getJSONArray("likes");
    }

    private static boolean likes(JSONObject it, long userId) throws JSONException {
        JSONArray likes = likes(it);
        for (int i = 0; i < likes.length(); i++) {
            if (likes.getLong(i) == userId) return true;
        }
        return false;
    }

    private static JSONObject find(String func, long id) {
        return Items.find(func, id, 0);
    }

    /** The items of func under pcatid, oldest first. */
    private static List<JSONObject> children(String func, long pcatid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject it : Items.list(func)) {
            if (it.optLong("pcatid") == pcatid) out.add(it);
        }
        return out;
    }
}
