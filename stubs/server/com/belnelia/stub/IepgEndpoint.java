package com.belnelia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The iEPG server: getPram hands out the parameter set named by PramName from iepg/params.json.
 */
class IepgEndpoint implements StubServer.Endpoint {

    @Override
    public StubServer.Reply handle(StubServer server, StubServer.Request request) throws IOException {
        String name = request.path.substring("/iepg/".length());
        if ("getPram".equals(name)) {
            return getPram(server, request.param("PramName", ""));
        }
        return StubServer.Reply.notFound(request.path);
    }

    private StubServer.Reply getPram(StubServer server, String pramName) throws IOException {
        JsonElement sets = server.readJson("iepg/params.json");
        List<Map<String, String>> datas = new ArrayList<>();
        if (sets != null && sets.getAsJsonObject().has(pramName)) {
            JsonObject set = sets.getAsJsonObject().getAsJsonObject(pramName);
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
