package com.ixtefen.vetvchannel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the bug-report server at http://bugreport.example: replaces POST
 * /restful/bug/save, which takes the report as a JSON body (location, os, device, email, bug_type,
 * content, resolution, and attachmentN_name with attachmentN_content, Base64, for each filled
 * slot). Each report is kept in REPORTS and written to a new target/bugreports/<n>/ as report.json
 * (without the contents) and its decoded attachments; the answer is {"result":"Success"}, or
 * {"result":"Failure"} for a report without an email or a content.
 */
public class BugReportStub implements HttpHandler {
    /**
     * A kept report: its fields without the attachments' contents, the decoded attachments by their
     * file names, and the folder they were written to.
     */
    public static final class Report {
        public final JSONObject fields = new JSONObject();
        public final Map<String, byte[]> attachments = new LinkedHashMap<>();
        public Path dir;
    }

    public static final List<Report> REPORTS = Collections.synchronizedList(new ArrayList<>());

    /**
     * Set by a test to refuse every report with {"result":"Failure"}; the test clears it again.
     */
    public static volatile boolean sRefuse;

    /**
     * Set by a test to fail every call as a server error; the test clears it again.
     */
    public static volatile boolean sFail;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/restful/bug/save")
                || !"POST".equals(exchange.getRequestMethod())) {
            StubServers.send(exchange, 404, "text/plain", "no such call");
            return;
        }
        if (sFail) {
            StubServers.send(exchange, 500, "text/plain", "failing on purpose");
            return;
        }
        try {
            JSONObject body = new JSONObject(StubServers.readBody(exchange));
            if (sRefuse || body.optString("email").trim().isEmpty()
                    || body.optString("content").trim().isEmpty()) {
                StubServers.sendJson(exchange, 200, "{\"result\":\"Failure\"}");
                return;
            }
            Report report = new Report();
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.matches("attachment\\d_content")) {
                    report.fields.put(key, body.getString(key));
                }
            }
            for (int slot = 1; slot <= 3; slot++) {
                String content = body.optString("attachment" + slot + "_content", null);
                if (content != null) {
                    String name = body.optString("attachment" + slot + "_name", "image.jpg");
                    report.attachments.put("attachment" + slot + "_" + Paths.get(name).getFileName(),
                            Base64.getMimeDecoder().decode(content));
                }
            }
            synchronized (REPORTS) {
                write(report);
                REPORTS.add(report);
            }
            StubServers.sendJson(exchange, 200, "{\"result\":\"Success\"}");
        } catch (JSONException | IllegalArgumentException e) {
            StubServers.sendJson(exchange, 400, "{\"result\":\"Failure\",\"message\":\"bad request\"}");
        }
    }

    /**
     * Writes the report into the first free target/bugreports/<n>/, so earlier runs' reports stay.
     */
    private static void write(Report report) throws IOException {
        int number = 0;
        do {
            report.dir = Paths.get("target", "bugreports", String.valueOf(++number));
        } while (Files.exists(report.dir));
        Files.createDirectories(report.dir);
        Files.writeString(report.dir.resolve("report.json"), report.fields.toString(), StandardCharsets.UTF_8);
        for (Map.Entry<String, byte[]> attachment : report.attachments.entrySet()) {
            Files.write(report.dir.resolve(attachment.getKey()), attachment.getValue());
        }
    }
}
