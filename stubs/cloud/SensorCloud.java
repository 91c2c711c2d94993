package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import pl.th.stw.EscoLog.util.MCrypt;

/**
 * Stand-in for the sensor cloud and the update server, which can't be had here. It answers, from
 * each request, what the app's POST and ShareClass.post expect:
 * - registration ("action]=mobile"): decrypts "mck", accepts the key that belongs to the sensor's
 *   address and replies with the encrypted confirmation, or the encrypted "error" (wrong key) or
 *   "error1" (no key);
 * - readings ("action]=log"): "skey=true" for an account key it was started with
 *   ("skey=noproduct" when no sensor is sent), "skey=false" for any other key;
 * - update check ("inode_update.php"): the version it was started with.
 * Run: java -cp target/classes cloud.SensorCloud PORT VERSION ACCOUNT_KEY...
 * and point the app's "pref_server" setting at http://127.0.0.1:PORT.
 */
public class SensorCloud {

    private final HttpServer server;
    private final String version;
    private final List<String> accountKeys;

    public SensorCloud(int port, String version, String... accountKeys) throws IOException {
        this.version = version;
        this.accountKeys = Arrays.asList(accountKeys);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        SensorCloud cloud = new SensorCloud(Integer.parseInt(args[0]), args[1], Arrays.copyOfRange(args, 2, args.length));
        System.out.println("sensor cloud stand-in on http://127.0.0.1:" + cloud.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String uri = URLDecoder.decode(exchange.getRequestURI().toString(), "UTF-8");
        String body = read(exchange.getRequestBody());
        String reply;
        try {
            if (uri.contains("inode_update.php")) reply = version;
            else if (uri.contains("action]=mobile")) reply = register(field(body, "mck"));
            else if (uri.contains("action]=log")) reply = readings(body);
            else reply = "";
        } catch (Exception e) {
            reply = "";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String register(String mck) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MCrypt.SECRET_KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(MCrypt.IV.getBytes("UTF-8")));
        byte[] encrypted = new byte[mck.length() / 2];
        for (int i = 0; i < encrypted.length; i++) {
            encrypted[i] = (byte) Integer.parseInt(mck.substring(2 * i, 2 * i + 2), 16);
        }
        String json = new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        String mac = field(json, "mac");
        String key = field(json, "key");
        String outcome = key.isEmpty() ? "error1" : key.equals(sensorKey(mac.toLowerCase())) ? mac : "error";
        String date = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        return MCrypt.bytesToHex(new MCrypt().encrypt("SALT_PREFIX_PLACEHOLDER" + field(json, "ttkey") + date + "SALT_SEPARATOR_PLACEHOLDER" + outcome));
    }

    /** The key printed on a sensor: ten characters picked from an MD5 of its address and a salt. */
    private static String sensorKey(String address) throws Exception {
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest((address + "SALT_PLACEHOLDER").getBytes())) {
            md5.append(String.format("%02x", b & 0xFF));
        }
        StringBuilder key = new StringBuilder();
        for (int i : new int[]{0, 1, 5, 7, 2, 9, 31, 14, 18, 5}) {
            key.append(md5.charAt(i));
        }
        return key.toString();
    }

    private String readings(String body) {
        if (!accountKeys.contains(field(body, "skey"))) return "skey=false";
        return field(body, "produkty").equals("[]") ? "skey=noproduct" : "skey=true";
    }

    /** A string or number field of a flat JSON object. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":(\"((?:[^\"\\\\]|\\\\.)*)\"|(-?[0-9.]+))").matcher(json);
        if (!m.find()) return "";
        return m.group(2) != null ? m.group(2).replace("\\\"", "\"").replace("\\/", "/") : m.group(3);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }
}
