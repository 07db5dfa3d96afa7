package backend;

import app.pay.model.TradeType;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the shop's backend server (the maker's server can't be had), on this machine.
 * GET /version: versions.json of this folder, its {base} set to this server's address;
 * GET /XY.apk: the APK file of this folder; GET of anything else: a plain page of the shop.
 * POST /api + a TradeType path, with form field tradeNo and an Authorization header:
 * {"data": ...} for that trade, the order string for Alipay, the PayReq fields for WeChat.
 */
public class BackendServer {
    public static final String WECHAT_APP_ID = "wx00000000000000";

    public final HttpServer server;
    public final Path folder;
    public final String base;

    public BackendServer(int port, Path folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String tradeNo = form(body).get("tradeNo");
            if (exchange.getRequestHeaders().getFirst("Authorization") == null || tradeNo == null) {
                send(exchange, 401, "text/plain", "Authorization and tradeNo are needed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject answer = new JSONObject();
            if (path.equals("/api" + TradeType.ALI_TRADE_DATA.path)) {
                answer.put("data", "out_trade_no=" + tradeNo + "&total_amount=0.01&subject=XY&timestamp="
                        + System.currentTimeMillis() / 1000);
            } else if (path.equals("/api" + TradeType.WX_TRADE_DATA.path)) {
                answer.put("data", wechatPayRequest(tradeNo));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            send(exchange, 200, "application/json", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/version")) {
            String versions = new String(Files.readAllBytes(folder.resolve("versions.json")), StandardCharsets.UTF_8);
            send(exchange, 200, "application/json", versions.replace("{base}", base).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/XY.apk")) {
            send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(folder.resolve("XY.apk")));
        } else {
            send(exchange, 200, "text/html; charset=utf-8",
                    ("<html><body><h1>XY shop</h1><p>" + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    public static JSONObject wechatPayRequest(String tradeNo) {
        JSONObject request = new JSONObject();
        request.put("appId", WECHAT_APP_ID);
        request.put("partnerId", "1900000109");
        request.put("prepayId", "wx" + tradeNo);
        request.put("packageValue", "Sign=WXPay");
        request.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        request.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        try {
            // This sign is an MD5 over prepayId, nonceStr and timeStamp only, unlike WeChat Pay's
            // app signature, which covers every PayReq field as sorted key=value pairs followed by
            // the merchant key.
            byte[] digest = MessageDigest.getInstance("MD5").digest((request.getString("prepayId")
                    + request.getString("nonceStr") + request.getString("timeStamp")).getBytes(StandardCharsets.UTF_8));
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                sign.append(String.format("%02X", b));
            }
            request.put("sign", sign.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return request;
    }

    public static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
