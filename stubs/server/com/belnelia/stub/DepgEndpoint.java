package com.belnelia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The DEPG server: programs (assets with their episodes), the hot list, the recommend bits of the
 * TV guide, related programs, asset info and recommended posters. The programs come from
 * depg/programs.json; each one's episodes (subs) and lastChapter are computed from its schedule
 * relative to today, so some have aired and some have not.
 */
class DepgEndpoint implements StubServer.Endpoint {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    @Override
    public StubServer.Reply handle(StubServer server, StubServer.Request request) throws IOException {
        String name = request.path.substring("/depg/".length());
        List<JsonObject> programs = programs(server);
        if ("getBannerPrograms".equals(name)) {
            return bannerPrograms(server, programs, request.param("columnCode", ""));
        } else if ("getProgramInfo".equals(name)) {
            return programInfo(programs, request.param("id", ""), request.param("order", "asc"));
        } else if ("getProgramList".equals(name)) {
            return programList(programs, request.param("id", ""));
        } else if ("getRecommendBit".equals(name)) {
            return recommendBits(server, programs, request.param("parentCode", ""), null, 1,
                    intParam(request, "pageSize", 5));
        } else if ("getRecommendBitPrograms".equals(name)) {
            return recommendBits(server, programs, null, request.param("recommendBitId", ""),
                    intParam(request, "curPage", 1), intParam(request, "pageSize", 20));
        } else if ("getAssetInfo".equals(name)) {
            return assetInfo(programs, request.param("assetId", ""));
        } else if ("getRecommendPoster".equals(name)) {
            return StubServer.Reply.json(server.readJson("depg/recommendPosters.json"));
        }
        return StubServer.Reply.notFound(request.path);
    }

    /** The hot list: the programs the column names, in its order. */
    private StubServer.Reply bannerPrograms(StubServer server, List<JsonObject> programs, String columnCode)
            throws IOException {
        JsonArray result = new JsonArray();
        JsonElement ids = server.readJson("depg/columns.json").getAsJsonObject().get(columnCode);
        if (ids != null) {
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject program = find(programs, id.getAsString());
                if (program != null) {
                    JsonObject item = brief(program);
                    item.add("description", program.get("summary"));
                    result.add(item);
                }
            }
        }
        return ok("result", result);
    }

    /** One program with its episodes, sorted by number ascending or descending ("order"). */
    private StubServer.Reply programInfo(List<JsonObject> programs, String id, String order) {
        JsonObject program = find(programs, id);
        if (program == null) {
            return fail("节目不存在: " + id);
        }
        if ("desc".equals(order)) {
            JsonArray subs = program.getAsJsonArray("subs");
            JsonArray reversed = new JsonArray();
            for (int i = subs.size() - 1; i >= 0; i--) {
                reversed.add(subs.get(i));
            }
            program.add("subs", reversed);
        }
        return ok("result", program);
    }

    /** The other programs of the same type. */
    private StubServer.Reply programList(List<JsonObject> programs, String id) {
        JsonObject program = find(programs, id);
        JsonArray result = new JsonArray();
        for (JsonObject other : programs) {
            if (program != null && other != program
                    && other.get("typeId").getAsString().equals(program.get("typeId").getAsString())) {
                result.add(brief(other));
            }
        }
        return ok("result", result);
    }

    /**
     * The recommend bits under parentCode (or the one bit recommendBitId), each with one page of its
     * programs and its page count.
     */
    private StubServer.Reply recommendBits(StubServer server, List<JsonObject> programs, String parentCode,
                                           String bitId, int curPage, int pageSize) throws IOException {
        JsonArray result = new JsonArray();
        JsonObject parents = server.readJson("depg/recommendBits.json").getAsJsonObject();
        for (String parent : parents.keySet()) {
            if (parentCode != null && !parentCode.equals(parent)) {
                continue;
            }
            for (JsonElement element : parents.getAsJsonArray(parent)) {
                JsonObject bit = element.getAsJsonObject();
                if (bitId != null && !bitId.equals(bit.get("id").getAsString())) {
                    continue;
                }
                JsonArray ids = bit.getAsJsonArray("programIds");
                JsonArray page = new JsonArray();
                for (int i = (curPage - 1) * pageSize; i >= 0 && i < ids.size() && i < curPage * pageSize; i++) {
                    JsonObject program = find(programs, ids.get(i).getAsString());
                    if (program != null) {
                        page.add(brief(program));
                    }
                }
                JsonObject item = new JsonObject();
                item.add("id", bit.get("id"));
                item.add("name", bit.get("name"));
                item.add("icon", bit.get("icon"));
                item.addProperty("pageCount", (ids.size() + pageSize - 1) / pageSize);
                item.add("programs", page);
                result.add(item);
            }
        }
        return ok("result", result);
    }

    private StubServer.Reply assetInfo(List<JsonObject> programs, String assetId) {
        JsonObject program = find(programs, assetId);
        if (program == null) {
            return fail("资产不存在: " + assetId);
        }
        JsonObject asset = new JsonObject();
        asset.add("assetID", program.get("id"));
        asset.add("assetName", program.get("name"));
        asset.add("posterUrl", program.get("imgV"));
        asset.add("summary", program.get("summary"));
        return ok("assetInfo", asset);
    }

    /**
     * The programs of depg/programs.json, each with subs and lastChapter computed from its
     * schedule: episodes every everyDays days from firstDay (0 today), perDay a day an hour apart
     * from begin, each minutes long; numbered 1, 2, ... or, when dated, by their day (yyyyMMdd).
     * lastChapter is the number (or day) of the last episode that has begun.
     */
    static List<JsonObject> programs(StubServer server) throws IOException {
        List<JsonObject> programs = new ArrayList<>();
        SimpleDateFormat time = new SimpleDateFormat(TIME, Locale.US);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        long now = System.currentTimeMillis();
        for (JsonElement element : server.readJson("depg/programs.json").getAsJsonArray()) {
            JsonObject program = element.getAsJsonObject();
            JsonObject schedule = program.remove("schedule").getAsJsonObject();
            program.remove("initials");
            int perDay = schedule.get("perDay").getAsInt();
            String[] begin = schedule.get("begin").getAsString().split(":");
            boolean dated = schedule.has("dated") && schedule.get("dated").getAsBoolean();
            JsonArray subs = new JsonArray();
            long lastChapter = 0;
            for (int i = 0; i < schedule.get("episodes").getAsInt(); i++) {
                Calendar start = Calendar.getInstance();
                start.add(Calendar.DAY_OF_YEAR, schedule.get("firstDay").getAsInt()
                        + i / perDay * schedule.get("everyDays").getAsInt());
                start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(begin[0]) + i % perDay);
                start.set(Calendar.MINUTE, Integer.parseInt(begin[1]));
                start.set(Calendar.SECOND, 0);
                Calendar end = (Calendar) start.clone();
                end.add(Calendar.MINUTE, schedule.get("minutes").getAsInt());
                String seqNum = dated ? day.format(start.getTime()) : String.valueOf(i + 1);
                JsonObject sub = new JsonObject();
                sub.addProperty("seqNum", seqNum);
                sub.addProperty("eventName", program.get("name").getAsString() + " " + seqNum);
                sub.add("channelCode", schedule.get("channelCode"));
                sub.addProperty("beginTime", time.format(start.getTime()));
                sub.addProperty("endTime", time.format(end.getTime()));
                sub.addProperty("playURL", server.baseUrl() + "/files/ll_live.m3u8?program="
                        + program.get("id").getAsString() + "&seq=" + seqNum);
                subs.add(sub);
                if (start.getTimeInMillis() <= now) {
                    lastChapter = Long.parseLong(seqNum);
                }
            }
            program.add("subs", subs);
            program.addProperty("lastChapter", lastChapter);
            programs.add(program);
        }
        return programs;
    }

    static JsonObject find(List<JsonObject> programs, String id) {
        for (JsonObject program : programs) {
            if (program.get("id").getAsString().equals(id)) {
                return program;
            }
        }
        return null;
    }

    /** A program as lists show it: without its episodes. */
    static JsonObject brief(JsonObject program) {
        JsonObject item = program.deepCopy();
        item.remove("subs");
        return item;
    }

    static StubServer.Reply ok(String key, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", "0");
        reply.addProperty("retInfo", "成功");
        reply.add(key, value);
        return StubServer.Reply.json(reply);
    }

    static StubServer.Reply fail(String retInfo) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", "1");
        reply.addProperty("retInfo", retInfo);
        return StubServer.Reply.json(reply);
    }

    static int intParam(StubServer.Request request, String name, int def) {
        String value = request.param(name, "");
        return value.matches("\\d+") ? Integer.parseInt(value) : def;
    }
}
