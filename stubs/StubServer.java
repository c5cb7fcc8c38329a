// Stand-in for the operator's backend and the tw.rter.info rate feed (they can't be reached here): HTTP on :80, HTTPS on :443, data from DATADIR.
import com.sun.net.httpserver.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;

public class StubServer {
    static Path data;
    static final Object LOCK = new Object();
    static final String JSON = "application/json; charset=utf-8";
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/uuuu");
    static final Random RND = new Random();

    public static void main(String[] args) throws Exception {
        data = Paths.get(args.length > 0 ? args[0] : "stubs/data");
        Files.createDirectories(data);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(makeTls())); // after binding: a second instance won't clobber .tls
        http.createContext("/", ex -> handle(ex, false));
        https.createContext("/", ex -> handle(ex, true));
        http.setExecutor(Executors.newCachedThreadPool());
        https.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https.start();
        System.out.println("stub ready");
        System.out.flush();
    }

    // Fresh self-signed key for tw.rter.info in stubs/.tls/, plus a truststore holding its certificate.
    static SSLContext makeTls() throws Exception {
        Path tls = Paths.get("stubs", ".tls");
        if (Files.isDirectory(tls)) try (var s = Files.list(tls)) { for (Path p : s.toList()) Files.delete(p); }
        Files.createDirectories(tls);
        String ks = tls.resolve("keystore.p12").toString(), ts = tls.resolve("truststore.p12").toString();
        String cer = tls.resolve("cert.cer").toString();
        keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=tw.rter.info", "-ext", "SAN=dns:tw.rter.info", "-storetype", "PKCS12",
                "-keystore", ks, "-storepass", "changeit", "-keypass", "changeit");
        keytool("-exportcert", "-alias", "stub", "-keystore", ks, "-storepass", "changeit", "-rfc", "-file", cer);
        keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cer, "-storetype", "PKCS12",
                "-keystore", ts, "-storepass", "changeit");
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(ks))) { k.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(k, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + cmd + "\n" + out);
    }

    static void handle(HttpExchange ex, boolean tls) {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            String host = Objects.toString(ex.getRequestHeaders().getFirst("Host"), "").replaceAll(":\\d+$", "").toLowerCase();
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String line = method + " " + host + " " + path + (cookie != null ? " cookie=" + cookie : "")
                    + " body=" + body.replaceAll("[\r\n]+", " ");
            if (lines("down.txt").stream().anyMatch(host::equalsIgnoreCase)) { log(line); reply(ex, 503, null, null); return; }
            boolean post = method.equals("POST"), get = method.equals("GET");
            if (tls) {
                log(line);
                if (get && path.equals("/capi.php")) reply(ex, 200, JSON, rates());
                else reply(ex, 404, null, null);
                return;
            }
            if (get && path.equals("/captcha")) {
                String code = String.format("%04d", RND.nextInt(10000));
                log(line + " captcha=" + code);
                reply(ex, 200, "image/png", captcha(code));
                return;
            }
            log(line);
            String api = post && path.startsWith("/mobile/api/") ? path.substring(12) : "";
            switch (api) {
                case "getVersion" -> {
                    String v = read("version.json").trim();
                    StringJoiner d = new StringJoiner(",", "[", "]");
                    for (String s : lines("domains.txt")) d.add(q(s));
                    reply(ex, 200, JSON, "{\"status\":\"200\",\"android\":" + (v.isEmpty() ? "{}" : v) + ",\"domains\":" + d + "}");
                }
                case "keepSession" -> {
                    Matcher m = Pattern.compile("(?:^|;)\\s*JSESSIONID=([^;]*)").matcher(cookie == null ? "" : cookie);
                    String sid = m.find() ? m.group(1).trim() : "";
                    if (!sid.isEmpty()) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid);
                    reply(ex, 200, JSON, sid.isEmpty() ? "{\"result\":\"1001\"}" : "{\"result\":\"200\"}");
                }
                case "queryCurrentWeatherInfo" -> {
                    String best = "{}";
                    LocalDate bestDate = null;
                    for (String[] o : observations(str(body, "locationType"))) {
                        LocalDate d = date(o[1]);
                        if (d != null && (bestDate == null || d.isAfter(bestDate))) { bestDate = d; best = o[2]; }
                    }
                    reply(ex, 200, JSON, best);
                }
                case "queryWeatherHistory" -> {
                    LocalDate from = date(str(body, "startDate")), to = date(str(body, "endDate"));
                    TreeMap<LocalDate, List<String>> hits = new TreeMap<>();
                    if (from != null && to != null)
                        for (String[] o : observations(str(body, "locationType"))) {
                            LocalDate d = date(o[1]);
                            if (d != null && !d.isBefore(from) && !d.isAfter(to)) hits.computeIfAbsent(d, x -> new ArrayList<>()).add(o[2]);
                        }
                    StringJoiner j = new StringJoiner(",", "[", "]");
                    hits.values().forEach(l -> l.forEach(j::add));
                    reply(ex, 200, JSON, "{\"historyInfo\":" + j + "}");
                }
                case "bundleDeviceToken", "notificationFeedback", "pushyRegisterFeedback", "domainErrorLog" ->
                        reply(ex, 200, JSON, "{\"status\":\"200\"}");
                case "visitorRegister" -> {
                    String uid = str(body, "uid"), pass = str(body, "pass"), status = "200";
                    synchronized (LOCK) {
                        for (String l : lines("accounts.txt")) if (l.split(" ", 2)[0].equals(uid)) status = "1002";
                        if (status.equals("200")) append("accounts.txt", uid + " " + pass);
                    }
                    reply(ex, 200, JSON, "{\"status\":\"" + status + "\"}");
                }
                default -> reply(ex, 404, null, null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try { reply(ex, 500, null, null); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    static void reply(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] b = body == null ? new byte[0] : body instanceof byte[] a ? a : body.toString().getBytes(StandardCharsets.UTF_8);
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    static String rates() {
        String utc = LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        StringJoiner j = new StringJoiner(",", "{", "}");
        for (String l : lines("rates.txt")) {
            String[] p = l.split("\\s+");
            if (p.length >= 2) j.add(q("USD" + p[0]) + ":{\"Exrate\":" + p[1] + ",\"UTC\":" + q(utc) + "}");
        }
        return j.toString();
    }

    // Each observation as {locationType, date, raw object text}, one object per line of observations.json.
    static List<String[]> observations(String locationType) {
        List<String[]> out = new ArrayList<>();
        for (String l : read("observations.json").split("\n")) {
            l = l.trim().replaceAll(",$", "");
            if (l.startsWith("{") && str(l, "locationType").equals(locationType)) out.add(new String[]{locationType, str(l, "date"), l});
        }
        return out;
    }

    static LocalDate date(String s) {
        try { return LocalDate.parse(s, DMY); } catch (Exception e) { return null; }
    }

    static byte[] captcha(String code) throws IOException {
        int[] seg = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F}; // bits a..g
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 235, 225));
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 30; i++) {
            g.setColor(new Color(150 + RND.nextInt(100), 150 + RND.nextInt(100), 150 + RND.nextInt(100)));
            g.fillRect(RND.nextInt(100), RND.nextInt(40), 2, 2);
        }
        for (int i = 0; i < 4; i++) {
            int m = seg[code.charAt(i) - '0'], x = 8 + i * 23 + RND.nextInt(3), y = 5 + RND.nextInt(4), w = 14, h = 28, t = 3;
            g.setColor(new Color(RND.nextInt(90), RND.nextInt(90), 60 + RND.nextInt(120)));
            int[][] r = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2}, {x, y + h - t, w, t},
                    {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + (h - t) / 2, w, t}};
            for (int s = 0; s < 7; s++) if ((m >> s & 1) != 0) g.fillRect(r[s][0], r[s][1], r[s][2], r[s][3]);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String str(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : ""; // undo \/ \" \\ escapes
    }

    static String q(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

    static String read(String name) {
        try { return Files.readString(data.resolve(name)); } catch (IOException e) { return ""; }
    }

    // Non-blank, non-# lines of a data file, trimmed.
    static List<String> lines(String name) {
        List<String> out = new ArrayList<>();
        for (String l : read(name).split("\n")) if (!l.isBlank() && !l.trim().startsWith("#")) out.add(l.trim());
        return out;
    }

    static void log(String line) throws IOException {
        System.out.println(line);
        System.out.flush();
        append("received.log", line);
    }

    static void append(String name, String line) throws IOException {
        synchronized (LOCK) {
            Files.writeString(data.resolve(name), line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }
}
