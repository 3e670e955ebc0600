/*
 * Stand-in for the upload part of the company server of the app com.valvozo.company_18835
 * (act=userinput, func bbspost / bbsattach / enablepost: the protocol of the app's
 * ChatItemDataUploader), for the tests and the start. bbspost opens a post and answers its postid;
 * bbsattach adds the next chunk (Base64) of an attachment and answers how much of it has arrived;
 * enablepost completes the post. A chat post (chat=1, itemid = the board) then becomes a message of
 * the board, its members are pushed, and the reply carries it as postinfo; a forum post or
 * follow-up (publishPost / followPost) becomes one (ForumActs), as does func bbsfollow (a reply
 * without the upload steps); a post of the publish screen (publishnews / publishmessage) becomes
 * news, a notice or a draft (AdminActs); a face (updateUserFace) becomes its user's face (People).
 * Attachments are served at /downloadFile.jsp?fid=<id> on the host the app posted to. Callers hold Store.class.
 */
package com.valvozo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.valvozo.stubserver.StubServer.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Uploads {

    /** A post being uploaded. */
    static final class Post {
        long id;
        Store.Session session;
        long itemId;
        boolean chat;
        String title;
        String text;
        String function;
        final List<File> files = new ArrayList<>();
    }

    /** An attachment: tag IMAGE or VOICE, content = the voice's length in ms. */
    static final class File {
        long id;
        String tag;
        String content;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    static final Map<Long, Post> posts = new HashMap<>();
    static final Map<Long, File> files = new HashMap<>();

    private Uploads() {
    }

    static void clear() {
        posts.clear();
        files.clear();
    }

    /** POST func, ticket and the fields of the step (see the class comment). */
    static JSONObject userinput(Request r) throws JSONException {
        switch (r.str("func")) {
            case "bbspost":
                return bbspost(r);
            case "bbsattach":
                return bbsattach(r);
            case "enablepost":
                return enablepost(r);
            case "bbsfollow":
                return ForumActs.bbsfollow(r);
            default:
                return LoginActs.fail("未知的提交类型：" + r.str("func"));
        }
    }

    private static JSONObject bbspost(Request r) throws JSONException {
        Post p = new Post();
        p.session = Store.session(r);
        p.itemId = r.num("itemid", 0);
        p.function = r.str("valvozoUploadFunction");
        // the uploader sends chat=1 for every post: one made for a function (publishnews, ...) is no chat message
        p.chat = "1".equals(r.str("chat")) && p.function.isEmpty();
        p.title = r.str("title");
        p.text = r.str("text");
        if (p.chat) {
            JSONObject board = ChatStore.boards.get(p.itemId);
            if (board == null || !ChatStore.isMember(board, p.session.userId)) return LoginActs.fail("您不是该对话的成员");
        }
        if (!ForumActs.accepts(p)) return LoginActs.fail("该板块不存在或不能在此发帖");
        p.id = posts.size() + 1;
        posts.put(p.id, p);
        return new JSONObject().put("status", 1).put("postid", p.id);
    }

    /** A chunk of an attachment; fileid 0 starts a new one. Reply: postid, fileid, uploaded (bytes so far). */
    private static JSONObject bbsattach(Request r) throws JSONException {
        Post p = post(r);
        if (p == null) return LoginActs.fail("上传的内容不存在");
        File f = files.get(r.num("fileid", 0));
        if (f == null) {
            f = new File();
            f.id = files.size() + 1;
            f.tag = r.str("tag");
            f.content = r.str("content");
            files.put(f.id, f);
            p.files.add(f);
        }
        byte[] chunk = Base64.getMimeDecoder().decode(r.str("filedata"));
        f.data.write(chunk, 0, chunk.length);
        return new JSONObject().put("status", 1).put("postid", p.id).put("fileid", f.id).put("uploaded", f.data.size());
    }

    /** Completes the post. The reply names "enablepost", which is how the app knows this step's answer. */
    private static JSONObject enablepost(Request r) throws JSONException {
        Post p = post(r);
        if (p == null) return LoginActs.fail("上传的内容不存在");
        JSONObject out = new JSONObject().put("status", 1).put("func", "enablepost").put("postid", p.id);
        if (p.chat) out.put("postinfo", ChatActs.posted(p, "http://" + r.host + "/downloadFile.jsp?fid="));
        if (p.function.equals("publishPost") || p.function.equals("followPost")) ForumActs.posted(p, "http://" + r.host + "/downloadFile.jsp?fid=");
        if (p.function.equals("publishnews") || p.function.equals("publishmessage"))
            out.put("message", AdminActs.publish(p, r.num("status", 0), "http://" + r.host + "/downloadFile.jsp?fid="));
        if ("updateUserFace".equals(p.function)) out.put("faceurl", People.setFace(p));
        posts.remove(p.id);
        return out;
    }

    private static Post post(Request r) {
        Post p = posts.get(r.num("postid", 0));
        return p != null && p.session == Store.session(r) ? p : null;
    }

    /** The images of a post as a chat item lists them, or null without any. */
    static JSONArray images(Post p, String url) throws JSONException {
        JSONArray out = new JSONArray();
        for (File f : p.files) {
            if ("IMAGE".equals(f.tag)) out.put(new JSONObject().put("image", url + f.id));
        }
        return out.length() == 0 ? null : out;
    }

    /** GET fid: the bytes of an attachment. */
    static void download(HttpExchange ex) throws IOException {
        try {
            Request r = new Request(ex);
            byte[] b;
            synchronized (Store.class) {
                File f = files.get(r.num("fid", 0));
                b = f == null ? null : f.data.toByteArray();
            }
            if (b == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        } finally {
            ex.close();
        }
    }
}
