package com.belnelia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

/**
 * The agent server's marquees (ynm/marquees.json): a POSTed query {version, type, appkey,
 * marqueeVersion} gets the marquees of its type, or an empty list when its marqueeVersion is
 * already the current one.
 */
class MarqueeEndpoint implements StubServer.Endpoint {

    @Override
    public StubServer.Reply handle(StubServer server, StubServer.Request request) throws IOException {
        JsonObject query = request.body == null || request.body.isEmpty() ? new JsonObject()
                : new JsonParser().parse(request.body).getAsJsonObject();
        String type = query.has("type") ? query.get("type").getAsString() : "";
        String known = query.has("marqueeVersion") ? query.get("marqueeVersion").getAsString() : "";
        JsonObject marquees = server.readJson("ynm/marquees.json").getAsJsonObject();
        JsonArray list = new JsonArray();
        if (!marquees.get("marqueeVersion").getAsString().equals(known)) {
            for (JsonElement marquee : marquees.getAsJsonArray("marqueeList")) {
                if (type.isEmpty() || marquee.getAsJsonObject().get("type").getAsString().equals(type)) {
                    list.add(marquee);
                }
            }
        }
        marquees.add("marqueeList", list);
        return StubServer.Reply.json(marquees);
    }
}
