package com.belnelia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The iEPG server, answered from iepg/ of the data folder: getPram hands out the parameter set
 * named by PramName from params.json; channel groups (channelTypes.json), channels and their play
 * addresses (channels.json), city codes (cities.json), data versions, programme lists
 * (getChannelProgram, see {@link IepgPrograms}), video lists by query type (videoList/N.json) and
 * posters by type (posters.json). A group, channel or city with an areaCode other than "0" is only
 * listed for a request of that cityCode.
 */
class IepgEndpoint implements StubServer.Endpoint {

    @Override
    public StubServer.Reply handle(StubServer server, StubServer.Request request) throws IOException {
        String name = request.path.substring("/iepg/".length());
        if ("getPram".equals(name)) {
            return getPram(server, request.param("PramName", ""));
        } else if ("getChannelTypes".equals(name)) {
            return getChannelTypes(server, request.param("cityCode", ""), request.param("groupType", ""));
        } else if ("getChannels".equals(name)) {
            return getChannels(server, request.param("videoType", ""), request.param("cityCode", ""),
                    request.param("customType", ""));
        } else if ("getLivePlayURL".equals(name)) {
            return getLivePlayUrl(server, request.param("resourceCode", ""));
        } else if ("getCityInfo".equals(name)) {
            return getCityInfo(server, request);
        } else if ("getChannelProgram".equals(name)) {
            return IepgPrograms.getChannelProgram(server, channels(server), request);
        } else if ("getVersion".equals(name)) {
            return getVersion(server, request.param("cityCode", ""));
        } else if ("getVideoList".equals(name)) {
            return getVideoList(server, request);
        } else if ("getPosters".equals(name)) {
            return getPosters(server, request.param("posterType", ""));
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

    /** groupType "two": the top groups with their child groups; otherwise the child groups alone. */
    private StubServer.Reply getChannelTypes(StubServer server, String cityCode, String groupType)
            throws IOException {
        JsonObject types = server.readJson("iepg/channelTypes.json").getAsJsonObject();
        JsonArray tops = new JsonArray();
        JsonArray children = new JsonArray();
        for (JsonElement element : types.getAsJsonArray("videoTypeList")) {
            JsonObject top = element.getAsJsonObject().deepCopy();
            JsonArray childs = new JsonArray();
            for (JsonElement child : top.getAsJsonArray("childs")) {
                if (inArea(child.getAsJsonObject(), cityCode)) {
                    childs.add(child);
                    children.add(child);
                }
            }
            top.add("childs", childs);
            tops.add(top);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("groupVersion", types.get("groupVersion").getAsString());
        reply.add("videoTypeList", "two".equals(groupType) ? tops : children);
        return StubServer.Reply.json(reply);
    }

    /** The channels of one group (videoType), of the city and of the custom type, when given. */
    private StubServer.Reply getChannels(StubServer server, String videoType, String cityCode,
            String customType) throws IOException {
        JsonArray result = new JsonArray();
        for (JsonObject channel : channels(server)) {
            if (!contains(channel.getAsJsonArray("videoTypes"), videoType) || !inArea(channel, cityCode)
                    || (!customType.isEmpty() && !Arrays.asList(
                    channel.get("customTypes").getAsString().split(",")).contains(customType))) {
                continue;
            }
            JsonObject info = channel.deepCopy();
            info.remove("videoTypes");
            info.remove("areaCode");
            info.remove("playUrls");
            info.addProperty("videoType", Integer.parseInt(videoType));
            info.addProperty("groupID", videoType);
            result.add(info);
        }
        JsonObject reply = new JsonObject();
        reply.add("channelInfo", result);
        return StubServer.Reply.json(reply);
    }

    /** The play addresses of the channel whose ResourceCode or channelID is the resource code. */
    private StubServer.Reply getLivePlayUrl(StubServer server, String resourceCode) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject channel : channels(server)) {
            if (resourceCode.equals(channel.get("ResourceCode").getAsString())
                    || resourceCode.equals(channel.get("channelID").getAsString())) {
                for (JsonElement url : channel.getAsJsonArray("playUrls")) {
                    JsonObject playUrl = new JsonObject();
                    playUrl.add("playURL", url);
                    list.add(playUrl);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", list.size() > 0 ? "0" : "1");
        reply.add("playURLList", list);
        return StubServer.Reply.json(reply);
    }

    /** The city of the county, else of the city, else of the region; 404 when none matches. */
    private StubServer.Reply getCityInfo(StubServer server, StubServer.Request request) throws IOException {
        JsonArray cities = server.readJson("iepg/cities.json").getAsJsonArray();
        for (String key : new String[]{"countyId", "cityId", "regionId"}) {
            String id = request.param(key, "");
            for (JsonElement city : cities) {
                if (!id.isEmpty() && id.equals(city.getAsJsonObject().get(key).getAsString())) {
                    JsonObject reply = new JsonObject();
                    reply.addProperty("ret", "0");
                    reply.add("region", city);
                    return StubServer.Reply.json(reply);
                }
            }
        }
        return StubServer.Reply.notFound("city of " + request.params);
    }

    /**
     * Versions of the data a box holds: the area (type 3, version = the city code), each group
     * (type 1, the group list's version) and each channel of the area (type 4, its dataVersion).
     */
    private StubServer.Reply getVersion(StubServer server, String cityCode) throws IOException {
        JsonArray result = new JsonArray();
        result.add(version("3", cityCode, cityCode));
        JsonObject types = server.readJson("iepg/channelTypes.json").getAsJsonObject();
        String groupVersion = types.get("groupVersion").getAsString();
        for (JsonElement top : types.getAsJsonArray("videoTypeList")) {
            for (JsonElement child : top.getAsJsonObject().getAsJsonArray("childs")) {
                if (inArea(child.getAsJsonObject(), cityCode)) {
                    result.add(version("1", groupVersion,
                            child.getAsJsonObject().get("videoTypeId").getAsString()));
                }
            }
        }
        for (JsonObject channel : channels(server)) {
            if (inArea(channel, cityCode)) {
                result.add(version("4", channel.get("dataVersion").getAsString(),
                        channel.get("channelID").getAsString()));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        return StubServer.Reply.json(reply);
    }

    private static JsonObject version(String type, String version, String objectID) {
        JsonObject info = new JsonObject();
        info.addProperty("type", type);
        info.addProperty("version", version);
        info.addProperty("objectID", objectID);
        return info;
    }

    /** The items of videoList/{queryType}.json, one page of them when curPage and pageSize are given. */
    private StubServer.Reply getVideoList(StubServer server, StubServer.Request request) throws IOException {
        String queryType = request.param("queryType", "");
        JsonElement items = queryType.matches("\\d+")
                ? server.readJson("iepg/videoList/" + queryType + ".json") : null;
        JsonArray all = items == null ? new JsonArray() : items.getAsJsonArray();
        JsonArray page = all;
        int curPage = number(request.param("curPage", ""));
        int pageSize = number(request.param("pageSize", ""));
        if (curPage > 0 && pageSize > 0) {
            page = new JsonArray();
            for (int i = (curPage - 1) * pageSize; i < Math.min(all.size(), curPage * pageSize); i++) {
                page.add(all.get(i));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("resultObject", page);
        return StubServer.Reply.json(reply);
    }

    private StubServer.Reply getPosters(StubServer server, String posterType) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement poster : server.readJson("iepg/posters.json").getAsJsonArray()) {
            if (posterType.equals(poster.getAsJsonObject().get("posterType").getAsString())) {
                list.add(poster);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("posterList", list);
        return StubServer.Reply.json(reply);
    }

    static List<JsonObject> channels(StubServer server) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement channel : server.readJson("iepg/channels.json").getAsJsonArray()) {
            list.add(channel.getAsJsonObject());
        }
        return list;
    }

    /** Listed everywhere unless it names an areaCode other than "0" and the request another city. */
    private static boolean inArea(JsonObject item, String cityCode) {
        String areaCode = item.has("areaCode") ? item.get("areaCode").getAsString() : "0";
        return "0".equals(areaCode) || cityCode.isEmpty() || areaCode.equals(cityCode);
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static int number(String text) {
        return text.matches("\\d{1,9}") ? Integer.parseInt(text) : 0;
    }
}
