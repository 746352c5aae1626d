/*
 * Stand-in for the translation server that TranslationSubmitTask posts user translations to (it
 * cannot be reached here). A run or test starts it on this machine and points the task's host at
 * it with the JVM's https.proxyHost/https.proxyPort settings, so the task's URL stays as written:
 * a small proxy tunnels each CONNECT to the stand-in's HTTPS server, whose certificate for
 * translations.example keytool makes at the start and the JVM is then told to trust.
 * It keeps every submission it got and answers {"success":true} only for a well-formed one: the
 * query names app_package, lang_code, android_id and info, and the form body holds e[name] and
 * t[name] for the same names, at least one.
 */
package com.solvelin.translations;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class TranslationServerStandIn {
    public static final String PATH = "/android/services/api/translations/add.php";

    /** One accepted submission: the query fields, and the English and translated text by string name. */
    public static class Submission {
        public final Map<String, String> query;
        public final Map<String, String> english = new LinkedHashMap<>(), translated = new LinkedHashMap<>();

        Submission(Map<String, String> query) { this.query = query; }
    }

    public final List<Submission> received = Collections.synchronizedList(new ArrayList<Submission>());
    private final HttpsServer server;
    private final ServerSocket proxy;
    private final SSLContext tls;
    private SSLSocketFactory jvmSocketFactory;

    /** Starts the HTTPS server and its proxy on free ports of 127.0.0.1. */
    public TranslationServerStandIn() throws IOException, GeneralSecurityException, InterruptedException {
        tls = selfSignedTls();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext(PATH, this::handle);
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::acceptTunnels);
    }

    /** The proxy's port. */
    public int getPort() { return proxy.getLocalPort(); }

    /** Sends the JVM's HTTPS through this server, which then stands for every host, and trusts its certificate. */
    public void routeHttpsHere() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(getPort()));
        jvmSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    public void stop() throws IOException {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        if(jvmSocketFactory != null)
            HttpsURLConnection.setDefaultSSLSocketFactory(jvmSocketFactory);
        proxy.close();
        server.stop(0);
    }

    /** A key and certificate for translations.example, made by the JDK's keytool, which this context also trusts. */
    private static SSLContext selfSignedTls() throws IOException, GeneralSecurityException, InterruptedException {
        File store = File.createTempFile("translation-server", ".p12");
        store.delete();
        store.deleteOnExit();
        char[] password = "stand-in".toCharArray();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(password),
                "-alias", "server", "-keyalg", "RSA", "-dname", "CN=translations.example",
                "-ext", "SAN=dns:translations.example", "-validity", "2").inheritIO().start();
        if(keytool.waitFor() != 0)
            throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try(InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("server", keys.getCertificate("server"));
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "translation server stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptTunnels() {
        while(!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            } catch(IOException closed) {
                return;
            }
        }
    }

    /** Answers a CONNECT, whatever its host, and then carries the bytes between the client and the HTTPS server. */
    private void tunnel(Socket client) {
        try(Socket c = client; Socket target = new Socket("127.0.0.1", server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for(int lineEnds = 0, b; lineEnds < 4 && (b = in.read()) >= 0; ) // the request ends with an empty line
                lineEnds = (b == '\r' || b == '\n') ? lineEnds + 1 : 0;
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> {
                try {
                    in.transferTo(target.getOutputStream());
                    target.shutdownOutput();
                } catch(IOException ignored) {
                }
            });
            target.getInputStream().transferTo(c.getOutputStream());
        } catch(IOException ignored) {
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try(InputStream in = exchange.getRequestBody()) {
            Submission submission = new Submission(parse(exchange.getRequestURI().getRawQuery()));
            Map<String, String> form = parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for(Map.Entry<String, String> field : form.entrySet()) {
                String key = field.getKey();
                if(key.matches("[et]\\[.+\\]"))
                    (key.charAt(0) == 'e' ? submission.english : submission.translated).put(key.substring(2, key.length() - 1), field.getValue());
            }
            String problem = check(exchange.getRequestMethod(), submission);
            if(problem == null) {
                received.add(submission);
                answer = "{\"success\":true}";
            } else
                answer = "{\"error\":\"" + problem + "\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try(OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String check(String method, Submission s) {
        if(!"POST".equals(method))
            return "POST only";
        for(String field : new String[]{"app_package", "lang_code", "android_id", "info"})
            if(s.query.get(field) == null || s.query.get(field).isEmpty())
                return "missing " + field;
        if(!s.query.get("info").startsWith("{"))
            return "info is no JSON object";
        if(s.english.isEmpty() || !s.english.keySet().equals(s.translated.keySet()))
            return "e[] and t[] do not pair";
        return null;
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if(encoded != null && !encoded.isEmpty())
            for(String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return fields;
    }
}
