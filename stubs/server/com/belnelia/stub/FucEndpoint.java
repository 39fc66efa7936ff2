package com.belnelia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The FUC server: the devices' video libraries. They start from fuc/libraries.json (each device
 * with its name, area ids and data[]) and are then kept in memory, where library_add and
 * library_del change them. library_query pages one device's videos, library_queryUser pages the
 * devices of the request's city (all when it names none); film_detail answers the detail page that
 * a video's detailApi names, from fuc/films.json.
 */
class FucEndpoint implements StubServer.Endpoint {

    private List<JsonObject> devices;

    private int addedMovies;

    @Override
    public StubServer.Reply handle(StubServer server, StubServer.Request request) throws IOException {
        String name = request.path.substring("/fuc/".length());
        synchronized (this) {
            if (devices == null) {
                devices = new ArrayList<>();
                for (JsonElement device : server.readJson("fuc/libraries.json").getAsJsonArray()) {
                    devices.add(device.getAsJsonObject());
                }
            }
            if ("library_query".equals(name)) {
                JsonObject device = device(request.param("deviceId", ""), false);
                return page(device == null ? new JsonArray() : device.getAsJsonArray("data"), request);
            } else if ("library_queryUser".equals(name)) {
                return queryUsers(request);
            } else if ("library_del".equals(name)) {
                return delete(request.param("deviceId", ""), request.param("movieId", ""));
            } else if ("library_add".equals(name)) {
                return add(request.body);
            }
        }
        if ("film_detail".equals(name)) {
            JsonElement film = server.readJson("fuc/films.json").getAsJsonObject()
                    .get(request.param("filmId", ""));
            return film == null ? StubServer.Reply.notFound(request.path) : StubServer.Reply.json(film);
        }
        return StubServer.Reply.notFound(request.path);
    }

    private StubServer.Reply queryUsers(StubServer.Request request) {
        String cityId = request.param("cityId", "");
        JsonArray users = new JsonArray();
        for (JsonObject device : devices) {
            if (cityId.isEmpty() || cityId.equals(device.get("cityId").getAsString())) {
                JsonObject user = new JsonObject();
                user.add("deviceId", device.get("deviceId"));
                user.add("name", device.get("name"));
                user.add("data", device.get("data"));
                users.add(user);
            }
        }
        return page(users, request);
    }

    private StubServer.Reply delete(String deviceId, String movieId) {
        JsonObject device = device(deviceId, false);
        boolean removed = false;
        if (device != null) {
            JsonArray data = device.getAsJsonArray("data");
            for (int i = data.size() - 1; i >= 0; i--) {
                JsonElement id = data.get(i).getAsJsonObject().get("movieId");
                if (id != null && id.getAsString().equals(movieId)) {
                    data.remove(i);
                    removed = true;
                }
            }
        }
        return ret(removed ? "0" : "1");
    }

    /**
     * Body {deviceId, data:[video...]}: each video not yet in the device's library (same detailApi)
     * goes first, with a movieId of its own when it has none.
     */
    private StubServer.Reply add(String body) {
        JsonObject request;
        try {
            request = new JsonParser().parse(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return ret("1");
        }
        if (!request.has("deviceId") || !request.has("data") || !request.get("data").isJsonArray()) {
            return ret("1");
        }
        JsonObject device = device(request.get("deviceId").getAsString(), true);
        JsonArray library = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("data")) {
            JsonObject video = element.getAsJsonObject().deepCopy();
            if (!has(library, video) && !has(device.getAsJsonArray("data"), video)) {
                if (!video.has("movieId")) {
                    video.addProperty("movieId", "added" + (++addedMovies));
                }
                library.add(video);
            }
        }
        library.addAll(device.getAsJsonArray("data"));
        device.add("data", library);
        return ret("0");
    }

    private static boolean has(JsonArray videos, JsonObject video) {
        for (JsonElement old : videos) {
            if (video.has("detailApi") && video.get("detailApi").equals(old.getAsJsonObject().get("detailApi"))) {
                return true;
            }
        }
        return false;
    }

    /** The device's library; a new empty one when create is set and the device has none. */
    private JsonObject device(String deviceId, boolean create) {
        for (JsonObject device : devices) {
            if (device.get("deviceId").getAsString().equals(deviceId)) {
                return device;
            }
        }
        if (!create) {
            return null;
        }
        JsonObject device = new JsonObject();
        device.addProperty("deviceId", deviceId);
        device.addProperty("name", deviceId.split("@")[0]);
        device.addProperty("cityId", "");
        device.add("data", new JsonArray());
        devices.add(device);
        return device;
    }

    /** {ret, result: the page's items, pager {page, pageSize, pageCount, totalCount}}. */
    private static StubServer.Reply page(JsonArray items, StubServer.Request request) {
        int page = number(request.param("page", "1"), 1);
        int pageSize = number(request.param("pageSize", "30"), 30);
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(items.size(), page * pageSize); i++) {
            result.add(items.get(i).deepCopy());
        }
        JsonObject pager = new JsonObject();
        pager.addProperty("page", page);
        pager.addProperty("pageSize", pageSize);
        pager.addProperty("pageCount", (items.size() + pageSize - 1) / pageSize);
        pager.addProperty("totalCount", items.size());
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", "0");
        reply.add("result", result);
        reply.add("pager", pager);
        return StubServer.Reply.json(reply);
    }

    private static StubServer.Reply ret(String ret) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", ret);
        return StubServer.Reply.json(reply);
    }

    private static int number(String text, int def) {
        return text.matches("0*[1-9]\\d{0,8}") ? Integer.parseInt(text) : def;
    }
}
