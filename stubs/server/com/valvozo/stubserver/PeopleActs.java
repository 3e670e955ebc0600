/*
 * Stand-in for the company server of the app com.valvozo.company_18835, for the tests and the
 * start: the acts about people (profiles, colleagues, departments, report relations, faces).
 * CompanyActs hands these acts on here, one line each.
 */
package com.valvozo.stubserver;

import com.valvozo.stubserver.StubServer.Request;
import com.valvozo.stubserver.Store.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PeopleActs {

    private PeopleActs() {
    }

    /** The session user's membership of the session's company, when its role is above 0; else null. */
    private static JSONObject admin(Session s) throws JSONException {
        JSONObject m = Store.membership(Store.users.get(s.userId), s.companyId);
        return m != null && m.optInt("role") > 0 ? m : null;
    }

    /**
     * The rows of item_list func=companycontactlist (ItemActs sorts them by the seed's "sorts": 1
     * the name, 2 the day joined): the colleagues, each {id (employee id), userid, username,
     * nickname, sex (1 男, 2 女, 0 other), department, departmentid, title (position), role,
     * mobile, email, tele, weixin, joined}.
     */
    static List<JSONObject> contactRows(Request r) throws JSONException {
        Session s = Store.session(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject[] p : People.members(s.companyId)) {
            JSONObject u = p[0];
            JSONObject m = p[1];
            String sex = u.optString("sex");
            rows.add(new JSONObject()
                    .put("id", People.employeeId(m))
                    .put("userid", u.getLong("id"))
                    .put("username", u.getString("username"))
                    .put("nickname", u.optString("nickname"))
                    .put("sex", "男".equals(sex) ? 1 : "女".equals(sex) ? 2 : 0)
                    .put("department", People.departmentName(s.companyId, m))
                    .put("departmentid", m.optLong("departmentid"))
                    .put("title", m.optString("position"))
                    .put("role", m.optInt("role"))
                    .put("mobile", u.optString("mobile"))
                    .put("email", u.optString("email"))
                    .put("tele", u.optString("tele"))
                    .put("weixin", u.optString("weixin"))
                    .put("joined", m.optString("joined")));
        }
        return rows;
    }

    /**
     * The rows of item_list func=companydepartment (ItemActs sorts them by ranks): the company's
     * departments, each {id, name, ranks, number (members)}.
     */
    static List<JSONObject> departmentRows(Request r) throws JSONException {
        Session s = Store.session(r);
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = People.departments(s.companyId);
        for (int i = 0; i < all.length(); i++) {
            JSONObject d = all.getJSONObject(i);
            rows.add(new JSONObject().put("id", d.getLong("id")).put("name", d.getString("name"))
                    .put("ranks", d.optLong("ranks")).put("number", People.headcount(s.companyId, d.getLong("id"))));
        }
        return rows;
    }

    /**
     * POST func=companydepartment, ticket, itemid (0), name, ranks (an admin only): a new department.
     * item_edit: renames and reorders department itemid. Reply: status 1, itemid, message; status 0
     * and message for an empty or taken name.
     */
    static JSONObject saveDepartment(Request r) throws JSONException {
        Session s = Store.session(r);
        if (admin(s) == null) return LoginActs.fail("只有管理员可以管理部门");
        String name = r.str("name").trim();
        long id = r.num("itemid", 0);
        JSONObject d = People.department(s.companyId, id);
        if (name.isEmpty()) return LoginActs.fail("部门名称不能为空");
        if (id > 0 && d == null) return LoginActs.fail("该部门不存在");
        JSONArray ds = People.departments(s.companyId);
        for (int i = 0; i < ds.length(); i++) {
            if (ds.getJSONObject(i).getString("name").equals(name) && ds.getJSONObject(i).getLong("id") != id) return LoginActs.fail("部门名称已存在");
        }
        if (d == null) {
            for (JSONObject c : Store.companies.values()) {
                JSONArray all = People.departments(c.getLong("id"));
                for (int i = 0; i < all.length(); i++) id = Math.max(id, all.getJSONObject(i).getLong("id"));
            }
            d = new JSONObject().put("id", ++id);
            ds.put(d);
        }
        d.put("name", name).put("ranks", r.num("ranks", 0));
        return new JSONObject().put("status", 1).put("itemid", id).put("message", "成功");
    }

    /**
     * POST func=companydepartment, ticket, itemid (an admin only): deletes an empty department.
     * Reply: status 1, message, func, pcatid 0, itemid; status 0 and message while it has members.
     */
    static JSONObject deleteDepartment(Request r) throws JSONException {
        Session s = Store.session(r);
        if (admin(s) == null) return LoginActs.fail("只有管理员可以管理部门");
        long id = r.num("itemid", 0);
        JSONObject d = People.department(s.companyId, id);
        if (d == null) return LoginActs.fail("该部门不存在");
        int number = People.headcount(s.companyId, id);
        if (number > 0) return LoginActs.fail(d.getString("name") + "还有" + number + "人，不能删除");
        JSONArray ds = People.departments(s.companyId);
        for (int i = 0; i < ds.length(); i++) {
            if (ds.getJSONObject(i).getLong("id") == id) ds.remove(i);
        }
        return new JSONObject().put("status", 1).put("message", "已删除" + d.getString("name"))
                .put("func", "companydepartment").put("pcatid", 0).put("itemid", id);
    }

    /**
     * POST func=companyuserinfo, ticket, propertyname, propertyvalue, propertyvalue2, [userid]:
     * changes one property of the session user, or of the colleague userid (an admin only).
     * nickname, sex (1 男, 2 女, other 保密), email, tele, birthday, slogan: the user's; position and
     * department (an id of the company's) the membership's; password: propertyvalue the current
     * one, propertyvalue2 the new one. Reply: status 1, propertyname, propertyvalue (as sent; the
     * department's name for department), message; or status 0 and message.
     */
    static JSONObject edituserinfo(Request r) throws JSONException {
        Session s = Store.session(r);
        long uid = r.num("userid", 0);
        if (uid <= 0) uid = s.userId;
        if (uid != s.userId && admin(s) == null) return LoginActs.fail("只有管理员可以修改同事的资料");
        JSONObject u = Store.users.get(uid);
        JSONObject m = u == null ? null : Store.membership(u, s.companyId);
        if (m == null) return LoginActs.fail("该用户不是本组织成员");
        String name = r.str("propertyname");
        String value = r.str("propertyvalue").trim();
        String shown = value;
        switch (name) {
        case "nickname":
            if (value.isEmpty()) return LoginActs.fail("姓名不能为空");
            u.put("nickname", value);
            break;
        case "sex":
            u.put("sex", "1".equals(value) ? "男" : "2".equals(value) ? "女" : "保密");
            break;
        case "email":
        case "tele":
        case "birthday":
        case "slogan":
            u.put(name, value);
            break;
        case "position":
            m.put("position", value);
            break;
        case "department":
            JSONObject d = People.department(s.companyId, r.num("propertyvalue", 0));
            if (d == null) return LoginActs.fail("该部门不存在");
            m.put("departmentid", d.getLong("id"));
            shown = d.getString("name");
            break;
        case "password":
            if (!u.getString("password").equals(value)) return LoginActs.fail("原密码不正确");
            if (r.str("propertyvalue2").isEmpty()) return LoginActs.fail("新密码不能为空");
            u.put("password", r.str("propertyvalue2"));
            shown = "";
            break;
        default:
            return LoginActs.fail("不能修改该项资料");
        }
        return new JSONObject().put("status", 1).put("propertyname", name).put("propertyvalue", shown).put("message", "修改成功");
    }

    /**
     * POST func=usermanagement, ticket, namelist, mobilelist, departmentlist (an admin only): one
     * person a line. A line without a name or a mobile number, or with a number that is not a
     * mobile one, is refused; a known number joins that user to the company; a new one makes a
     * user named by the number whose password is the number's last six digits. Reply: status 1 and
     * message, a line for each person saying what was done; or status 0 and message.
     */
    static JSONObject addusers(Request r) throws JSONException {
        Session s = Store.session(r);
        if (admin(s) == null) return LoginActs.fail("只有管理员可以添加用户");
        String[] names = r.str("namelist").split("\n");
        String[] mobiles = r.str("mobilelist").split("\n");
        String[] departments = r.str("departmentlist").split("\n");
        List<String> lines = new ArrayList<>();
        int added = 0;
        for (int i = 0; i < names.length; i++) {
            String name = names[i].trim();
            String mobile = i < mobiles.length ? mobiles[i].replace("-", "").trim() : "";
            long dep = 0;
            try {
                dep = Long.parseLong(departments[i].trim());
            } catch (Exception e) {
                // no department
            }
            if (People.department(s.companyId, dep) == null) dep = 0;
            if (name.isEmpty() || mobile.isEmpty()) {
                lines.add("第" + (i + 1) + "行：姓名或手机号为空，未添加");
                continue;
            }
            if (!mobile.matches("1\\d{10}")) {
                lines.add(name + "：手机号" + mobile + "不正确，未添加");
                continue;
            }
            JSONObject u = Store.userByName(mobile);
            if (u != null && Store.membership(u, s.companyId) != null) {
                lines.add(name + "（" + mobile + "）已是本组织成员");
                continue;
            }
            if (u == null) {
                long id = 0;
                for (long k : Store.users.keySet()) id = Math.max(id, k);
                u = new JSONObject().put("id", id + 1).put("username", mobile).put("nickname", name)
                        .put("password", mobile.substring(5)).put("mobile", mobile)
                        .put("sex", "").put("email", "").put("tele", "").put("birthday", "").put("slogan", "");
                Store.users.put(id + 1, u);
                lines.add(name + "（" + mobile + "）已添加，登录名" + mobile + "，初始密码" + mobile.substring(5));
            } else {
                lines.add(name + "（" + mobile + "）已添加，使用原有账号登录");
            }
            People.join(u, s.companyId, dep);
            added++;
        }
        return new JSONObject().put("status", 1).put("message", "共添加" + added + "人\n" + String.join("\n", lines));
    }

    /**
     * POST func=usermanagement, ticket, itemid (a user id; an admin only): ends that colleague's
     * membership. Reply: status 1, message and func companycontactlist, pcatid 0, itemid the row
     * (employee) id, which the app deletes from its colleague list; or status 0 and message.
     */
    static JSONObject deleteUser(Request r) throws JSONException {
        Session s = Store.session(r);
        if (admin(s) == null) return LoginActs.fail("只有管理员可以删除用户");
        long uid = r.num("itemid", 0);
        if (uid == s.userId) return LoginActs.fail("不能删除自己");
        JSONObject u = Store.users.get(uid);
        JSONObject m = u == null ? null : Store.membership(u, s.companyId);
        if (m == null) return LoginActs.fail("该用户不是本组织成员");
        long eid = People.employeeId(m);
        People.leave(u, s.companyId);
        return new JSONObject().put("status", 1).put("message", "已删除" + u.optString("nickname"))
                .put("func", "companycontactlist").put("pcatid", 0).put("itemid", eid);
    }

    /**
     * POST func=usermanagement, ticket, itemid (a user id), role (1 manager, 0 not; an admin only,
     * not for oneself). Reply: status 1, role (now), message; or status 0 and message.
     */
    static JSONObject editRole(Request r) throws JSONException {
        Session s = Store.session(r);
        if (admin(s) == null) return LoginActs.fail("只有管理员可以设置管理员");
        long uid = r.num("itemid", 0);
        if (uid == s.userId) return LoginActs.fail("不能修改自己的管理员权限");
        JSONObject u = Store.users.get(uid);
        JSONObject m = u == null ? null : Store.membership(u, s.companyId);
        if (m == null) return LoginActs.fail("该用户不是本组织成员");
        int role = r.num("role", 0) > 0 ? 1 : 0;
        m.put("role", role);
        return new JSONObject().put("status", 1).put("role", role)
                .put("message", u.optString("nickname") + (role > 0 ? "已设为管理员" : "已取消管理员"));
    }

    /**
     * POST ticket, func=dailyworkbloglist: the colleagues the session user reports to (those still
     * in the company). Reply: status 1, itemlist [{id (user id), nickname}].
     */
    static JSONObject workviewerlist(Request r) throws JSONException {
        Session s = Store.session(r);
        JSONArray list = new JSONArray();
        List<Long> ids = People.viewers.get(s.companyId + ":" + s.userId);
        for (long id : ids == null ? new ArrayList<Long>() : ids) {
            JSONObject u = Store.users.get(id);
            if (u != null && Store.membership(u, s.companyId) != null) {
                list.put(new JSONObject().put("id", id).put("nickname", u.optString("nickname")));
            }
        }
        return new JSONObject().put("status", 1).put("itemlist", list);
    }

    /**
     * POST func=toservlet_customerServlet, userlist (ids each followed by "_"), ticket: the
     * colleagues the session user reports to from now on (ids of others than colleagues, and the
     * user's own, are left out). Reply: status 1, count, message.
     */
    static JSONObject workviewer(Request r) throws JSONException {
        Session s = Store.session(r);
        List<Long> ids = new ArrayList<>();
        for (String part : r.str("userlist").split("_")) {
            try {
                long id = Long.parseLong(part.trim());
                JSONObject u = Store.users.get(id);
                if (id != s.userId && !ids.contains(id) && u != null && Store.membership(u, s.companyId) != null) ids.add(id);
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        People.viewers.put(s.companyId + ":" + s.userId, ids);
        return new JSONObject().put("status", 1).put("count", ids.size()).put("message", "汇报关系已保存");
    }
}
