/*
 * Stand-in for the translation server that TranslationSubmitTask posts user translations to (it
 * cannot be reached here). A run or test starts it on this machine and points the task's host at
 * it with the JVM's http.proxyHost/http.proxyPort settings, so the task's URL stays as written.
 * It keeps every submission it got and answers {"success":true} only for a well-formed one: the
 * query names app_package, lang_code, android_id and info, and the form body holds e[name] and
 * t[name] for the same names, at least one.
 */
package com.solvelin.translations;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TranslationServerStandIn {
    public static final String PATH = "/android/services/api/translations/add.php";

    /** One accepted submission: the query fields, and the English and translated text by string name. */
    public static class Submission {
        public final Map<String, String> query;
        public final Map<String, String> english = new LinkedHashMap<>(), translated = new LinkedHashMap<>();

        Submission(Map<String, String> query) { this.query = query; }
    }

    public final List<Submission> received = Collections.synchronizedList(new ArrayList<Submission>());
    private final HttpServer server;

    /** Starts on a free port of 127.0.0.1. */
    public TranslationServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public int getPort() { return server.getAddress().getPort(); }

    /** Sends the JVM's plain HTTP through this server, which then stands for every host. */
    public void routeHttpHere() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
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
