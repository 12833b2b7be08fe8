// Stand-in for the company's push server (park.push): a WebSocket at push.ws?deviceid=park_<phone>.
// "HBT" is answered "ACK1"; each message gets a fresh msgid and the app's "CFM:<msgid>" is recorded;
// messages for a device that is not connected wait until it connects.
package backend;

import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Listens on a system-chosen port of 127.0.0.1. open() blocks until onStart, or a server-level
 * onError, releases the latch, and it rethrows a bind failure. The shared maps are guarded by the
 * instance lock. A newer connection for the same deviceid replaces the older one, and closing the
 * older one leaves the newer entry in place. Queued messages are flushed in send order on connect.
 */
class PushServer extends WebSocketServer {
    private final Map<String, WebSocket> devices = new HashMap<>();
    private final Map<String, List<String>> waiting = new HashMap<>();
    private final List<String> acks = new ArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private Exception failure;
    private int msgid;

    PushServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /** Starts the server thread and waits until it listens. */
    void open() throws Exception {
        start();
        started.await();
        if (failure != null) {
            throw failure;
        }
    }

    /** Sends msg to the device now, or when it next connects. */
    synchronized void send(String deviceid, JSONObject msg) {
        msg.put("msgid", String.valueOf(++msgid));
        String text = msg.toJSONString();
        System.out.println("[push] " + deviceid + " <- " + text);
        WebSocket conn = devices.get(deviceid);
        if (conn != null && conn.isOpen()) {
            conn.send(text);
        } else {
            List<String> list = waiting.get(deviceid);
            if (list == null) {
                list = new ArrayList<>();
                waiting.put(deviceid, list);
            }
            list.add(text);
        }
    }

    synchronized boolean connected(String deviceid) {
        WebSocket conn = devices.get(deviceid);
        return conn != null && conn.isOpen();
    }

    synchronized List<String> acks() {
        return new ArrayList<>(acks);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
        String deviceid = null;
        String query = URI.create(handshake.getResourceDescriptor()).getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("deviceid=")) {
                deviceid = pair.substring("deviceid=".length());
            }
        }
        if (deviceid == null || deviceid.isEmpty()) {
            conn.close(1008, "deviceid missing");
            return;
        }
        conn.setAttachment(deviceid);
        devices.put(deviceid, conn);
        System.out.println("[push] " + deviceid + " connected");
        List<String> list = waiting.remove(deviceid);
        if (list != null) {
            for (String text : list) {
                conn.send(text);
            }
        }
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String deviceid = conn.getAttachment();
        if (deviceid != null && devices.get(deviceid) == conn) {
            devices.remove(deviceid);
            System.out.println("[push] " + deviceid + " closed");
        }
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        if (text.equals("HBT")) {
            conn.send("ACK1");
        } else if (text.startsWith("CFM:")) {
            acks.add(text.substring(4));
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
        if (conn == null) {
            // the server itself failed, e.g. while binding
            failure = ex;
            started.countDown();
        }
    }
}
