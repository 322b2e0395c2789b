// Stand-ins for the two servers the app talks to, which can't be had here. Start each from the
// project root, on 127.0.0.1 at the port of its setting in src/main/res/values/strings.xml:
//   java stubs/servers/StandInServers.java back-end      (api_url) a small working back end: accounts and
//       people come from backend-data.txt beside this file, with the PNGs it serves;
//   java stubs/servers/StandInServers.java face-device   (device_url) a plain stand-in for the face device:
//       it keeps persons, faces, logo, settings and the clock address in memory and prints each call.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServers {
    static final Path DIR = Path.of("stubs/servers");
    static final List<String[]> accounts = new ArrayList<>();
    static final List<String[]> people = new ArrayList<>();
    static final Map<String, String> tokens = new ConcurrentHashMap<>();
    static final List<String> faceRequests = new ArrayList<>();
    static String base;

    static final Map<String, String> persons = new HashMap<>();
    static final Map<String, String> faces = new HashMap<>();
    static final Map<String, String> device = new HashMap<>();

    public static void main(String[] args) throws Exception {
        boolean faceDevice = args.length == 1 && args[0].equals("face-device");
        if (!faceDevice && !(args.length == 1 && args[0].equals("back-end"))) {
            System.err.println("usage: java stubs/servers/StandInServers.java back-end|face-device");
            System.exit(2);
        }
        int port = port(faceDevice ? "device_url" : "api_url");
        base = "http://127.0.0.1:" + port + "/";
        for (String line : faceDevice ? List.<String>of() : Files.readAllLines(DIR.resolve("backend-data.txt"))) {
            String[] f = line.split("\t", -1);
            if (f[0].equals("account")) accounts.add(f);
            if (f[0].equals("person")) people.add(f);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", faceDevice ? StandInServers::device : StandInServers::backEnd);
        server.start();
        System.out.println(args[0] + " on " + base + (faceDevice ? "" : ": " + accounts.size() + " accounts, " + people.size() + " people"));
    }

    /** The port of a server setting in the app's strings.xml. */
    static int port(String setting) throws Exception {
        String xml = Files.readString(Path.of("src/main/res/values/strings.xml"));
        Matcher m = Pattern.compile("name=\"" + setting + "\">http://[^:]+:(\\d+)/").matcher(xml);
        if (!m.find()) throw new IllegalStateException("no port in " + setting);
        return Integer.parseInt(m.group(1));
    }

    static Map<String, String> form(HttpExchange ex) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return fields;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String file(String name) {
        return name.isEmpty() ? "" : base + "files/" + name;
    }

    static void backEnd(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            boolean signedIn = auth != null && tokens.containsKey(auth.replaceFirst("^\\S+ ", ""));
            System.out.println(ex.getRequestMethod() + " " + path);
            if (path.equals("/login")) {
                Map<String, String> f = form(ex);
                for (String[] a : accounts) {
                    if (a[1].equals(f.get("username")) && a[2].equals(f.get("password"))) {
                        String token = UUID.randomUUID().toString();
                        tokens.put(token, a[1]);
                        send(ex, 200, "{\"success\":true,\"data\":{\"username\":" + quote(a[1]) + ",\"role_type\":" + quote(a[3])
                                + ",\"is_admin\":" + a[4] + ",\"company_name\":" + quote(a[5]) + ",\"company_logo\":" + quote(file(a[6]))
                                + ",\"auth\":{\"token\":" + quote(token) + ",\"expires\":" + quote(Instant.now().plusSeconds(86400).toString())
                                + ",\"type\":\"Bearer\"}}}");
                        return;
                    }
                }
                send(ex, 401, "{\"success\":false,\"msg\":\"Invalid username or password\"}");
            } else if (path.equals("/records") && signedIn) {
                List<String> items = new ArrayList<>();
                for (String[] p : people) {
                    items.add("{\"hash_id\":" + quote(p[1]) + ",\"name\":" + quote(p[2]) + ",\"profile\":" + quote(file(p[3])) + ",\"status\":" + p[4] + "}");
                }
                send(ex, 200, "{\"success\":true,\"data\":[" + String.join(",", items) + "]}");
            } else if (path.equals("/face/request") && signedIn) {
                String ids = form(ex).getOrDefault("hash_ids", "");
                synchronized (faceRequests) {
                    for (String id : ids.split(",")) if (!id.isEmpty()) faceRequests.add(id);
                    System.out.println("  face requests so far: " + faceRequests);
                }
                send(ex, 200, "{\"success\":true}");
            } else if (path.startsWith("/files/") && Files.isRegularFile(DIR.resolve(path.substring(7)))) {
                byte[] png = Files.readAllBytes(DIR.resolve(path.substring(7)));
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.length);
                ex.getResponseBody().write(png);
                ex.close();
            } else {
                send(ex, path.equals("/records") || path.equals("/face/request") ? 401 : 404, "{\"success\":false}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static synchronized void device(HttpExchange ex) {
        try {
            Map<String, String> f = form(ex);
            String path = ex.getRequestURI().getPath();
            boolean success = true;
            switch (path) {
                case "/person/delete":
                    if ("-1".equals(f.get("id"))) {
                        persons.clear();
                        faces.clear();
                    } else {
                        persons.remove(f.get("id"));
                        faces.remove(f.get("id"));
                    }
                    break;
                case "/person/create":
                    persons.put(f.get("id"), f.get("name"));
                    break;
                case "/face/create":
                    success = persons.containsKey(f.get("personId"));
                    if (success) faces.put(f.get("personId"), f.get("imgBase64"));
                    break;
                case "/device/callback":
                    device.put("callback", f.get("url"));
                    break;
                case "/device/logo":
                    device.put("logo", f.get("imgBase64"));
                    break;
                case "/device/config":
                    device.put("config", f.get("config"));
                    break;
                default:
                    success = false;
            }
            f.replaceAll((k, v) -> v != null && v.length() > 40 ? v.length() + " chars" : v);
            System.out.println(path + " " + f + " -> success " + success + "; persons " + persons + ", faces " + faces.keySet());
            send(ex, 200, "{\"success\":" + success + "}");
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }
}
