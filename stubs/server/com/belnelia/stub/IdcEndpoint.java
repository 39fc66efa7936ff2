package com.belnelia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The statistics (IDC) server: POST /idc/report (batches) and /idc/collect (on-time events) take
 * a report {header:{...}, event:[...]}, keep it in memory and answer {ret:"0", count:n}; a body
 * that is no such report gets 400. GET /idc/received?path=report|collect gives back the reports
 * kept so far, oldest first, so a run can read what arrived.
 */
class IdcEndpoint implements StubServer.Endpoint {

    private final Map<String, List<JsonElement>> received = new LinkedHashMap<>();

    @Override
    public StubServer.Reply handle(StubServer server, StubServer.Request request) throws IOException {
        String name = request.path.substring("/idc/".length());
        if ("received".equals(name)) {
            synchronized (received) {
                List<JsonElement> list = received.get(request.param("path", ""));
                return StubServer.Reply.json(list == null ? new ArrayList<JsonElement>() : list);
            }
        }
        if (!"report".equals(name) && !"collect".equals(name)) {
            return StubServer.Reply.notFound(request.path);
        }
        if (!"POST".equals(request.method)) {
            return new StubServer.Reply(405, "text/plain; charset=utf-8",
                    "POST only".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject report;
        try {
            report = new JsonParser().parse(request.body).getAsJsonObject();
            if (!report.has("header") || !report.get("event").isJsonArray()) {
                throw new IllegalStateException("no header or event list");
            }
        } catch (RuntimeException e) {
            return new StubServer.Reply(400, "text/plain; charset=utf-8",
                    ("bad report: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
        synchronized (received) {
            List<JsonElement> list = received.get(name);
            if (list == null) {
                list = new ArrayList<>();
                received.put(name, list);
            }
            list.add(report);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ret", "0");
        reply.put("count", report.getAsJsonArray("event").size());
        return StubServer.Reply.json(reply);
    }
}
