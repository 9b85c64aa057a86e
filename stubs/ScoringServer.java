/*
 * Stand-in for the scoring server, which can't be had here. It serves what the app calls, computing
 * each answer from the request and from the data files in stubs/data:
 *   POST /appsc/login.php?typelogin=eid|league|myplus  the event XML of the account that the posted
 *        credentials name (accounts.txt), 401 with a text otherwise; for myplus a login and a token
 *   POST /appini/v5/connectapp.json                   the configuration flags (connectapp.json)
 *   POST /firetoken.php                               keeps the posted FCM token (firetokens.txt)
 *   POST /scin/scores.php, /scin/scoresplus.php       keeps the uploaded score file; scoresplus
 *        answers the XML of the attest player's holes, worked out from the file's scorer and attest lines
 * It speaks HTTPS, with a self-signed certificate for 127.0.0.1 that the JDK's keytool makes at each
 * start; a client trusts it through the key store that keyStore() names (password KEY_STORE_PASSWORD).
 * Run: java stubs/ScoringServer.java [port] [data folder] [uploads folder]   (8089 stubs/data stubs/uploads)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ScoringServer {
    public static final String KEY_STORE_PASSWORD = "stand-in";
    private final HttpsServer server;
    private final Path data;
    private final Path uploads;
    private final Path keyStore;

    public ScoringServer(int port, Path data, Path uploads) throws IOException {
        this.data = data;
        this.uploads = Files.createDirectories(uploads);
        keyStore = newKeyStore();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls(keyStore)));
        server.createContext("/appsc/login.php", this::login);
        server.createContext("/appini/v5/connectapp.json",
                ex -> answer(ex, 200, Files.readString(data.resolve("connectapp.json"))));
        server.createContext("/firetoken.php", this::fireToken);
        server.createContext("/scin/scores.php", ex -> upload(ex, false));
        server.createContext("/scin/scoresplus.php", ex -> upload(ex, true));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ScoringServer server = new ScoringServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                Paths.get(args.length > 1 ? args[1] : "stubs/data"),
                Paths.get(args.length > 2 ? args[2] : "stubs/uploads"));
        System.out.println("Scoring server stand-in at " + server.address());
    }

    /** The address that the app's setting golfscoring.server takes. */
    public String address() {
        return "https://" + hostAndPort();
    }

    public Path keyStore() {
        return keyStore;
    }

    public Path uploads() {
        return uploads;
    }

    public void stop() {
        server.stop(0);
    }

    /** A new PKCS12 key store holding a self-signed certificate for 127.0.0.1, made by keytool. */
    private static Path newKeyStore() throws IOException {
        Path keyStore = Files.createTempDirectory("stand-in-tls").resolve("stand-in.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=IP:127.0.0.1", "-validity", "30", "-storetype", "PKCS12",
                "-keystore", keyStore.toString(), "-storepass", KEY_STORE_PASSWORD)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool made no certificate");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return keyStore;
    }

    private static SSLContext tls(Path keyStore) throws IOException {
        try (InputStream in = Files.newInputStream(keyStore)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEY_STORE_PASSWORD.toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, KEY_STORE_PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private String hostAndPort() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private void login(HttpExchange ex) throws IOException {
        String type = ex.getRequestURI().getQuery().replaceFirst(".*typelogin=", "");
        Map<String, String> form = form(ex);
        for (String[] account : accounts()) {
            if (!account[0].equals(type)) {
                continue;
            }
            if (type.equals("eid") && account[1].equals(form.get("eid"))) {
                answer(ex, 200, event(account[2]));
                return;
            }
            if (type.equals("league") && account[1].equals(form.get("user"))
                    && account[2].equals(form.get("code")) && account[3].equals(form.get("league"))) {
                answer(ex, 200, event(account[4]));
                return;
            }
            if (type.equals("myplus") && account[1].equals(form.get("user")) && account[2].equals(form.get("code"))) {
                answer(ex, 200, "<myplus><login>ok</login><token>" + account[3] + "</token></myplus>");
                return;
            }
        }
        if (type.equals("myplus")) {
            answer(ex, 200, "<myplus><login>error</login><token>Wrong email or password</token></myplus>");
        } else {
            answer(ex, 401, "No account matches these credentials");
        }
    }

    private void fireToken(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        String line = form.get("user") + " " + form.get("league") + " " + form.get("typelogin") + " "
                + form.get("token") + "\n";
        Files.writeString(uploads.resolve("firetokens.txt"), line, StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
        answer(ex, 200, "OK");
    }

    private void upload(HttpExchange ex, boolean plus) throws IOException {
        String boundary = ex.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        for (String part : body.split("--" + boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            String name = headers.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            String value = part.substring(headersEnd + 4, part.length() - 2);
            if (headers.contains("filename=\"")) {
                fileName = Paths.get(headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1")).getFileName().toString();
            }
            fields.put(name, value);
        }
        boolean known = false;
        for (String[] account : accounts()) {
            known |= account[0].equals("league") && account[1].equals(fields.get("user"))
                    && account[2].equals(fields.get("code"));
        }
        if (!known || fileName == null) {
            answer(ex, 200, "LOGIN ERROR: unknown user or code");
            return;
        }
        String scores = fields.get("file");
        Files.write(uploads.resolve(fileName), scores.getBytes(StandardCharsets.ISO_8859_1));
        answer(ex, 200, plus ? scoresPlus(scores) : "FILE_UPLOADED: " + fileName);
    }

    /**
     * The file holds six header lines (user, round, game, group, scorer id, WTOT), the scorer's holes
     * (six fields a hole, strokes first), then optionally "attest", the attest player's id and that
     * player's strokes. Each hole answers the scorer's strokes as score beside the attest strokes.
     */
    static String scoresPlus(String scores) {
        String[] lines = scores.split("\r?\n");
        String[] holes = lines[6].split(",");
        boolean withAttest = lines.length > 9 && lines[7].equals("attest");
        String[] attest = withAttest ? lines[9].split(",") : new String[0];
        StringBuilder xml = new StringBuilder("<scores><player ObrenoPlayerID=\"")
                .append(withAttest ? lines[8] : lines[4]).append("\">");
        for (int hole = 0; hole * 6 < holes.length; hole++) {
            xml.append("<hole no=\"").append(hole + 1).append("\" score=\"").append(holes[hole * 6]).append('"');
            if (hole < attest.length) {
                xml.append(" attest=\"").append(attest[hole]).append('"');
            }
            xml.append("/>");
        }
        return xml.append("</player></scores>").toString();
    }

    private List<String[]> accounts() throws IOException {
        List<String[]> accounts = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve("accounts.txt"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                accounts.add(line.trim().split("\\s+"));
            }
        }
        return accounts;
    }

    /** An event's XML names this server as the address its scores are posted to. */
    private String event(String file) throws IOException {
        return Files.readString(data.resolve("events").resolve(file)).replace("{server}", hostAndPort());
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        String type = text.startsWith("<") ? "text/xml" : text.startsWith("{") ? "application/json" : "text/plain";
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
