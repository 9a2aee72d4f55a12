/*
 * Part of the stand-in server: a forward proxy that brings the hosts the real Qiniu upload SDK calls
 * (its zone query at https://uc.qbox.me, and any plain-HTTP host) to the stand-in server. The JVM's proxy
 * settings point here (AppServer.routeQiniuHere). A CONNECT is answered, its TLS ended with a certificate
 * made once by the JDK's keytool (trusted through the trust store that routeQiniuHere names), and the
 * requests inside are passed to the stand-in server; a plain proxied request is passed on as it is.
 */
package stubserver;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;

final class ProxyTunnel {
    static final String PASSWORD = "standin";
    private static final Path DIR = Paths.get(System.getProperty("java.io.tmpdir"), "stubserver-tls");

    private final int target;
    private final ServerSocket socket;

    ProxyTunnel(int target) throws IOException {
        this.target = target;
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    Thread t = new Thread(() -> handle(s), "stubserver-proxy");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stubserver-proxy-accept");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void handle(Socket client) {
        try {
            InputStream in = client.getInputStream();
            byte[] head = readHead(in);
            String first = new String(head, StandardCharsets.ISO_8859_1).split("\r\n", 2)[0];
            Socket up = new Socket("127.0.0.1", target);
            if (first.startsWith("CONNECT ")) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.getOutputStream().flush();
                SSLSocket tls = (SSLSocket) sslContext().getSocketFactory().createSocket(client, null, client.getPort(), true);
                tls.setUseClientMode(false);
                tls.startHandshake();
                client = tls;
            } else {
                up.getOutputStream().write(head);
            }
            pipe(client, up);
            pipe(up, client);
        } catch (Exception e) {
            System.out.println("stand-in server proxy: " + e);
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        for (int b; matched < 4 && (b = in.read()) >= 0; ) {
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return head.toByteArray();
    }

    private static void pipe(Socket from, Socket to) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[8192];
            try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    out.flush();
                }
            } catch (IOException ignored) {
            } finally {
                try {
                    from.close();
                    to.close();
                } catch (IOException ignored) {
                }
            }
        }, "stubserver-pipe");
        t.setDaemon(true);
        t.start();
    }

    private static SSLContext context;

    private static synchronized SSLContext sslContext() throws Exception {
        if (context == null) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keyStore())) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            context = ctx;
        }
        return context;
    }

    /** The proxy's key and certificate (for uc.qbox.me and this machine), made once with keytool. */
    static synchronized Path keyStore() throws IOException {
        Path file = DIR.resolve("proxy.p12");
        if (Files.exists(file)) return file;
        Files.createDirectories(DIR);
        Path tmp = DIR.resolve("proxy-" + java.util.UUID.randomUUID() + ".p12");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=uc.qbox.me", "-ext", "SAN=dns:uc.qbox.me,dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", tmp.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        try {
            byte[] out = readAll(p.getInputStream());
            if (p.waitFor() != 0) throw new IOException("keytool: " + new String(out, StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        Files.move(tmp, file, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        return file;
    }

    /** The JDK's trusted certificates plus the proxy's certificate. */
    static synchronized Path trustStore() {
        Path file = DIR.resolve("trust.p12");
        if (Files.exists(file)) return file;
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keyStore())) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            Path cacerts = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts");
            if (Files.exists(cacerts)) {
                KeyStore jdk = KeyStore.getInstance(KeyStore.getDefaultType());
                try (InputStream in = Files.newInputStream(cacerts)) {
                    jdk.load(in, null);
                }
                for (Enumeration<String> e = jdk.aliases(); e.hasMoreElements(); ) {
                    String alias = e.nextElement();
                    Certificate cert = jdk.getCertificate(alias);
                    if (cert != null) trust.setCertificateEntry(alias, cert);
                }
            }
            trust.setCertificateEntry("stubserver-standin", keys.getCertificate("standin"));
            Path tmp = DIR.resolve("trust-" + java.util.UUID.randomUUID() + ".p12");
            try (OutputStream out = Files.newOutputStream(tmp)) {
                trust.store(out, PASSWORD.toCharArray());
            }
            Files.move(tmp, file, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
            return file;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server: trust store", e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }
}
