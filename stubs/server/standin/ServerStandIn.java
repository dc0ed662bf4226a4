/*
 * Stand-in for the servers that the app names and that can't be had here: the registration
 * service (version, events, authorization codes), the registration host (card status,
 * registration), the test-drive service (queues, SMS gateway), the event's car list and the
 * email checking service. One small HTTP server on 127.0.0.1; the JVM's standard proxy settings
 * send the app's requests to it, and for https it answers CONNECT and speaks TLS as the asked
 * host with a certificate from its own CA, which the JVM trusts through javax.net.ssl.trustStore.
 * Its answers come from the files in stubs/server/data and from the requests' own values.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class ServerStandIn {
    private static final String DATA = "stubs/server/data/";
    private static ServerStandIn running;

    /** Registered clients: card number to phone. */
    public final Map<String, String> phoneByCard = new HashMap<>();
    /** Queue of clients per test-drive car uid. */
    public final Map<String, Integer> queueByCar = new HashMap<>();
    /** Each SMS the app asked to send: "number: text". */
    public final List<String> sentSms = Collections.synchronizedList(new ArrayList<String>());
    /** Each address the app asked, with its scheme. */
    public final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
    private int mailCredits = 1000;

    private final ServerSocket serverSocket;
    private final SSLContext sslContext;

    /**
     * Starts the stand-in once per class loader and points the JVM's proxy and trust settings at
     * it; later calls give the running one.
     */
    public static synchronized ServerStandIn start() throws Exception {
        if (running == null) {
            running = new ServerStandIn();
        }
        return running;
    }

    private ServerStandIn() throws Exception {
        HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0).commonName("Stand-in CA").build();
        HeldCertificate.Builder host = new HeldCertificate.Builder().signedBy(ca).commonName("stand-in");
        for (String name : new String[]{"app.registration-service.example", "api.example",
                "app.registration-host.example", "api.service.example", "api.hubuco.com"}) {
            host.addSubjectAlternativeName(name);
        }
        KeyManager keyManager = new HandshakeCertificates.Builder().heldCertificate(host.build()).build().keyManager();
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(new KeyManager[]{keyManager}, null, null);

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stand-in-ca", ca.certificate());
        File trustFile = File.createTempFile("stand-in-ca", ".p12");
        trustFile.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, "stand-in".toCharArray());
        }

        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        String port = String.valueOf(serverSocket.getLocalPort());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        final Socket socket = serverSocket.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "server stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            List<String> head = readHead(in);
            String[] requestLine = head.get(0).split(" ");
            String method = requestLine[0];
            String target = requestLine[1];
            if (method.equals("CONNECT")) {
                String host = target.substring(0, target.indexOf(':'));
                socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                socket.getOutputStream().flush();
                SSLSocket tls = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, socket.getPort(), true);
                tls.setUseClientMode(false);
                tls.startHandshake();
                in = tls.getInputStream();
                head = readHead(in);
                requestLine = head.get(0).split(" ");
                method = requestLine[0];
                target = "https://" + host + requestLine[1];
                socket = tls;
            }
            // Only a body announced by Content-Length is read. A chunked request body, which an
            // HTTP/1.1 server must accept, would be left unread here and parsed as an empty form.
            int contentLength = 0;
            for (String header : head) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    contentLength = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] body = new byte[contentLength];
            for (int read = 0; read < contentLength; ) {
                int n = in.read(body, read, contentLength - read);
                if (n < 0) break;
                read += n;
            }
            asked.add(target);
            String withoutScheme = target.substring(target.indexOf("://") + 3);
            int slash = withoutScheme.indexOf('/');
            String host = withoutScheme.substring(0, slash);
            String path = withoutScheme.substring(slash);
            String query = "";
            if (path.contains("?")) {
                query = path.substring(path.indexOf('?') + 1);
                path = path.substring(0, path.indexOf('?'));
            }
            Map<String, String> form = parseForm(method.equals("GET") ? query : new String(body, StandardCharsets.UTF_8));
            String[] answer = answer(method, host, path, form);
            byte[] bytes = answer[1].getBytes(StandardCharsets.UTF_8);
            // Each connection carries exactly one request and is closed after the answer, which is
            // marked Connection: close. An HTTP/1.1 server keeps connections open by default, but
            // here the client must open a new connection for every call.
            String response = "HTTP/1.1 " + answer[0] + "\r\nContent-Type: " + answer[2] + "; charset=utf-8\r\nContent-Length: "
                    + bytes.length + "\r\nConnection: close\r\n\r\n";
            OutputStream out = socket.getOutputStream();
            out.write(response.getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads the request line and headers byte by byte, so that nothing after them is buffered. */
    private static List<String> readHead(InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            if (b == '\n') {
                String text = line.toString("ISO-8859-1").trim();
                if (text.isEmpty()) break;
                lines.add(text);
                line.reset();
            } else {
                line.write(b);
            }
        }
        if (lines.isEmpty()) throw new IOException("no request");
        return lines;
    }

    private static Map<String, String> parseForm(String encoded) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    /** The token that Function.findMD5 makes: md5 of the lower-cased, sorted values + "+100500". */
    private static boolean tokenIsValid(Map<String, String> form) throws Exception {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!field.getKey().equals("token")) values.add(field.getValue().toLowerCase());
        }
        Collections.sort(values);
        StringBuilder joined = new StringBuilder();
        for (String value : values) joined.append(value);
        joined.append("+100500");
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(joined.toString().getBytes())) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equals(form.get("token"));
    }

    private static String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA + name).toPath()), StandardCharsets.UTF_8);
    }

    private static String[] json(Object... keysAndValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (i > 0) sb.append(',');
            String value = String.valueOf(keysAndValues[i + 1]).replace("\\", "\\\\").replace("\"", "\\\"");
            sb.append('"').append(keysAndValues[i]).append("\":\"").append(value).append('"');
        }
        return new String[]{"200 OK", sb.append('}').toString(), "application/json"};
    }

    private synchronized String[] answer(String method, String host, String path, Map<String, String> form) throws Exception {
        if (host.equals("api.hubuco.com") && method.equals("GET")) {
            return checkMail(form.get("email"));
        }
        if (!method.equals("POST")) {
            return new String[]{"405 Method Not Allowed", "Method not allowed", "text/plain"};
        }
        if (!tokenIsValid(form)) {
            return new String[]{"403 Forbidden", "{\"error\":\"wrong token\"}", "application/json"};
        }
        String site = host + path;
        if (site.equals("app.registration-service.example/api.php") && form.containsKey("version11")) {
            return json("version", data("version.txt").trim());
        }
        if (site.equals("app.registration-service.example/EventsRGO.xml")) {
            return new String[]{"200 OK", data("EventsRGO.xml"), "text/xml"};
        }
        if (site.equals("events.example/TestDriveModels.xml")) {
            return new String[]{"200 OK", data("TestDriveModels.xml"), "text/xml"};
        }
        if (site.equals("api.example/api.php") && form.containsKey("version1")) {
            List<String> codes = Arrays.asList(data("codes.txt").split("\\s+"));
            return json("result", String.valueOf(codes.contains(form.get("version1"))));
        }
        if (site.equals("app.registration-host.example/api.php") && form.containsKey("CardStatus")) {
            String number = form.get("CardNumber");
            String phone = number.startsWith("+7") ? (phoneByCard.containsValue(number) ? number : null) : phoneByCard.get(number);
            return phone == null ? json("CardStatus", "NoCard", "PhoneNumber", "") : json("CardStatus", "ActiveCard", "PhoneNumber", phone);
        }
        if (site.equals("app.registration-host.example/api.php") && form.containsKey("CardRegistration")) {
            String card = form.get("CardNumber");
            String phone = form.get("PhoneNumber");
            for (String field : new String[]{"LastName", "Name", "Patronymic", "Gender", "Birthday", "Email", "WorkerName", "Event"}) {
                if (form.get(field) == null || form.get(field).isEmpty()) return json("result", "false");
            }
            if (!card.matches("29800000\\d{5}") || !phone.matches("\\+7\\d{10}") || phoneByCard.containsKey(card)) {
                return json("result", "false");
            }
            phoneByCard.put(card, phone);
            return json("result", "true");
        }
        if (site.equals("api.service.example/api.php") && form.containsKey("testdrive_uid")) {
            String car = form.get("uid");
            int before = queueByCar.containsKey(car) ? queueByCar.get(car) : 0;
            queueByCar.put(car, before + 1);
            return new String[]{"200 OK", String.valueOf(before), "text/plain"};
        }
        if (site.equals("api.service.example/api.php") && form.containsKey("send")) {
            sentSms.add(form.get("smsnum") + ": " + form.get("Memo"));
            return new String[]{"200 OK", "OK", "text/plain"};
        }
        return new String[]{"404 Not Found", "Not found", "text/plain"};
    }

    /** Judges an address from itself: syntax, disposable and free-mail domains, role names. */
    private String[] checkMail(String email) throws IOException {
        long started = System.nanoTime();
        if (email == null || email.isEmpty()) {
            return json("email", "", "result", "error", "resultcode", "5", "subresult", "", "free", "false", "role", "false",
                    "didyoumean", "", "credits", mailCredits, "bulk_credits", 0, "renewing_credits", 0, "system", "stand-in",
                    "executiontime", 0, "error", "Не указан адрес почты");
        }
        Properties rules = new Properties();
        try (InputStream in = new FileInputStream(DATA + "mail.properties")) {
            rules.load(in);
        }
        mailCredits--;
        String address = email.trim().toLowerCase();
        boolean valid = address.matches("[a-z0-9._%+-]+@[a-z0-9-]+(\\.[a-z0-9-]+)*\\.[a-z]{2,}");
        String local = valid ? address.substring(0, address.indexOf('@')) : "";
        String domain = valid ? address.substring(address.indexOf('@') + 1) : "";
        String result = !valid ? "invalid" : inList(rules, "disposable", domain) ? "disposable" : "ok";
        String resultCode = result.equals("ok") ? "1" : "6";
        String subResult = !valid ? "syntax_error" : result.equals("disposable") ? "is_disposable" : "mailbox_exists";
        return json("email", email, "result", result, "resultcode", resultCode, "subresult", subResult,
                "free", inList(rules, "free", domain), "role", inList(rules, "role", local), "didyoumean", "",
                "credits", mailCredits, "bulk_credits", 0, "renewing_credits", 0, "system", "stand-in",
                "executiontime", String.format(Locale.US, "%.3f", (System.nanoTime() - started) / 1e9), "error", "");
    }

    private static boolean inList(Properties rules, String list, String value) {
        return Arrays.asList(rules.getProperty(list, "").split(",")).contains(value);
    }
}
