/*
 * After loading the data rows, start binds the loopback address, routes /su to suggest and sends
 * every other path to search, since HttpServer picks the longest matching context. search answers
 * 403 unless a and b both decrypt and a matches its pattern. It then keeps the rows whose code
 * equals cx and whose title or content holds q, and returns ten of them from start. Each result
 * has q wrapped in <b> marks and its url URL-encoded, and resultCount reports the full match
 * count.
 */
package com.brarovia.panso.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the two web services that NetUtil calls and that can't be had here: the keyword
 * suggestion service (GET /su?wd=) and the search service (POST / with the DES-encrypted form
 * fields a and b). It answers from the share links in stubs/web-services-data.tsv (search code,
 * title, content, url, tab-separated). NetUtil's requests reach it through the JVM's
 * http.proxyHost and http.proxyPort. Run by hand: java -cp target/classes:<android-all jar>
 * com.brarovia.panso.stub.WebServiceStub PORT
 */
public class WebServiceStub {

    private static final int PAGE_SIZE = 10;

    private final List<String[]> rows = new ArrayList<String[]>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        new WebServiceStub().start(Integer.parseInt(args[0]));
    }

    public void start(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/web-services-data.tsv"), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/su", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                suggest(exchange);
            }
        });
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    search(exchange);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    // ["wd", ["title", ...]]: up to ten distinct titles that contain wd.
    private void suggest(HttpExchange exchange) throws IOException {
        String wd = query(exchange.getRequestURI().getRawQuery()).get("wd");
        Set<String> titles = new LinkedHashSet<String>();
        for (String[] row : rows) {
            if (wd != null && !wd.isEmpty() && row[1].contains(wd) && titles.size() < PAGE_SIZE) {
                titles.add(row[1]);
            }
        }
        answer(exchange, 200, new JSONArray().put(wd).put(new JSONArray(titles)).toString());
    }

    private void search(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String time = decrypt(form.get("a"), "DESKEY01");
        String crawl = decrypt(form.get("b"), "DESKEY02");
        if (time == null || crawl == null || !time.matches("pansoexampledev;\\d+")) {
            answer(exchange, 403, "{\"error\":\"bad request\"}");
            return;
        }
        Map<String, String> params = query(crawl);
        String keyword = params.get("q") == null ? "" : params.get("q");
        int start = params.containsKey("start") ? Integer.parseInt(params.get("start")) : 0;
        List<String[]> matches = new ArrayList<String[]>();
        for (String[] row : rows) {
            if (row[0].equals(params.get("cx")) && !keyword.isEmpty() && (row[1].contains(keyword) || row[2].contains(keyword))) {
                matches.add(row);
            }
        }
        JSONArray results = new JSONArray();
        for (int i = start; i < matches.size() && i < start + PAGE_SIZE; i++) {
            String[] row = matches.get(i);
            results.put(new JSONObject()
                    .put("title", row[1].replace(keyword, "<b>" + keyword + "</b>"))
                    .put("content", row[2].replace(keyword, "<b>" + keyword + "</b>"))
                    .put("url", URLEncoder.encode(row[3], "utf-8")));
        }
        JSONObject cursor = new JSONObject().put("resultCount", String.valueOf(matches.size()));
        answer(exchange, 200, new JSONObject()
                .put("responseData", new JSONObject().put("results", results).put("cursor", cursor)).toString());
    }

    // The inverse of com.brarovia.panso.util.DES.encrypt; null when the text does not decrypt.
    private static String decrypt(String base64, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> query(String text) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
                }
            }
        }
        return map;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
