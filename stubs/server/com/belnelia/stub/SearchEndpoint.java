package com.belnelia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Locale;

/**
 * The search server: hot words (search/words.json), and over the DEPG programs a prompt (the
 * names whose initials start with, or whose name holds, the keyword) and the programs of a chosen
 * word.
 */
class SearchEndpoint implements StubServer.Endpoint {

    @Override
    public StubServer.Reply handle(StubServer server, StubServer.Request request) throws IOException {
        String name = request.path.substring("/search/".length());
        if ("getSearchWords".equals(name)) {
            return DepgEndpoint.ok("searchWords",
                    server.readJson("search/words.json").getAsJsonObject().get("searchWords"));
        }
        String keyword = request.param("keyword", "");
        JsonArray names = new JsonArray();
        JsonArray programs = new JsonArray();
        for (JsonElement element : server.readJson("depg/programs.json").getAsJsonArray()) {
            JsonObject program = element.getAsJsonObject();
            String title = program.get("name").getAsString();
            if (!keyword.isEmpty() && (title.contains(keyword) || program.get("initials").getAsString()
                    .startsWith(keyword.toUpperCase(Locale.US)))) {
                names.add(title);
                program.remove("schedule");
                program.remove("initials");
                programs.add(program);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", "0");
        reply.addProperty("keyword", keyword);
        if ("getSearchPrompt".equals(name)) {
            reply.add("promptList", names);
        } else if ("getSearchInfo".equals(name)) {
            reply.add("result", programs);
        } else {
            return StubServer.Reply.notFound(request.path);
        }
        return StubServer.Reply.json(reply);
    }
}
