/*
 * Stand-in for the lock vendor's cloud API, which can't be reached here: a small JDK HTTP server
 * on 127.0.0.1 serving the paths that RequestUtils and ResponseService call. Its keys come from a
 * data file, one key a line (lines starting with # are skipped):
 *   access_token,client_id,room_id,key_id,lock_name,lock_mac,lock_key,date
 * lock_key is the plain password; the server keeps it as the cloud does, encoded with the codec
 * stand-in's encode and dot-divided. Uploaded keyboard passwords and lock bindings are kept in
 * memory. A missing or wrong parameter is answered {"errcode":N,"errmsg":"..."}.
 * Run on its own: java stubs.CloudStandIn PORT DATA_FILE
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CloudStandIn {

    private final HttpServer server;
    private final List<String[]> keys = new ArrayList<>();
    /** keyboard-password uploads by lockId */
    public final Map<String, Map<String, String>> uploads = new ConcurrentHashMap<>();
    /** bound lock MACs by account */
    public final Map<String, Set<String>> bindings = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        CloudStandIn cloud = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("cloud stand-in on http://127.0.0.1:" + cloud.port());
    }

    public static CloudStandIn start(int port, Path dataFile) throws IOException {
        return new CloudStandIn(port, dataFile);
    }

    private CloudStandIn(int port, Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                keys.add(line.trim().split(",", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/key/list", ex -> answer(ex, keyList(params(ex))));
        server.createContext("/v1/key/download", ex -> answer(ex, download(params(ex))));
        server.createContext("/v2/keyboardPwd/uploadV2", ex -> answer(ex, upload(params(ex))));
        server.createContext("/v1/lock/bind", ex -> answer(ex, bind(params(ex))));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private String keyList(Map<String, String> p) {
        if (!knownToken(p.get("access_token"))) {
            return error(10004, "invalid access_token");
        }
        StringBuilder list = new StringBuilder();
        for (String[] k : keys) {
            if (k[0].equals(p.get("access_token")) && k[1].equals(p.get("client_id"))) {
                list.append(list.length() == 0 ? "" : ",").append("{\"room_id\":\"").append(k[2])
                        .append("\",\"key_id\":\"").append(k[3]).append("\",\"lock_name\":\"")
                        .append(k[4]).append("\",\"lock_mac\":\"").append(k[5])
                        .append("\",\"date\":").append(k[7]).append('}');
            }
        }
        return "{\"keyList\":[" + list + "]}";
    }

    private String download(Map<String, String> p) {
        if (!knownToken(p.get("access_token"))) {
            return error(10004, "invalid access_token");
        }
        for (String[] k : keys) {
            if (k[0].equals(p.get("access_token")) && k[1].equals(p.get("client_id"))
                    && k[2].equals(p.get("room_id")) && k[3].equals(p.get("key_id"))) {
                return "{\"lock_name\":\"" + k[4] + "\",\"lock_key\":\"" + storedLockKey(k[6])
                        + "\",\"lock_mac\":\"" + k[5] + "\",\"date\":" + k[7] + "}";
            }
        }
        return error(10010, "key not found");
    }

    private String upload(Map<String, String> p) {
        for (String name : new String[] {"clientId", "accessToken", "lockId", "fourKeyboardPwdList"}) {
            if (p.get(name) == null || p.get(name).isEmpty()) {
                return error(-1, "missing parameter " + name);
            }
        }
        if (!knownToken(p.get("accessToken"))) {
            return error(10004, "invalid access_token");
        }
        uploads.put(p.get("lockId"), p);
        return error(0, "none");
    }

    private String bind(Map<String, String> p) {
        if (p.get("lockMac") == null || p.get("account") == null) {
            return error(-1, "missing parameter");
        }
        bindings.computeIfAbsent(p.get("account"), a -> new LinkedHashSet<>()).add(p.get("lockMac"));
        return error(0, "none");
    }

    private boolean knownToken(String token) {
        for (String[] k : keys) {
            if (k[0].equals(token)) {
                return true;
            }
        }
        return false;
    }

    /** The codec stand-in's encode ((b ^ 0x5A) + index), dot-divided as signed bytes. */
    private static String storedLockKey(String plain) {
        byte[] b = plain.getBytes(StandardCharsets.UTF_8);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            s.append(i == 0 ? "" : ".").append((byte) ((b[i] ^ 0x5A) + i));
        }
        return s.toString();
    }

    private static String error(int code, String msg) {
        return "{\"errcode\":" + code + ",\"errmsg\":\"" + msg + "\"}";
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static void answer(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
