// Stand-in for the company's API server (park.server) and invoice server (park.invoice), with the push
// server beside it (PushServer, park.push): accounts, cars, orders on a small table of Tianjin berths
// (berths.json), wallet and invoices, all held in memory, on free loopback ports (see the README).
// The API and invoice paths are served by one HttpServer on one port.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ParkServer {
    /** Time the berth search takes before it answers over the push socket. */
    static final long SEARCH_DELAY = 1500;
    static final int PAGE = 10;
    /** Cancels of a reserved order a user may make each day without charge. */
    static final int FREE_CANCELS = 3;
    /** Recharge options in fen: money and the gift of a first recharge. */
    static final int[][] PREPAY = {{2000, 500}, {5000, 1500}, {10000, 3000}, {20000, 8000}};
    /** The app's WeChat id (ParkApplication.WXAPP_ID), the merchant and its signing key. */
    static final String WX_APPID = "WXAPP_ID_PLACEHOLDER", WX_PARTNER = "1900000109", WX_KEY = "park-merchant-key";
    static final String PROMPT = "预约成功后请在预计到达时间之前到达泊位，每天可免责取消预约" + FREE_CANCELS + "次。";

    // 订单状态 (6 已处理 is set by the company's staff, never here)
    static final int SEARCHING = 0, RESERVED = 1, PARKED = 2, FINISHED = 3, CANCELLED = 4, COMPLAINED = 5;

    /** What init answers; a caller may change them. */
    public final Map<String, Object> settings = Collections.synchronizedMap(new LinkedHashMap<String, Object>());

    private final Map<String, User> users = new HashMap<>();     // by phone
    private final Map<String, User> sessions = new HashMap<>();  // by token
    private final Map<String, String> codes = new HashMap<>();   // codes not yet used, by phone
    private final Map<String, String> inbox = new HashMap<>();   // last code sent, by phone
    private final List<Order> orders = new ArrayList<>();
    private final List<JSONObject> berths = new ArrayList<>();
    private final List<JSONObject> errorLogs = new ArrayList<>();
    private final List<JSONObject> feedbacks = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int seq;

    private HttpServer http;
    private ExecutorService httpThreads;
    private ScheduledExecutorService worker;
    private PushServer push;

    static class User {
        int id, sex, balance;
        String phone, nickname, token;
        boolean recharged;
        List<Car> cars = new ArrayList<>();
        List<JSONObject> wallet = new ArrayList<>();
        List<JSONObject> invoices = new ArrayList<>();
        List<String> cancels = new ArrayList<>();  // days of the free cancels, yyyy-MM-dd
    }

    static class Car {
        int id, model;
        String license;
        boolean deleted;
    }

    static class Order {
        int id, status, carModel;
        String num, license, startPoint, endPoint, preTime, complaint, comment, parkComment;
        double startLat, startLon, endLat, endLon, range;
        long createAt, inTime, outTime;
        Integer payMoney;
        boolean invoiced;
        User user;
        JSONObject road;
    }

    /** A request whose token is unknown or logged out. */
    static class SessionOver extends RuntimeException {
    }

    public static ParkServer start() throws Exception {
        ParkServer server = new ParkServer();
        server.open();
        return server;
    }

    private ParkServer() throws IOException {
        InputStream in = ParkServer.class.getResourceAsStream("berths.json");
        JSONArray table = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();
        for (int i = 0; i < table.size(); i++) {
            JSONObject berth = table.getJSONObject(i);
            berth.put("id", i + 1);
            berths.add(berth);
        }
        settings.put("ACTIVITY_SWITH", true);
        settings.put("DEFAULT_PARK_TIME", 30);
        settings.put("DOWNLOAD_URL", "");
        settings.put("DYN_TIME_SWITCH", true);
        settings.put("MONEY_SWITCH", true);
        settings.put("INVOICE_SWITCH", true);
        settings.put("NEW_VERSION", "2.2.0");
        settings.put("UPDATE_CONTENT", "修复已知问题，提升稳定性");
    }

    private void open() throws Exception {
        worker = Executors.newSingleThreadScheduledExecutor();
        httpThreads = Executors.newFixedThreadPool(4);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.setExecutor(httpThreads);
        http.start();
        push = new PushServer();
        push.open();
        settings.put("DOWNLOAD_URL", serverUrl() + "download/park.apk");
    }

    public void stop() {
        http.stop(0);
        httpThreads.shutdownNow();
        worker.shutdownNow();
        try {
            push.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private String serverUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Points the app's settings at this server. */
    public void useInApp() {
        System.setProperty("park.server", serverUrl());
        System.setProperty("park.invoice", serverUrl());
        System.setProperty("park.push", "ws://127.0.0.1:" + push.getPort() + "/");
    }

    // ---- what a test or the start command reads and does

    /** The phone's inbox: the last code sent to it. */
    public synchronized String smsCode(String phone) {
        return inbox.get(phone);
    }

    public List<String> acks() {
        return push.acks();
    }

    public boolean connected(String deviceid) {
        return push.connected(deviceid);
    }

    public synchronized List<JSONObject> errorLogs() {
        return new ArrayList<>(errorLogs);
    }

    public synchronized List<JSONObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** What the user sent about an order (id or order number): complaint, park_comment (tags), content. */
    public synchronized JSONObject remarks(String orderId) {
        Order o = sensed(orderId);
        return new JSONObject(true).fluentPut("complaint", o.complaint).fluentPut("park_comment", o.parkComment)
                .fluentPut("content", o.comment);
    }

    /** The berth sensor: the car of a reserved order (id or order number) enters the berth. */
    public synchronized void carIn(String orderId) {
        Order o = sensed(orderId);
        if (o.status != RESERVED) {
            throw new IllegalStateException("order " + orderId + " is not reserved");
        }
        o.status = PARKED;
        o.inTime = System.currentTimeMillis();
        push.send("park_" + o.user.phone, message("carin", "0000",
                "您的车辆" + o.license + "已于" + time(o.inTime).substring(11, 16) + "驶入" + o.road.getString("name") + "泊位"));
    }

    /** The berth sensor: the car leaves; the fee is taken from the balance, which may go below zero. */
    public synchronized void carOut(String orderId) {
        Order o = sensed(orderId);
        if (o.inTime == 0 || o.outTime != 0) {
            throw new IllegalStateException("order " + orderId + " is not parked");
        }
        o.outTime = System.currentTimeMillis();
        if (o.status == PARKED) {
            o.status = FINISHED;
        }
        int fee = 0;
        for (Object row : segments(o)) {
            fee += ((JSONObject) row).getIntValue("money");
        }
        o.payMoney = fee;
        o.user.balance -= fee;
        o.user.wallet.add(record(2, "停车费", -fee));
        o.road.put("free", o.road.getIntValue("free") + 1);
        push.send("park_" + o.user.phone, message("carout", "0000",
                "您的车辆" + o.license + "已离开" + o.road.getString("name") + "，停车费" + yuan(fee) + "元已从余额扣除"));
    }

    private Order sensed(String orderId) {
        for (Order o : orders) {
            if (String.valueOf(o.id).equals(orderId) || o.num.equals(orderId)) {
                return o;
            }
        }
        throw new IllegalArgumentException("no order " + orderId);
    }

    // ---- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        // not URI.getPath: "//invoice/..." would parse as a host
        String uri = exchange.getRequestURI().toString();
        String path = uri.replaceFirst("\\?.*", "").replaceAll("/+", "/").replaceFirst("^/", "");
        JSONObject reply;
        int status = 200;
        try {
            Map<String, String> p = params(exchange, uri.contains("?") ? uri.substring(uri.indexOf('?') + 1) : null);
            synchronized (this) {
                reply = answer(path, p);
            }
            if (reply == null) {
                status = 404;
                reply = reply("0404", "没有这个接口: " + path, null);
            }
        } catch (SessionOver e) {
            reply = reply("0003", "登录已失效，请重新登录", null);
        } catch (IllegalArgumentException e) {
            reply = reply("0001", "参数错误: " + e.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = reply("9999", "服务器错误", null);
        }
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The query and, for a form POST, the body. */
    private static Map<String, String> params(HttpExchange exchange, String query) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        decode(query, p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        decode(body.toString(StandardCharsets.UTF_8.name()), p);
        return p;
    }

    private static void decode(String form, Map<String, String> p) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private JSONObject answer(String path, Map<String, String> p) {
        switch (path) {
            case "android/getSmsCode": return getSmsCode(p);
            case "android/login": return login(p);
            case "android/init": return init(p);
            case "android/prompt": return ok(new JSONObject().fluentPut("content", PROMPT));
            case "errorlog/addErrorLog":
                errorLogs.add(new JSONObject(new LinkedHashMap<String, Object>(p)));
                System.out.println("[backend] error log from " + p.get("device") + ": " + p.get("error_log"));
                return ok(null);
            case "android/logout": return logout(user(p));
            case "android/updateUser": return updateUser(user(p), p);
            case "android/feedback": return feedback(user(p), p);
            case "android/carList": return carList(user(p));
            case "android/addCar": return saveCar(user(p), p, null);
            case "android/updateCar": return saveCar(user(p), p, car(user(p), p));
            case "android/deleteCar": return deleteCar(user(p), p);
            case "android/addOrder": return addOrder(user(p), p);
            case "android/stopOrder": return stopOrder(user(p), p);
            case "android/cancelOrder": return cancelOrder(user(p), p);
            case "android/orderInfo": return orderInfo(user(p), p);
            case "android/allOrders": return allOrders(user(p), p);
            case "android/orderPrice": return orderPrice(user(p), p);
            case "android/complainOrder": return complainOrder(user(p), p);
            case "android/commentOrder": return commentOrder(user(p), p);
            case "android/wallet": return wallet(user(p), p);
            case "android/prepayList": return prepayList(user(p));
            case "android/wxpay": return wxpay(user(p), p);
            case "invoice/getOrders": return invoiceOrders(user(p), p);
            case "invoice/addInvoice": return addInvoice(user(p), p);
            case "invoice/getAll": return page(user(p).invoices, p);
            default:
                return null;
        }
    }

    // ---- accounts

    private JSONObject getSmsCode(Map<String, String> p) {
        String phone = p.get("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return reply("0001", "手机号格式不正确", null);
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        inbox.put(phone, code);
        System.out.println("[backend] 短信 " + phone + ": 您的验证码是 " + code);
        return ok(null);
    }

    private JSONObject login(Map<String, String> p) {
        String phone = p.get("phone"), code = p.get("code");
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            return reply("0002", "验证码错误", null);
        }
        codes.remove(phone);
        User u = users.get(phone);
        boolean fresh = u == null;
        if (fresh) {
            u = new User();
            u.id = ++seq;
            u.phone = phone;
            u.nickname = "用户" + phone.substring(phone.length() - 4);
            users.put(phone, u);
        }
        // a new login ends the session before it
        sessions.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(u.token, u);
        JSONArray cars = new JSONArray();
        for (Car c : u.cars) {
            if (!c.deleted) {
                cars.add(new JSONObject(true).fluentPut("id", c.id).fluentPut("user_id", u.id)
                        .fluentPut("license", c.license).fluentPut("model", c.model)
                        .fluentPut("is_defaule", cars.isEmpty()).fluentPut("is_delete", false));
            }
        }
        int listed = 0, complained = 0;
        for (Order o : orders) {
            if (o.user == u && listed(o)) {
                listed++;
                complained += o.complaint != null ? 1 : 0;
            }
        }
        JSONObject d = new JSONObject(true).fluentPut("id", u.id).fluentPut("phone", u.phone)
                .fluentPut("nickname", u.nickname).fluentPut("sex", u.sex).fluentPut("balance", u.balance)
                .fluentPut("car_count", cars.size()).fluentPut("error_order_count", complained)
                .fluentPut("message_count", 0)  // no messages are kept
                .fluentPut("order_count", listed).fluentPut("token", u.token).fluentPut("cars", cars);
        boolean offer = fresh && Boolean.TRUE.equals(settings.get("ACTIVITY_SWITH"));
        return reply(offer ? "2001" : "0000", offer ? "注册成功，首次充值有礼" : "登录成功", d);
    }

    private JSONObject init(Map<String, String> p) {
        JSONObject d = new JSONObject(true);
        synchronized (settings) {
            d.putAll(settings);
        }
        User u = sessions.get(p.get("token"));
        d.put("NEED_LOGIN", u == null);
        d.put("NEED_UPDATE", needUpdate(p.get("version"), String.valueOf(settings.get("NEW_VERSION"))));
        Order open = null;
        for (Order o : orders) {
            if (o.user == u && (o.status == RESERVED || o.status == PARKED)) {
                open = o;
            }
        }
        d.put("has_unfinish", open != null);
        if (open != null) {
            d.put("unfinish_order", new JSONObject(true).fluentPut("car_license", open.license)
                    .fluentPut("in_time", open.inTime == 0 ? null : time(open.inTime)).fluentPut("order_id", open.id)
                    .fluentPut("order_status", open.status).fluentPut("park_road_id", open.road.getIntValue("id"))
                    .fluentPut("pre_order_time", open.preTime));
        }
        return ok(d);
    }

    /** 0: not older than newest; 2: only the last number is older; 1: otherwise. */
    static int needUpdate(String version, String newest) {
        String[] a = (version == null ? "0" : version).split("\\."), b = newest.split("\\.");
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x > y ? 0 : i == n - 1 ? 2 : 1;
            }
        }
        return 0;
    }

    private JSONObject logout(User u) {
        sessions.remove(u.token);
        u.token = null;
        return ok(null);
    }

    private JSONObject updateUser(User u, Map<String, String> p) {
        String nickname = need(p, "nickname").trim();
        if (nickname.isEmpty()) {
            return reply("0001", "昵称不能为空", null);
        }
        u.sex = num(p, "sex");
        u.nickname = nickname;
        return ok(null);
    }

    private JSONObject feedback(User u, Map<String, String> p) {
        if (need(p, "content").trim().isEmpty()) {
            return reply("0001", "反馈内容不能为空", null);
        }
        JSONObject f = new JSONObject(new LinkedHashMap<String, Object>(p));
        f.put("user_id", u.id);
        f.put("create_at", time(System.currentTimeMillis()));
        feedbacks.add(f);
        return ok(null);
    }

    // ---- cars

    private JSONObject carList(User u) {
        JSONArray list = new JSONArray();
        for (Car c : u.cars) {
            if (!c.deleted) {
                list.add(new JSONObject(true).fluentPut("id", c.id).fluentPut("licens", c.license).fluentPut("model", c.model));
            }
        }
        return ok(list);
    }

    /** Adds a car when car is null, else changes it. */
    private JSONObject saveCar(User u, Map<String, String> p, Car car) {
        String license = need(p, "license").trim().toUpperCase();
        if (license.length() < 7) {
            return reply("0001", "车牌号不完整", null);
        }
        for (Car c : u.cars) {
            if (!c.deleted && c != car && c.license.equals(license)) {
                return reply("0001", "该车辆已添加", null);
            }
        }
        if (car == null) {
            car = new Car();
            car.id = ++seq;
            u.cars.add(car);
        }
        car.license = license;
        car.model = num(p, "model");
        return ok(car.id);
    }

    private JSONObject deleteCar(User u, Map<String, String> p) {
        car(u, p).deleted = true;
        return ok(null);
    }

    private static Car car(User u, Map<String, String> p) {
        int id = num(p, "id");
        for (Car c : u.cars) {
            if (c.id == id && !c.deleted) {
                return c;
            }
        }
        throw new IllegalArgumentException("车辆不存在");
    }

    // ---- orders

    private JSONObject addOrder(User u, Map<String, String> p) {
        if (u.balance < 0) {
            return reply("0010", "您有" + yuan(-u.balance) + "元停车费未支付，请先充值", null);
        }
        final Order o = new Order();
        o.id = ++seq;
        o.user = u;
        o.createAt = System.currentTimeMillis();
        o.num = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.createAt)) + String.format("%04d", o.id);
        o.license = need(p, "car_license");
        o.carModel = num(p, "car_model");
        o.startPoint = p.get("start_point");
        o.endPoint = p.get("end_point");
        o.startLat = Double.parseDouble(need(p, "start_latitude"));
        o.startLon = Double.parseDouble(need(p, "start_longitude"));
        o.endLat = Double.parseDouble(need(p, "end_latitude"));
        o.endLon = Double.parseDouble(need(p, "end_longitude"));
        o.range = Double.parseDouble(need(p, "range"));
        o.preTime = need(p, "preTime");
        o.status = SEARCHING;
        orders.add(o);
        worker.schedule(new Runnable() {
            @Override
            public void run() {
                search(o);
            }
        }, SEARCH_DELAY, TimeUnit.MILLISECONDS);
        return ok(new JSONObject().fluentPut("order_num", o.num));
    }

    /** Holds the nearest free place within the order's range of its end point, and tells the user. */
    private synchronized void search(Order o) {
        if (o.status != SEARCHING) {
            return;
        }
        JSONObject best = null;
        double nearest = o.range;
        for (JSONObject b : berths) {
            double km = distance(o.endLat, o.endLon, b.getDoubleValue("latitude"), b.getDoubleValue("longitude"));
            if (b.getIntValue("free") > 0 && km <= nearest) {
                best = b;
                nearest = km;
            }
        }
        JSONObject msg;
        if (best != null) {
            best.put("free", best.getIntValue("free") - 1);
            o.road = best;
            o.status = RESERVED;
            msg = message("order", "0000", "已为您预留" + best.getString("name") + "的泊位，请在" + o.preTime + "之前到达");
            msg.put("id", o.id);
            msg.put("num", o.num);
        } else {
            o.status = CANCELLED;
            msg = message("order", "0001", "目的地附近暂无空闲泊位");
        }
        push.send("park_" + o.user.phone, msg);
    }

    /** Great-circle distance in km. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    private JSONObject stopOrder(User u, Map<String, String> p) {
        String num = need(p, "orderNum");
        for (Order o : orders) {
            if (o.user == u && o.num.equals(num)) {
                if (o.status != SEARCHING) {
                    return reply("0001", "订单已不在搜索中", null);
                }
                o.status = CANCELLED;
                return ok(null);
            }
        }
        return reply("0001", "订单不存在", null);
    }

    private JSONObject cancelOrder(User u, Map<String, String> p) {
        Order o = order(u, p, "id");
        if (o.status != RESERVED) {
            return reply("0001", "当前订单不可取消", null);
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (Collections.frequency(u.cancels, today) >= FREE_CANCELS) {
            return reply("0011", "今日免责取消次数已经用完", null);
        }
        u.cancels.add(today);
        o.status = CANCELLED;
        o.road.put("free", o.road.getIntValue("free") + 1);
        return ok(null);
    }

    private JSONObject orderInfo(User u, Map<String, String> p) {
        Order o = order(u, p, "id");
        JSONObject d = new JSONObject(true).fluentPut("id", o.id).fluentPut("order_num", o.num)
                .fluentPut("order_status", o.status).fluentPut("car_license", o.license)
                .fluentPut("start_point", o.startPoint).fluentPut("end_point", o.endPoint)
                .fluentPut("start_latitude", o.startLat).fluentPut("start_longitude", o.startLon)
                .fluentPut("end_latitude", o.endLat).fluentPut("end_longitude", o.endLon);
        if (o.road != null) {
            d.fluentPut("road", o.road.getString("name")).fluentPut("road_code", o.road.getString("road_code"))
                    .fluentPut("road_latitude", o.road.getDoubleValue("latitude"))
                    .fluentPut("road_longitude", o.road.getDoubleValue("longitude"))
                    .fluentPut("park_road_id", o.road.getIntValue("id"))
                    .fluentPut("price_scale", o.road.getJSONArray("price_scale"));
        }
        return ok(d.fluentPut("pre_order_time", o.preTime).fluentPut("in_time", o.inTime == 0 ? null : time(o.inTime))
                .fluentPut("out_time", o.outTime == 0 ? null : time(o.outTime)).fluentPut("pay_money", o.payMoney));
    }

    /** Orders that had a berth: the ones the order list shows. */
    private static boolean listed(Order o) {
        return o.status != SEARCHING && o.status != CANCELLED;
    }

    private JSONObject allOrders(User u, Map<String, String> p) {
        int status = num(p, "status");
        String license = p.get("license");
        List<JSONObject> rows = new ArrayList<>();
        for (Order o : orders) {
            if (o.user == u && listed(o) && (status == 0 || o.status == status)
                    && (license == null || license.isEmpty() || license.equals(o.license))) {
                rows.add(new JSONObject(true).fluentPut("id", o.id).fluentPut("car_license", o.license)
                        .fluentPut("car_model", o.carModel).fluentPut("order_status", o.status)
                        .fluentPut("pre_order_time", o.preTime)
                        .fluentPut("in_time", o.inTime == 0 ? null : time(o.inTime))
                        .fluentPut("out_time", o.outTime == 0 ? null : time(o.outTime))
                        .fluentPut("pay_money", o.payMoney));
            }
        }
        return page(rows, p);
    }

    private JSONObject orderPrice(User u, Map<String, String> p) {
        return ok(segments(order(u, p, "id")));
    }

    /**
     * The fee of a stay, one row per price segment: each price_scale entry but the last is one unit
     * of minutes at its price, the last entry prices every started unit after them. A stay not yet
     * over is priced until now.
     */
    private static JSONArray segments(Order o) {
        JSONArray rows = new JSONArray();
        if (o.inTime == 0) {
            return rows;
        }
        long t = o.inTime, end = o.outTime == 0 ? System.currentTimeMillis() : o.outTime;
        JSONArray scale = o.road.getJSONArray("price_scale");
        for (int i = 0; i < scale.size() && t < end; i++) {
            int price = scale.getJSONObject(i).getIntValue("price"), unit = scale.getJSONObject(i).getIntValue("unit");
            long unitMs = unit * 60000L;
            long units = i < scale.size() - 1 ? 1 : (end - t + unitMs - 1) / unitMs;
            long stop = Math.min(end, t + units * unitMs);
            rows.add(new JSONObject(true).fluentPut("start_time", time(t)).fluentPut("end_time", time(stop))
                    .fluentPut("money", (int) (units * price)).fluentPut("unit_price", price)
                    .fluentPut("charge_type", 1).fluentPut("unit", unit));
            t = stop;
        }
        return rows;
    }

    private JSONObject complainOrder(User u, Map<String, String> p) {
        Order o = order(u, p, "order_id");
        if (o.complaint != null) {
            return reply("0008", "该订单已投诉，请耐心等待处理", null);
        }
        if (o.status == RESERVED) {
            // the reserved place could not be used: the order ends and the place is freed
            o.road.put("free", o.road.getIntValue("free") + 1);
        }
        o.complaint = need(p, "content");
        o.status = COMPLAINED;
        return ok(null);
    }

    private JSONObject commentOrder(User u, Map<String, String> p) {
        Order o = order(u, p, "order_id");
        o.parkComment = p.get("park_comment");
        o.comment = p.get("content");
        return ok(null);
    }

    private Order order(User u, Map<String, String> p, String key) {
        int id = num(p, key);
        for (Order o : orders) {
            if (o.id == id && o.user == u) {
                return o;
            }
        }
        throw new IllegalArgumentException("订单不存在");
    }

    // ---- wallet and payment

    private JSONObject wallet(User u, Map<String, String> p) {
        int type = num(p, "type");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : u.wallet) {
            if (type == 0 || r.getIntValue("type") == type) {
                rows.add(r);
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("balance", u.balance);
        d.put("list", page(rows, p).get("data"));
        return ok(d);
    }

    private JSONObject prepayList(User u) {
        boolean gift = !u.recharged && Boolean.TRUE.equals(settings.get("ACTIVITY_SWITH"));
        JSONArray list = new JSONArray();
        for (int[] option : PREPAY) {
            list.add(new JSONObject(true).fluentPut("money", option[0]).fluentPut("gift_money", gift ? option[1] : 0));
        }
        return ok(list);
    }

    /** A WeChat payment order for a recharge option; it is never paid here, so no balance changes. */
    private JSONObject wxpay(User u, Map<String, String> p) {
        int money = num(p, "money");
        boolean known = false;
        for (int[] option : PREPAY) {
            known |= option[0] == money;
        }
        if (!known) {
            return reply("0001", "充值金额有误", null);
        }
        Map<String, String> req = new java.util.TreeMap<>();
        req.put("appid", WX_APPID);
        req.put("partnerid", WX_PARTNER);
        req.put("prepayid", "wx" + new SimpleDateFormat("ddHHmmss").format(new Date()) + (++seq) + "u" + u.id);
        req.put("package", "Sign=WXPay");
        req.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : req.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        text.append("key=").append(WX_KEY);
        JSONObject d = new JSONObject(true);
        d.putAll(req);
        d.put("sign", md5(text.toString()));
        System.out.println("[backend] 支付订单 " + req.get("prepayid") + " " + yuan(money) + "元，未支付");
        return ok(d);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- invoices

    private JSONObject invoiceOrders(User u, Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<>();
        for (Order o : orders) {
            if (o.user == u && o.outTime != 0) {
                rows.add(new JSONObject(true).fluentPut("id", o.id).fluentPut("end_point", o.endPoint)
                        .fluentPut("create_at", time(o.createAt)).fluentPut("pay_money", o.payMoney)
                        .fluentPut("is_user_invoice", o.invoiced ? 1 : 0));
            }
        }
        return page(rows, p);
    }

    private JSONObject addInvoice(User u, Map<String, String> p) {
        String title = need(p, "title").trim();
        if (title.isEmpty()) {
            return reply("0001", "请填写发票抬头", null);
        }
        List<Order> chosen = new ArrayList<>();
        int money = 0;
        for (String id : need(p, "order_ids").split(",")) {
            Order o = order(u, Collections.singletonMap("id", id.trim()), "id");
            if (o.outTime == 0 || o.invoiced || chosen.contains(o)) {
                return reply("0001", "订单" + o.num + "不可开票", null);
            }
            chosen.add(o);
            money += o.payMoney;
        }
        for (Order o : chosen) {
            o.invoiced = true;
        }
        u.invoices.add(new JSONObject(true).fluentPut("title", title).fluentPut("create_at", time(System.currentTimeMillis()))
                .fluentPut("status", 0).fluentPut("money", money).fluentPut("type", num(p, "type"))
                .fluentPut("tax_num", p.get("tax_num")).fluentPut("email", need(p, "email"))
                .fluentPut("order_ids", p.get("order_ids")));
        return ok(null);
    }

    // ---- helpers

    private User user(Map<String, String> p) {
        User u = sessions.get(p.get("token"));
        if (u == null) {
            throw new SessionOver();
        }
        return u;
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null) {
            throw new IllegalArgumentException("缺少" + key);
        }
        return value;
    }

    private static int num(Map<String, String> p, String key) {
        return Integer.parseInt(need(p, key).trim());
    }

    /** Rows are kept oldest first; a page is ten of them, newest first, from currpage 0. */
    private static JSONObject page(List<JSONObject> rows, Map<String, String> p) {
        int first = rows.size() - 1 - (p.containsKey("currpage") ? num(p, "currpage") : 0) * PAGE;
        JSONArray list = new JSONArray();
        for (int i = first; i >= 0 && i > first - PAGE; i--) {
            list.add(rows.get(i));
        }
        return ok(list);
    }

    private static JSONObject record(int type, String name, int money) {
        return new JSONObject(true).fluentPut("type", type).fluentPut("type_name", name)
                .fluentPut("create_at", time(System.currentTimeMillis())).fluentPut("money", money);
    }

    private static JSONObject message(String command, String code, String msg) {
        return new JSONObject(true).fluentPut("command", command).fluentPut("code", code).fluentPut("msg", msg);
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String yuan(int fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    private static JSONObject ok(Object data) {
        return reply("0000", "成功", data);
    }

    private static JSONObject reply(String code, String msg, Object data) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("msg", msg).fluentPut("data", data);
    }

    public static void main(String[] args) throws Exception {
        ParkServer server = start();
        System.out.println("park.server  " + server.serverUrl());
        System.out.println("park.invoice " + server.serverUrl());
        System.out.println("park.push    ws://127.0.0.1:" + server.push.getPort() + "/");
        Thread.currentThread().join();
    }
}
