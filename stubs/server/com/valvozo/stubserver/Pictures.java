/*
 * Stand-in for the picture host of the company server of the app com.valvozo.company_18835
 * (images.example), for the tests and the start: GET /picture.jsp?id=N answers picture N of
 * seed.json "pictures" ({id, color "#RRGGBB", width, height}) as a PNG of that size, filled with
 * that colour and a lighter band across its middle; 404 for an unknown id. What else the app
 * appends to the address (trim=true) changes nothing.
 */
package com.valvozo.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Pictures {

    static final Map<Long, JSONObject> pictures = new LinkedHashMap<>();

    private Pictures() {
    }

    static void load(JSONObject seed) throws JSONException {
        clear();
        JSONArray ps = seed.optJSONArray("pictures");
        for (int i = 0; ps != null && i < ps.length(); i++) pictures.put(ps.getJSONObject(i).getLong("id"), ps.getJSONObject(i));
    }

    static void clear() {
        pictures.clear();
    }

    static void serve(HttpExchange ex) throws IOException {
        try {
            JSONObject p;
            synchronized (Store.class) {
                p = pictures.get(new StubServer.Request(ex).num("id", 0));
            }
            if (p == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] png = png(p.getInt("width"), p.getInt("height"), Color.decode(p.getString("color")));
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(png);
            }
        } catch (JSONException e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static byte[] png(int width, int height, Color color) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.setColor(color.brighter());
        g.fillRect(0, height / 3, width, height / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
