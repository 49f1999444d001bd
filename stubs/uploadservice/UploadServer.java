// Stand-in for the upload service at https://upload.service.example/app, which cannot be reached
// from here: a small HTTPS server on the JDK's own com.sun.net.httpserver, with a self-signed
// certificate for upload.service.example made at each start. handler=2 tells whether the user
// already uploaded a photo of that size; handler=4 stores the multipart part "file".
// The app keeps its URL: its client must trust the certificate and reach the host on this port.
package uploadservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class UploadServer {
    private final HttpsServer server;
    /** The certificate that the server shows, for the client to trust. */
    public final HeldCertificate certificate = new HeldCertificate.Builder()
            .addSubjectAlternativeName("upload.service.example").build();
    /** Uploaded photos, one file each, named user id and size in bytes. */
    public final File dir;

    public UploadServer(int port) throws IOException {
        dir = Files.createTempDirectory("uploads").toFile();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(
                new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext()));
        server.createContext("/app", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body = readAll(exchange.getRequestBody());
        String user = query.get("userid");
        String reply;
        if (isEmpty(user) || isEmpty(query.get("token"))) {
            reply = reply("fail", "用户未登录", "");
        } else if ("2".equals(query.get("handler"))) {
            boolean exists = new File(dir, user + "_" + query.get("photosize")).exists();
            reply = reply("success", "", exists ? "照片已存在" : "照片不存在");
        } else if ("4".equals(query.get("handler"))) {
            byte[] file = filePart(body, exchange.getRequestHeaders().getFirst("Content-Type"));
            if (file == null || file.length == 0) {
                reply = reply("fail", "没有上传文件", "");
            } else {
                Files.write(new File(dir, user + "_" + file.length).toPath(), file);
                reply = reply("success", "", "上传成功");
            }
        } else {
            reply = reply("fail", "未知请求", "");
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The bytes of the multipart part named "file", or null when there is none. */
    private static byte[] filePart(byte[] body, String contentType) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String part : text.split(boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).contains("name=\"file\"")) {
                int end = part.endsWith("\r\n") ? part.length() - 2 : part.length();
                return part.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static String reply(String status, String errmsg, String data) {
        return "{\"status\":\"" + status + "\",\"errmsg\":\"" + errmsg + "\",\"data\":\"" + data + "\"}";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        UploadServer server = new UploadServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("upload service on 127.0.0.1:" + server.getPort() + ", files in " + server.dir);
    }
}
