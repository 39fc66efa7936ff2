package com.belnelia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The update server. versionupdate?application={type}_{name}_{installed version} answers the
 * entries of update/*.json of that type and name whose updateversion is higher, their files
 * served under /files/; updateconfig answers update/config.json. The sample data offers no newer
 * app; update/offers/ holds entries that do (copied into update/ of a data folder, they show the
 * update prompts).
 */
class UpdateEndpoint implements StubServer.Endpoint {

    @Override
    public StubServer.Reply handle(StubServer server, StubServer.Request request) throws IOException {
        String name = request.path.substring("/update/".length());
        if ("versionupdate".equals(name)) {
            return versionUpdate(server, request.param("application", ""));
        }
        if ("updateconfig".equals(name)) {
            JsonElement config = server.readJson("update/config.json");
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("ret", config == null ? "1" : "0");
            if (config != null) {
                reply.put("succInterval", config.getAsJsonObject().get("succInterval").getAsInt());
            }
            return StubServer.Reply.json(reply);
        }
        return StubServer.Reply.notFound(request.path);
    }

    private StubServer.Reply versionUpdate(StubServer server, String application) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        List<Map<String, Object>> offers = new ArrayList<>();
        int first = application.indexOf('_');
        int last = application.lastIndexOf('_');
        if (first <= 0 || last <= first) {
            reply.put("ret", "1");
            reply.put("updateinfo", offers);
            return StubServer.Reply.json(reply);
        }
        String type = application.substring(0, first);
        String app = application.substring(first + 1, last);
        long installed = parse(application.substring(last + 1));
        File[] files = new File(server.dataDir(), "update").listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                JsonElement json = server.readJson("update/" + file.getName());
                if (json == null || !json.getAsJsonObject().has("application")) {
                    continue;
                }
                JsonObject entry = json.getAsJsonObject();
                if (type.equals(entry.get("type").getAsString()) && app.equals(entry.get("application").getAsString())
                        && parse(entry.get("updateversion").getAsString()) > installed) {
                    Map<String, Object> offer = new LinkedHashMap<>();
                    offer.put("updateurl", server.baseUrl() + "/files/" + entry.get("file").getAsString());
                    offer.put("updateversion", entry.get("updateversion").getAsString());
                    offer.put("rcode", entry.get("rcode").getAsString());
                    offer.put("updatedetail", entry.get("updatedetail").getAsString());
                    offer.put("updatetype", entry.get("updatetype").getAsInt());
                    offers.add(offer);
                }
            }
        }
        reply.put("ret", "0");
        reply.put("updateinfo", offers);
        return StubServer.Reply.json(reply);
    }

    private static long parse(String version) {
        try {
            return Long.parseLong(version);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
