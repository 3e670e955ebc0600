/*
 * Stand-in for the chat push server of the app com.valvozo.company_18835
 * (ws://chat.service.example:7681/), for the tests and the start: Java-WebSocket's server on the
 * loopback address StubServer listens on. A client names its device ticket with "c:<ticket>|"; "h"
 * (heartbeat) is answered "h", so the client sees the line alive. When a message is posted to a
 * board, every connection whose ticket belongs to a member gets "u:<userid>:chat:<board>", and the
 * app then fetches the board's new messages.
 */
package com.valvozo.stubserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

final class ChatServer extends WebSocketServer {

    static final int PORT = 7681;

    private static ChatServer server;

    private final Map<WebSocket, String> tickets = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failed;

    private ChatServer(InetAddress address) {
        super(new InetSocketAddress(address, PORT));
    }

    /** Listens, and returns once the port is bound. */
    static synchronized void listen(InetAddress address) throws IOException {
        server = new ChatServer(address);
        server.start();
        try {
            if (!server.started.await(10, TimeUnit.SECONDS)) throw new IOException("chat server did not start");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (server.failed != null) throw new IOException("chat server: " + server.failed, server.failed);
    }

    static synchronized void shutdown() {
        if (server == null) return;
        try {
            server.stop(1000);
            // a connection whose closing handshake the stopped server did not finish is cut, as the end of a server cuts it
            for (WebSocket c : new ArrayList<>(server.connections())) c.closeConnection(CloseFrame.GOING_AWAY, "server stopped");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = null;
    }

    /** Tells every connected member of the board that it has a new message; the caller holds Store.class. */
    static synchronized void push(long boardId, List<Long> members) {
        if (server == null) return;
        for (Map.Entry<WebSocket, String> e : server.tickets.entrySet()) {
            Store.Session s = Store.sessions.get(e.getValue());
            if (s != null && members.contains(s.userId) && e.getKey().isOpen()) {
                e.getKey().send("u:" + s.userId + ":chat:" + boardId);
            }
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if (message.startsWith("c:")) {
            tickets.put(conn, message.substring(2).replace("|", ""));
        } else if ("h".equals(message)) {
            conn.send("h");
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        tickets.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            // the server itself: binding failed
            failed = ex;
            started.countDown();
        }
    }
}
