// Stand-in for the SDK's own server (login verify, order, pay notice, activation, log monitor,
// privacy and app reports, the community's enter and red-dot calls): a small HTTP server on
// localhost that answers in the formats the SDK parses, computed from each request.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubSdkServer implements HttpHandler {
    private static final String SDK_SECRET_KEY = "SDK_SECRET_KEY";
    private static final List<String> REPORT_PATHS = Arrays.asList(
            "/api/mg_log!addMgLoginLog.action",
            "/api/mg_log!addMgRegisterLog.action",
            "/api/mg_log!addMgCreateRoleLog.action",
            "/api/mg_log!addMgChargeLog.action",
            "/api/mg_log!addMgActivateLog.action",
            "/ad_log/report",
            "/api/sdk_log!addScreenLog.action",
            "/api/privacy_policy!report.action",
            "/api/app_info!report.action");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String activationCode;
    private final Map<String, String> lastBodies = new ConcurrentHashMap<String, String>();
    private final AtomicInteger orderSeq = new AtomicInteger();
    private volatile String guideRealName = "nonExecute";
    private HttpServer server;
    private ExecutorService executor;

    private StubSdkServer(String activationCode) {
        this.activationCode = activationCode;
    }

    public static StubSdkServer start(int port, String activationCode) throws IOException {
        StubSdkServer stub = new StubSdkServer(activationCode);
        stub.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        stub.server.createContext("/", stub);
        stub.executor = Executors.newCachedThreadPool();
        stub.server.setExecutor(stub.executor);
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        String code = args.length > 1 ? args[1] : "PRITATIX-TEST";
        StubSdkServer stub = start(port, code);
        System.out.println("StubSdkServer on http://localhost:" + stub.getPort() + " activation code " + code);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The guideRealName that login verify answers: "nonExecute" (the default) or "guide". */
    public void setGuideRealName(String guideRealName) {
        this.guideRealName = guideRealName;
    }

    /** The last body (or, for a GET, the query) that reached this path; null if none. */
    public String lastBody(String path) {
        return lastBodies.get(path);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = readBody(exchange.getRequestBody());
            if (body.isEmpty() && exchange.getRequestURI().getRawQuery() != null) {
                body = exchange.getRequestURI().getRawQuery();
            }
            lastBodies.put(path, body);
            Map<String, String> params = parse(body);
            Object reply;
            if ("/sdk/channel/login_verify.action".equals(path)) {
                reply = loginVerify(params);
            } else if ("/terrace/notify_back!payRecord.action".equals(path)) {
                reply = payRecord(params);
            } else if ("/terrace/notify_back!payNotify.action".equals(path)) {
                reply = params.isEmpty() ? result("10001", null, "参数错误") : result("success", null, "ok");
            } else if ("/terrace/game_service/activateGame.do".equals(path)) {
                reply = activate(params);
            } else if (REPORT_PATHS.contains(path)) {
                reply = params.isEmpty() ? result("fail", null, "参数为空") : result("success", null, null);
            } else if ("/api/micro/login/enter_info".equals(path)) {
                reply = microEntry(params);
            } else if ("/api/micro/micro_red/enter_position".equals(path)) {
                reply = microRed(params);
            } else {
                send(exchange, 404, "not found");
                return;
            }
            send(exchange, 200, gson.toJson(reply));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    private Map<String, Object> loginVerify(Map<String, String> params) {
        String uid = params.get("uid");
        String session = params.get("session");
        if (isBlank(uid) || isBlank(session)) {
            return result("10001", "2", "参数错误");
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Every value is a String: the SDK reads this message as a Map<String, String>.
        Map<String, String> message = new LinkedHashMap<String, String>();
        message.put("token", md5(uid + session + timestamp));
        message.put("timestamp", timestamp);
        message.put("auth", "1");
        message.put("age", "18");
        message.put("guideRealName", guideRealName);
        message.put("showProtocol", "1");
        return result("success", "1", gson.toJson(message));
    }

    private Map<String, Object> payRecord(Map<String, String> params) {
        String amount = params.get("amount");
        String sign = md5(params.get("channelNo") + "#" + params.get("game") + "#" + params.get("gameOrderNo")
                + "#" + amount + "#" + SDK_SECRET_KEY);
        if (!sign.equals(params.get("sign"))) {
            return result("20001", "1001", "签名错误");
        }
        if (amount == null || !amount.matches("[1-9][0-9]{0,8}")) {
            return result("20001", "1002", "金额错误");
        }
        Map<String, String> message = new HashMap<String, String>();
        message.put("pritatixNo", "PX" + System.currentTimeMillis() + orderSeq.incrementAndGet());
        return result("success", "1", gson.toJson(message));
    }

    private Map<String, Object> activate(Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        if (activationCode.equals(params.get("key"))) {
            reply.put("status", "success");
            reply.put("cookie", md5(params.get("sid") + "#" + activationCode));
            reply.put("message", "激活成功");
        } else {
            reply.put("status", "fail");
            reply.put("message", "激活码无效");
        }
        return reply;
    }

    private Map<String, Object> microEntry(Map<String, String> params) {
        String userId = params.get("userId");
        String token = params.get("token");
        if (isBlank(params.get("game")) || isBlank(userId) || isBlank(token)) {
            return microResult(4001, "缺少参数", null);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("enterUrl", "http://localhost:" + getPort() + "/micro/index.html?game=" + params.get("game")
                + "&userId=" + userId + "&token=" + token);
        data.put("isShow", true);
        return microResult(2000, "ok", data);
    }

    private Map<String, Object> microRed(Map<String, String> params) {
        if (isBlank(params.get("game"))) {
            return microResult(4001, "缺少参数", null);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("isShow", !isBlank(params.get("userId")));
        return microResult(2000, "ok", data);
    }

    private static Map<String, Object> result(String status, String type, String message) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("status", status);
        if (type != null) {
            reply.put("type", type);
        }
        if (message != null) {
            reply.put("message", message);
        }
        return reply;
    }

    private static Map<String, Object> microResult(int code, String msg, Map<String, Object> data) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", code);
        reply.put("msg", msg);
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    /**
     * Reads "params={json}", a JSON body or "a=b&c=d" into one map. Blank and "null" values
     * count as missing.
     */
    private Map<String, String> parse(String body) {
        Map<String, String> params = new HashMap<String, String>();
        String text = body.trim();
        if (text.startsWith("params=")) {
            text = text.substring("params=".length());
            if (!text.startsWith("{")) {
                text = decode(text);
            }
        }
        if (text.startsWith("{")) {
            Map<?, ?> map;
            try {
                map = gson.fromJson(text, Map.class);
            } catch (Exception e) {
                return params;
            }
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
                    value = ((Double) value).longValue();
                }
                put(params, String.valueOf(entry.getKey()), value == null ? null : String.valueOf(value));
            }
        } else if (!text.isEmpty()) {
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    put(params, pair.substring(0, i), decode(pair.substring(i + 1)));
                }
            }
        }
        return params;
    }

    private static void put(Map<String, String> params, String key, String value) {
        if (!isBlank(value)) {
            params.put(key, value);
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty() || "null".equals(value);
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int len; (len = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
