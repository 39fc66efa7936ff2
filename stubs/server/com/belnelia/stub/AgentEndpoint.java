package com.belnelia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * An agent server (UMS or YNM): every upload POSTed to it (a JSON body, or multipart fields with a
 * file) is kept in memory and listed by GET {prefix}received; GET {prefix}areaInfo answers the
 * box's area from files/core_area.json.
 */
class AgentEndpoint implements StubServer.Endpoint {

    private final String prefix;

    private final List<Map<String, Object>> received = new ArrayList<>();

    AgentEndpoint(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public synchronized StubServer.Reply handle(StubServer server, StubServer.Request request) throws IOException {
        String name = request.path.substring(prefix.length());
        if ("GET".equals(request.method)) {
            if ("received".equals(name)) {
                return StubServer.Reply.json(received);
            }
            if ("areaInfo".equals(name)) {
                JsonElement area = server.readJson("files/core_area.json");
                return area == null ? StubServer.Reply.notFound(request.path) : StubServer.Reply.json(area);
            }
            return StubServer.Reply.notFound(request.path);
        }
        Map<String, Object> upload = new LinkedHashMap<>();
        upload.put("path", name);
        if (request.body.startsWith("--")) {
            multipart(request.body, upload);
        } else if (!request.body.isEmpty()) {
            upload.put("json", new JsonParser().parse(request.body));
        }
        received.add(upload);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ret", "0");
        return StubServer.Reply.json(reply);
    }

    /** Keeps the form fields, and the file part's name and size. */
    private static void multipart(String body, Map<String, Object> upload) {
        String boundary = body.substring(0, body.indexOf("\r\n"));
        Map<String, Object> fields = new LinkedHashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String field = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                upload.put("file", fileName);
                upload.put("fileSize", content.length());
            } else if (field != null) {
                fields.put(field, content);
            }
        }
        upload.put("fields", fields);
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int start = headers.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        return headers.substring(start, headers.indexOf('"', start));
    }
}
