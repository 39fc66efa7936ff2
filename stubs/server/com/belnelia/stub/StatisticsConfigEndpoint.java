package com.belnelia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The statistics config, under the iEPG base: getStatisticsConfig?type=terminal (collection
 * strategy, ad switch and ad parameters) or type=server (IDC_URL), from statistics/config.json,
 * as {datas:[{pramKey, pramValue}]}. An unknown type gets an empty list.
 */
class StatisticsConfigEndpoint implements StubServer.Endpoint {

    @Override
    public StubServer.Reply handle(StubServer server, StubServer.Request request) throws IOException {
        String type = request.param("type", "");
        JsonElement config = server.readJson("statistics/config.json");
        List<Map<String, String>> datas = new ArrayList<>();
        if (config != null && config.getAsJsonObject().has(type)) {
            JsonObject set = config.getAsJsonObject().getAsJsonObject(type);
            for (String key : set.keySet()) {
                Map<String, String> data = new LinkedHashMap<>();
                data.put("pramKey", key);
                data.put("pramValue", set.get(key).getAsString());
                datas.add(data);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("datas", datas);
        return StubServer.Reply.json(reply);
    }
}
