// Stand-in for the payment company's mobile API (RetrofitInicializer's base URL), which cannot be had here:
// a JDK HttpServer on 127.0.0.1 serving authentication, terminal-data and generate-request as SC3Service
// declares. It checks users, passwords, partner and identification keys against the back-office data file
// (system property gsurf.backoffice, default stubs/backoffice.txt), which the SC3 native core stand-in
// (stubs/sc3) reads too: the OTP it issues is the one that core accepts for the terminal's serial number.
// Users made by generate-request live as long as the server.
package mobileapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MobileApiServer {
    public static final String BASE_PATH = "/api/ws-mobile/";

    private final HttpServer server;
    /** Users made by generate-request, by partner key: {name, password, type, identification key}. */
    private final Map<String, List<String[]>> created = new ConcurrentHashMap<>();

    /** Starts serving on 127.0.0.1:port (0: a free port). */
    public MobileApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE_PATH, this::handle);
        server.start();
    }

    /** The base URL to give RetrofitInicializer (system property gsurf.api.url). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** The terminal's one-time password: FNV-1a of "serial:partnerKey", six digits (as the native core computes it). */
    public static String otp(String serial, String partnerKey) {
        int h = 0x811c9dc5;
        for (byte b : (serial + ":" + partnerKey).getBytes(StandardCharsets.UTF_8)) {
            h = (h ^ (b & 0xff)) * 16777619;
        }
        return String.format("%06d", Integer.toUnsignedLong(h) % 1000000);
    }

    private void handle(HttpExchange ex) throws IOException {
        String endpoint = ex.getRequestURI().getPath().substring(BASE_PATH.length());
        String partnerKey = header(ex, "partner_key");
        String[] terminal = null;
        List<String[]> users = new ArrayList<>();
        for (String[] t : terminals()) {
            if (t[1].equals(partnerKey)) {
                terminal = t;
                users = usersOf(t);
            }
        }
        String name = header(ex, "username"), password = header(ex, "password");
        String[] user = null;
        for (String[] u : users) {
            if (u[0].equals(name) && !u[1].isEmpty() && u[1].equals(password)) user = u;
        }
        switch (endpoint) {
            case "authentication":
                if (user == null) reply(ex, 401, key("-1", "Usuario, senha ou chave invalidos"));
                else reply(ex, 200, key(user[3], "Autenticado"));
                break;
            case "generate-request": {
                String nick = description(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (user == null || !"master".equals(user[2])) {
                    reply(ex, 403, key("-1", "Usuario sem permissao"));
                } else if (nick.isEmpty() || users.stream().anyMatch(u -> u[0].equals(nick))) {
                    reply(ex, 409, key("-1", "Usuario ja existe"));
                } else {
                    String id = sha256(partnerKey + "/" + nick).substring(0, 16);
                    created.computeIfAbsent(partnerKey, k -> new CopyOnWriteArrayList<>()).add(new String[]{nick, "", "slave", id});
                    reply(ex, 200, key(id, "Usuario criado"));
                }
                break;
            }
            case "terminal-data": {
                String id = header(ex, "identification_key");
                boolean known = users.stream().anyMatch(u -> u[3].equals(id));
                if (terminal == null || !known) {
                    reply(ex, 401, "{\"otp\":\"-1\",\"serial_number\":\"-1\"}");
                } else if (!sha256(header(ex, "device_info")).equals(header(ex, "finger_print"))) {
                    reply(ex, 400, "{\"otp\":\"-1\",\"serial_number\":\"-1\"}");
                } else {
                    reply(ex, 200, "{\"otp\":\"" + otp(terminal[0], partnerKey) + "\",\"serial_number\":\"" + esc(terminal[0]) + "\"}");
                }
                break;
            }
            default:
                reply(ex, 404, "{}");
        }
    }

    /** The form field "description" of a URL-encoded body, or "". */
    private static String description(String body) {
        for (String field : body.split("&")) {
            if (field.startsWith("description=")) return URLDecoder.decode(field.substring(12), StandardCharsets.UTF_8);
        }
        return "";
    }

    /** Each terminal of the back-office file as {serial number, partner key}. */
    private static List<String[]> terminals() throws IOException {
        List<String[]> list = new ArrayList<>();
        for (String line : lines()) {
            if (line.startsWith("serialNumber=")) list.add(new String[]{line.substring(13), ""});
            else if (line.startsWith("partnerKey=") && !list.isEmpty()) list.get(list.size() - 1)[1] = line.substring(11);
        }
        return list;
    }

    /** The terminal's users, {name, password, type, identification key}: the file's, then those made here. */
    private List<String[]> usersOf(String[] terminal) throws IOException {
        List<String[]> users = new ArrayList<>();
        String serial = null;
        for (String line : lines()) {
            if (line.startsWith("serialNumber=")) serial = line.substring(13);
            else if (line.startsWith("user=") && terminal[0].equals(serial)) users.add(line.substring(5).split(";", -1));
        }
        users.addAll(created.getOrDefault(terminal[1], List.of()));
        return users;
    }

    private static List<String> lines() throws IOException {
        return Files.readAllLines(Paths.get(System.getProperty("gsurf.backoffice", "stubs/backoffice.txt")));
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static String key(String id, String message) {
        return "{\"identification_key\":\"" + esc(id) + "\",\"message\":\"" + esc(message) + "\"}";
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Runs the server alone: java MobileApiServer [port]. */
    public static void main(String[] args) throws IOException {
        System.out.println(new MobileApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }
}
