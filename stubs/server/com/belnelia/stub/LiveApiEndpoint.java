package com.belnelia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The live plugin's server (com.hivision.liveapi stand-in): loadData hands out the channel tables
 * of liveapi/channels.json, each group's channels with their stream URLs.
 */
class LiveApiEndpoint implements StubServer.Endpoint {

    @Override
    public StubServer.Reply handle(StubServer server, StubServer.Request request) throws IOException {
        String name = request.path.substring("/liveapi/".length());
        if ("loadData".equals(name)) {
            return loadData(server, request);
        }
        return StubServer.Reply.notFound(request.path);
    }

    /**
     * {"channels":[{"groupId":1,"data":[{"id":101,"name":"CCTV-1","streams":[url...]}]}]}; an
     * app key or secret that is missing gets 403.
     */
    private StubServer.Reply loadData(StubServer server, StubServer.Request request) throws IOException {
        if (request.param("appKey", "").isEmpty() || request.param("appSecret", "").isEmpty()) {
            return new StubServer.Reply(403, "text/plain; charset=utf-8", "no app key".getBytes("UTF-8"));
        }
        JsonElement data = server.readJson("liveapi/channels.json");
        JsonArray channels = new JsonArray();
        if (data != null) {
            for (JsonElement element : data.getAsJsonObject().getAsJsonArray("groups")) {
                JsonObject group = element.getAsJsonObject();
                JsonObject table = new JsonObject();
                table.addProperty("groupId", group.get("id").getAsInt());
                table.add("data", group.getAsJsonArray("channels"));
                channels.add(table);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("channels", channels);
        return StubServer.Reply.json(reply);
    }
}
