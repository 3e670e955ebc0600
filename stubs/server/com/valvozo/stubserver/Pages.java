/*
 * Stand-in for the web pages of the company server of the app com.valvozo.company_18835
 * (so.example/phone/...), for the tests and the start: the pages the price list and the customer
 * list open in their web view, made from the stored items. The app adds client-ticket=<ticket>;
 * a page for a ticket tied to no user asks to log in. Also the company's about page
 * (about.example/phone/aboutUs.jsp, no ticket), made from the company's data.
 */
package com.valvozo.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

final class Pages {

    private Pages() {
    }

    /** GET pid, client-ticket: the quote of one price-list row. */
    static void productPrice(HttpExchange ex) throws IOException {
        StubServer.Request r = new StubServer.Request(ex);
        String body;
        synchronized (Store.class) {
            JSONObject it = Items.find("productpricelist", r.num("pid", 0), 0);
            if (Store.sessions.get(r.str("client-ticket")) == null) body = "<p>请先登录</p>";
            else if (it == null) body = "<p>该报价不存在</p>";
            else body = "<h3>" + esc(it.optString("title")) + "</h3><p>报价：" + it.optLong("price") / 100.0 + "元/"
                    + esc(it.optString("unit")) + "</p>";
        }
        send(ex, "报价详情", body);
    }

    /** GET cid, ccid (the customer), client-ticket: one customer's card. */
    static void customerCompanyInfo(HttpExchange ex) throws IOException {
        StubServer.Request r = new StubServer.Request(ex);
        String body;
        synchronized (Store.class) {
            JSONObject it = Items.find("companycustomerlist", r.num("ccid", 0), 0);
            if (Store.sessions.get(r.str("client-ticket")) == null) body = "<p>请先登录</p>";
            else if (it == null) body = "<p>该客户不存在</p>";
            else body = "<h3>" + esc(it.optString("companyname")) + "</h3><p>联系人：" + esc(it.optString("name"))
                    + "（" + esc(it.optString("categoryname")) + "）</p><p>负责同事：" + esc(it.optString("employeername"))
                    + "</p><p>最近联系：" + esc(it.optString("lasttime")) + "</p>";
        }
        send(ex, "客户信息", body);
    }

    /** GET cid: the company's about page, from its name, address, telephone and e-mail. */
    static void aboutUs(HttpExchange ex) throws IOException {
        StubServer.Request r = new StubServer.Request(ex);
        String body;
        synchronized (Store.class) {
            JSONObject c = Store.companies.get(r.num("cid", 0));
            if (c == null) body = "<p>该企业不存在</p>";
            else body = "<h3>" + esc(c.optString("name")) + "</h3><p>地址：" + esc(c.optString("address"))
                    + "</p><p>电话：<a href=\"tel:" + esc(c.optString("tele")) + "\">" + esc(c.optString("tele"))
                    + "</a></p><p>邮箱：" + esc(c.optString("email")) + "</p>";
        }
        send(ex, "关于我们", body);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, String title, String body) throws IOException {
        byte[] b = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        } finally {
            ex.close();
        }
    }
}
