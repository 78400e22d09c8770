/*
 * Stand-in for the internet servers the app calls, for use on a machine without internet:
 * openapi.baidu.com (OAuth token), tsn.baidu.com (speech synthesis), wis.qq.com (weather),
 * apis.map.qq.com and www.ip.cn (IP location), and the clock endpoints of api.m.jd.com,
 * api.m.taobao.com, quan.suning.com, api.pinduoduo.com, mbuy.vmall.com, im-platform.gome.com.cn,
 * tptm.hd.mi.com, m.poizon.com and time.is. It listens on 127.0.0.1:80 (http) and
 * 127.0.0.1:443 (https); stubs/hosts maps every host to 127.0.0.1. Run from the project root.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final List<String> HTTPS_HOSTS = List.of("openapi.baidu.com", "tsn.baidu.com", "wis.qq.com",
            "apis.map.qq.com", "www.ip.cn", "api.m.jd.com", "mbuy.vmall.com", "im-platform.gome.com.cn",
            "tptm.hd.mi.com", "m.poizon.com", "time.is");
    static final Set<String> WEATHER_TYPES = Set.of("forecast_1h", "forecast_24h", "index");
    static final Path DATA = Path.of("stubs");
    static final Path KEYS = Path.of("target", "stubs");
    static final String PASS = "changeit";
    static final String JSON = "application/json; charset=utf-8";
    static final String TEXT = "text/plain; charset=utf-8";

    private static boolean started;

    public static void main(String[] args) {
        // The servers' threads are not daemons, so the JVM keeps running after main returns.
        start();
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            makeKeys();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https;
            try {
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            } catch (BindException e) {
                http.stop(0);
                throw e;
            }
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : List.of(http, https)) {
                server.createContext("/", StubServer::handle);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
            started = true;
        } catch (BindException e) {
            // The ports are taken: another copy of this server is assumed to answer.
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    /** Makes the server key and the client trust store with the JDK's keytool, once. */
    static void makeKeys() throws IOException {
        Path server = KEYS.resolve("server.jks");
        Path cer = KEYS.resolve("server.cer");
        Path trust = KEYS.resolve("trust.jks");
        if (Files.exists(server)) {
            return;
        }
        Files.createDirectories(KEYS);
        Files.deleteIfExists(cer);
        Files.deleteIfExists(trust);
        StringJoiner san = new StringJoiner(",", "SAN=", "");
        HTTPS_HOSTS.forEach(host -> san.add("dns:" + host));
        try {
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stub", "-ext", san.toString(), "-storetype", "JKS", "-keystore", server.toString(),
                    "-storepass", PASS, "-keypass", PASS);
            keytool("-exportcert", "-alias", "stub", "-keystore", server.toString(), "-storepass", PASS,
                    "-file", cer.toString());
            // JKS, not keytool's default PKCS12: the app's JVM names the trust store without a password,
            // and a PKCS12 store's certificates cannot be read without one.
            keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cer.toString(),
                    "-storetype", "JKS", "-keystore", trust.toString(), "-storepass", PASS);
        } catch (IOException e) {
            Files.deleteIfExists(server);
            throw e;
        }
    }

    static void keytool(String... args) throws IOException {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool"));
        command.addAll(List.of(args));
        run(new ProcessBuilder(command).redirectErrorStream(true));
    }

    /** Runs a process to its end and gives its output; a non-zero exit is an IOException. */
    static byte[] run(ProcessBuilder builder) throws IOException {
        Process process = builder.start();
        byte[] output = process.getInputStream().readAllBytes();
        try {
            if (process.waitFor() != 0) {
                throw new IOException(String.join(" ", builder.command()) + " failed: " + new String(output, UTF_8));
            }
            return output;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while waiting for " + builder.command().get(0), e);
        }
    }

    static SSLContext sslContext() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance(KEYS.resolve("server.jks").toFile(), PASS.toCharArray());
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASS.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    static void handle(HttpExchange ex) {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            Map<String, String> q = params(ex);
            // Every clock endpoint below reports this machine's own time, so the app measures an
            // offset of about zero. The real shopping and time servers report their own clocks.
            long now = System.currentTimeMillis();
            switch (host + ex.getRequestURI().getPath()) {
                case "openapi.baidu.com/oauth/2.0/token" -> token(ex, q);
                case "tsn.baidu.com/text2audio" -> speech(ex, q);
                case "wis.qq.com/weather/common" -> weather(ex, q);
                case "apis.map.qq.com/ws/location/v1/ip" -> mapLocation(ex);
                case "www.ip.cn/api/index" -> ipAddress(ex);
                case "api.m.jd.com/client.action" ->
                        send(ex, 200, JSON, "{\"code\":\"0\",\"currentTime\":" + now + ",\"currentTime2\":\"" + now + "\"}");
                case "api.m.taobao.com/rest/api3.do" -> send(ex, 200, JSON, "{\"api\":\"mtop.common.getTimestamp\","
                        + "\"v\":\"*\",\"ret\":[\"SUCCESS::接口调用成功\"],\"data\":{\"t\":\"" + now + "\"}}");
                case "quan.suning.com/getSysTime.do" -> suningTime(ex);
                case "api.pinduoduo.com/api/server/_stm" -> send(ex, 200, JSON, "{\"server_time\":" + now + "}");
                case "mbuy.vmall.com/getSkuRushbuyInfo.json" ->
                        send(ex, 200, JSON, "{\"success\":true,\"currentTime\":" + now + "}");
                case "im-platform.gome.com.cn/im-platform/system/serverTime.json" ->
                        send(ex, 200, JSON, "{\"code\":0,\"data\":{\"time\":" + now + "}}");
                case "tptm.hd.mi.com/gettimestamp" -> send(ex, 200, TEXT, "var servertime=" + now / 1000);
                case "m.poizon.com/client/cold" -> send(ex, 200, JSON, "{\"code\":200,\"data\":{\"timestamp\":" + now + "}}");
                case "time.is/t/" -> send(ex, 200, TEXT, now + "\nstub clock\n");
                default -> send(ex, 404, TEXT, "no stub for " + host + ex.getRequestURI().getPath() + "\n");
            }
        } catch (Exception e) {
            try {
                send(ex, 500, TEXT, "stub error: " + e + "\n");
            } catch (IOException | RuntimeException ignored) {
                // The answer had already begun; the connection is closed below.
            }
        } finally {
            ex.close();
        }
    }

    /** Query parameters, plus the form body of a POST. Each value is URL-decoded once. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String text : new String[] {query, "POST".equals(ex.getRequestMethod()) ? body : null}) {
            for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    static void token(HttpExchange ex, Map<String, String> q) throws IOException {
        // Any non-empty client_id and client_secret get a fresh token here. Baidu's real OAuth
        // service issues a token only for a registered application whose secret matches.
        if (isEmpty(q.get("client_id")) || isEmpty(q.get("client_secret"))) {
            send(ex, 401, JSON, "{\"error\":\"invalid_client\",\"error_description\":\"unknown client id\"}");
            return;
        }
        String token = "24." + UUID.randomUUID().toString().replace("-", "") + "." + System.currentTimeMillis() / 1000;
        send(ex, 200, JSON, "{\"access_token\":\"" + token + "\",\"expires_in\":2592000}");
    }

    /** Speaks tex with espeak-ng; spd 0..15 maps to 80..380 words a minute. */
    static void speech(HttpExchange ex, Map<String, String> q) throws IOException {
        String text = q.get("tex");
        // Only tex, tok and spd are read, and tok is only checked for presence. Baidu's service
        // validates the token and honours voice, pitch, volume and the aue format, which defaults
        // to MP3. This stub always answers with WAV from espeak-ng.
        String missing = isEmpty(text) ? "tex" : isEmpty(q.get("tok")) ? "tok" : null;
        if (missing != null) {
            send(ex, 200, JSON, "{\"err_no\":501,\"err_msg\":\"param " + missing + " missing\",\"sn\":\""
                    + UUID.randomUUID() + "\",\"idx\":1}");
            return;
        }
        int speed = 5;
        try {
            speed = Math.max(0, Math.min(15, Integer.parseInt(q.get("spd"))));
        } catch (NumberFormatException e) {
            // Absent or not a number: keep the default.
        }
        // The text goes in on stdin, so no locale mangles it and a leading '-' is not read as an option.
        Path input = Files.writeString(Files.createTempFile("tex", ".txt"), text, UTF_8);
        byte[] wav;
        try {
            wav = run(new ProcessBuilder("espeak-ng", "-v", "cmn", "-s", String.valueOf(80 + speed * 20), "--stdout")
                    .redirectInput(input.toFile()).redirectError(ProcessBuilder.Redirect.INHERIT));
        } finally {
            Files.deleteIfExists(input);
        }
        // Writing to a pipe, espeak-ng cannot know the length and leaves huge sizes in the header.
        if (wav.length >= 44 && new String(wav, 36, 4, US_ASCII).equals("data")) {
            ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
            header.putInt(4, wav.length - 8).putInt(40, wav.length - 44);
        }
        send(ex, 200, "audio/wav", wav);
    }

    /** Inlines the asked files from stubs/weather/province/city/county. */
    static void weather(HttpExchange ex, Map<String, String> q) throws IOException {
        // Answers come from fixed files under stubs/weather rather than live forecasts. Only
        // forecast_1h, forecast_24h and index are ever served; any other weather_type is silently
        // left out of data.
        Path dir = DATA.resolve("weather");
        boolean valid = true;
        for (String part : new String[] {q.get("province"), q.get("city"), q.get("county")}) {
            valid &= !isEmpty(part) && !part.contains("/") && !part.contains("\\") && !part.startsWith(".");
            dir = valid ? dir.resolve(part) : dir;
        }
        if (!valid || !Files.isDirectory(dir)) {
            send(ex, 200, JSON, "{\"data\":[],\"message\":\"params error\",\"status\":400}");
            return;
        }
        StringJoiner data = new StringJoiner(",", "{", "}");
        for (String type : new LinkedHashSet<>(Arrays.asList(q.getOrDefault("weather_type", "").split("\\|")))) {
            Path file = dir.resolve(type + ".json");
            if (WEATHER_TYPES.contains(type) && Files.isRegularFile(file)) {
                data.add(quote(type) + ":" + Files.readString(file, UTF_8).trim());
            }
        }
        send(ex, 200, JSON, "{\"data\":" + data + ",\"message\":\"OK\",\"status\":200}");
    }

    static void mapLocation(HttpExchange ex) throws IOException {
        // The caller is found by its address in stubs/places.tsv rather than in an IP database, so
        // the answer depends only on that file. The key parameter that Tencent's location service
        // requires is not checked.
        String[] place = place(ex);
        if (place == null) {
            send(ex, 200, JSON, "{\"status\":375,\"message\":\"局域网IP无法定位\"}");
            return;
        }
        // Latitude, longitude and adcode are the same for every row, whatever place the row names.
        send(ex, 200, JSON, "{\"status\":0,\"message\":\"query ok\",\"result\":{\"ip\":" + quote(place[0])
                + ",\"location\":{\"lat\":22.53,\"lng\":113.93},\"ad_info\":{\"nation\":\"中国\",\"province\":"
                + quote(place[1]) + ",\"city\":" + quote(place[2]) + ",\"district\":" + quote(place[3])
                + ",\"adcode\":440305}}}");
    }

    static void ipAddress(HttpExchange ex) throws IOException {
        String[] place = place(ex);
        if (place == null) {
            send(ex, 200, JSON, "{\"rs\":0,\"code\":1,\"msg\":\"unknown\"}");
            return;
        }
        // "address" must come right before "ip": the app cuts the text between the two.
        send(ex, 200, JSON, "{\"rs\":1,\"code\":0,\"address\":" + quote(place[4]) + ",\"ip\":" + quote(place[0])
                + ",\"isDomain\":0}");
    }

    /** The stubs/places.tsv row (ip, province, city, district, address) for the caller, or null. */
    static String[] place(HttpExchange ex) throws IOException {
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        for (String line : Files.readAllLines(DATA.resolve("places.tsv"), UTF_8)) {
            String[] columns = line.split("\t", -1);
            if (columns.length >= 5 && columns[0].trim().equals(ip)) {
                return columns;
            }
        }
        return null;
    }

    static void suningTime(HttpExchange ex) throws IOException {
        LocalDateTime now = LocalDateTime.now();
        send(ex, 200, JSON, "{\"sysTime2\":\"" + now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                + "\",\"sysTime1\":\"" + now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + "\"}");
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // No kept-alive connections: a test that routes a host through a proxy gets a new one.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A JSON string; the values come from single lines of the data files, so no control characters. */
    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
