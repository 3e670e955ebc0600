/*
 * Stand-in for the registration part of the company and login servers of the app
 * com.valvozo.company_18835, for the tests and the start: SMS codes, new users and companies,
 * joining a company by its verify code, changing a user's mobile, name appeals. CompanyActs and
 * LoginActs hand these acts here, one line each.
 *
 * An SMS is not sent: the text is appended to <dir>/<mobile>.txt (-Dstubserver.sms=DIR, else
 * target/sms under the working directory) and printed, where a test or a person reads it as a
 * user reads an SMS. Companies made here, and users in no company, are served by the vendor's
 * shared server (Store.VENDOR_SERVER).
 */
package com.valvozo.stubserver;

import com.valvozo.stubserver.StubServer.Request;
import com.valvozo.stubserver.Store.Session;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RegisterActs {

    /** The SMS code last sent to each mobile, until used. */
    static final Map<String, String> smsCodes = new HashMap<>();
    /** The mobile each ticket proved with an SMS code (item_code), until a user is made with it. */
    static final Map<String, String> provenMobiles = new HashMap<>();
    static final List<JSONObject> appeals = new ArrayList<>();

    private static final SecureRandom random = new SecureRandom();

    private RegisterActs() {
    }

    static void clear() {
        smsCodes.clear();
        provenMobiles.clear();
        appeals.clear();
    }

    /** GET phone, userName, ticket: sends a code to a mobile nobody has registered. Reply: status, message. */
    static JSONObject item_message(Request r) throws JSONException {
        String phone = r.str("phone").trim();
        if (!phone.matches("1\\d{10}")) return LoginActs.fail("手机号码格式不正确");
        if (Store.userByName(phone) != null) return LoginActs.fail("该手机号码已注册，请直接登录");
        sendCode(phone);
        return new JSONObject().put("status", 1).put("message", "验证码已发送");
    }

    /** GET phone, code, ticket: checks the code sent to phone and ties the mobile to the ticket. Reply: status, message. */
    static JSONObject item_code(Request r) throws JSONException {
        String phone = r.str("phone").trim();
        if (smsCodes.get(phone) == null || !smsCodes.get(phone).equals(r.str("code").trim())) return LoginActs.fail("验证码错误");
        smsCodes.remove(phone);
        provenMobiles.put(r.str("ticket"), phone);
        return new JSONObject().put("status", 1).put("message", "验证成功");
    }

    /**
     * GET phone, userName, password (plain), ticket: makes the user (user name = the mobile the
     * ticket proved, nickname = userName), in no company yet, and logs the ticket in. Reply: the
     * login info, or status 0 and message.
     */
    static JSONObject item_user(Request r) throws JSONException {
        String phone = r.str("phone").trim();
        if (!phone.equals(provenMobiles.get(r.str("ticket")))) return LoginActs.fail("请先验证手机号码");
        if (Store.userByName(phone) != null) return LoginActs.fail("该手机号码已注册，请直接登录");
        if (r.str("password").length() < 6) return LoginActs.fail("密码至少需要6位");
        long id = nextId(Store.users);
        Store.users.put(id, new JSONObject()
                .put("id", id)
                .put("username", phone)
                .put("password", r.str("password"))
                .put("nickname", r.str("userName").trim())
                .put("mobile", phone)
                .put("sex", "").put("email", "").put("tele", "").put("birthday", "").put("slogan", "")
                .put("companies", new JSONArray()));
        provenMobiles.remove(r.str("ticket"));
        Session s = new Session(id, 0);
        Store.sessions.put(r.get("ticket"), s);
        return Store.loginInfo(r.get("ticket"), s);
    }

    /** GET companyName, ticket: whether nobody has registered that company name. Reply: status, message. */
    static JSONObject item_check(Request r) throws JSONException {
        String name = r.str("companyName").trim();
        if (name.isEmpty()) return LoginActs.fail("企业名称不能为空");
        if (companyNamed(name) != null) return LoginActs.fail("该企业名称已被注册");
        return new JSONObject().put("status", 1).put("message", "该名称可以注册");
    }

    /**
     * GET companyName, companyVerify, longitude, latitude, address (WGS-84), ticket: registers the
     * company with the ticket's user as its creator and admin, and logs the ticket into it.
     * Reply: the login info; status 0 when not logged in; status 2 when the name is taken.
     */
    static JSONObject item_add(Request r) throws JSONException {
        Session s = Store.sessionOrNull(r);
        if (s == null || !Store.users.containsKey(s.userId)) return LoginActs.fail("请先登录");
        String name = r.str("companyName").trim();
        if (name.isEmpty() || companyNamed(name) != null) {
            return new JSONObject().put("status", 2).put("message", "该企业名称已被注册");
        }
        long id = nextId(Store.companies);
        Store.companies.put(id, new JSONObject()
                .put("id", id)
                .put("code", String.valueOf(id))
                .put("name", name)
                .put("server", Store.VENDOR_SERVER)
                .put("address", r.str("address"))
                .put("latitude", r.str("latitude"))
                .put("longitude", r.str("longitude"))
                .put("verify", r.str("companyVerify").trim())
                .put("creator", s.userId));
        join(Store.users.get(s.userId), id, 1, "创建人");
        s.companyId = id;
        return Store.loginInfo(r.get("ticket"), s);
    }

    /**
     * GET companyName, username, phone, fax (QQ), reason, ticket: keeps an appeal against the registration
     * of a taken company name. Reply: status, isCheck (0: waits for review), message.
     */
    static JSONObject item_edit(Request r) throws JSONException {
        JSONObject c = companyNamed(r.str("companyName").trim());
        if (c == null) return LoginActs.fail("该企业名称尚未注册，无需申诉");
        if (r.str("username").trim().isEmpty()) return LoginActs.fail("请填写姓名");
        if (r.str("reason").trim().isEmpty()) return LoginActs.fail("请填写申诉原因");
        appeals.add(new JSONObject()
                .put("companyId", c.getLong("id"))
                .put("username", r.str("username").trim())
                .put("phone", r.str("phone").trim())
                .put("qq", r.str("fax").trim())
                .put("reason", r.str("reason").trim())
                .put("time", System.currentTimeMillis()));
        return new JSONObject().put("status", 1).put("isCheck", 0).put("message", "申诉已提交，我们会尽快与您联系");
    }

    /**
     * userlogincompany for a company the ticket's user is not in: a company without a verify code
     * takes the user at once (logs the ticket into it); one with a code is noted as the user's
     * verifyCompanyId and the session stays where it is, for userVerifyCompany. Reply: the login info.
     */
    static JSONObject joinOrAsk(Request r, Session s, long cid) throws JSONException {
        JSONObject u = Store.users.get(s.userId);
        if (Store.companies.get(cid).optString("verify").isEmpty()) {
            join(u, cid, 0, "");
            s.companyId = cid;
            return Store.loginInfo(r.get("ticket"), s);
        }
        u.put("verifyCompanyId", cid);
        return Store.loginInfo(r.get("ticket"), s).put("message", "加入该组织需要企业验证码");
    }

    /** GET verifyCode, companyId, ticket: joins the company whose verify code is given, logs the ticket into it. */
    static JSONObject userVerifyCompany(Request r) throws JSONException {
        Session s = Store.session(r);
        long cid = r.num("companyId", 0);
        JSONObject c = Store.companies.get(cid);
        if (c == null) return LoginActs.fail("该组织不存在");
        JSONObject u = Store.users.get(s.userId);
        if (Store.membership(u, cid) == null) {
            if (!c.optString("verify").equals(r.str("verifyCode").trim())) return LoginActs.fail("企业验证码错误");
            join(u, cid, 0, "");
        }
        u.remove("verifyCompanyId");
        s.companyId = cid;
        return Store.loginInfo(r.get("ticket"), s);
    }

    /** GET mobile, ticket (logged in): sends a code to a mobile no other user has. Reply: status, message. */
    static JSONObject verifymobilesms(Request r) throws JSONException {
        Session s = Store.session(r);
        String mobile = r.str("mobile").trim();
        if (!mobile.matches("1\\d{10}")) return LoginActs.fail("手机号码格式不正确");
        JSONObject other = Store.userByName(mobile);
        if (other != null && other.getLong("id") != s.userId) return LoginActs.fail("该手机号码已被使用");
        sendCode(mobile);
        return new JSONObject().put("status", 1).put("message", "验证码已发送");
    }

    /**
     * POST password = md5(md5(current password) + signCode of bindsigncode), mobile, code; ticket in
     * the query: changes the user's mobile. Reply: status, mobile, message.
     */
    static JSONObject bindnewmobile(Request r) throws JSONException {
        Session s = Store.session(r);
        JSONObject u = Store.users.get(s.userId);
        String signCode = Store.signCodes.remove(r.get("ticket"));
        if (signCode == null) return LoginActs.fail("验证码已失效，请重试");
        if (!Store.md5(Store.md5(u.getString("password")) + signCode).equalsIgnoreCase(r.str("password"))) return LoginActs.fail("密码错误");
        String mobile = r.str("mobile").trim();
        if (smsCodes.get(mobile) == null || !smsCodes.get(mobile).equals(r.str("code").trim())) return LoginActs.fail("短信验证码错误");
        JSONObject other = Store.userByName(mobile);
        if (other != null && other.getLong("id") != s.userId) return LoginActs.fail("该手机号码已被使用");
        smsCodes.remove(mobile);
        u.put("mobile", mobile);
        return new JSONObject().put("status", 1).put("mobile", mobile).put("message", "手机号码已修改");
    }

    private static void join(JSONObject user, long cid, int role, String position) throws JSONException {
        user.getJSONArray("companies").put(new JSONObject().put("id", cid).put("role", role).put("position", position).put("department", ""));
    }

    private static JSONObject companyNamed(String name) throws JSONException {
        for (JSONObject c : Store.companies.values()) {
            if (c.getString("name").equals(name)) return c;
        }
        return null;
    }

    private static long nextId(Map<Long, JSONObject> m) {
        long max = 0;
        for (long id : m.keySet()) max = Math.max(max, id);
        return max + 1;
    }

    /** Keeps a fresh 6-digit code for the mobile and "sends" it (see the top of this file). */
    private static void sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        String text = "【企业办公】您的验证码是" + code + "，请勿告诉他人。";
        System.out.println("stub server: SMS to " + mobile + ": " + text);
        try {
            Path dir = Paths.get(System.getProperty("stubserver.sms", "target/sms"));
            Files.createDirectories(dir);
            Files.writeString(dir.resolve(mobile + ".txt"), text + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
