package com.belnelia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * The app server's getAssetSrcInfo: the apps of app/sources.json whose resourceCodes hold the
 * request's resourceCode.
 */
class AppEndpoint implements StubServer.Endpoint {

    @Override
    public StubServer.Reply handle(StubServer server, StubServer.Request request) throws IOException {
        String resourceCode = request.param("resourceCode", "");
        JsonArray sources = new JsonArray();
        for (JsonElement element : server.readJson("app/sources.json").getAsJsonObject().getAsJsonArray("sources")) {
            JsonObject source = element.getAsJsonObject();
            for (JsonElement code : source.getAsJsonArray("resourceCodes")) {
                if (code.getAsString().equals(resourceCode)) {
                    source.remove("resourceCodes");
                    sources.add(source);
                    break;
                }
            }
        }
        return DepgEndpoint.ok("sources", sources);
    }
}
