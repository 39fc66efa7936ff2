package com.belnelia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;

/**
 * iEPG getChannelProgram: a channel's programmes between beginTime and endTime
 * ("yyyy-MM-dd HH:mm:ss", default today), laid out day by day from the channel's daily schedule
 * in iepg/programs.json (times of day; each programme ends where the next begins, the last at
 * 23:59:59, inside the day the app asks for and keeps). At most 7 days are answered.
 */
final class IepgPrograms {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final int MAX_DAYS = 7;

    private static final LocalTime LAST_END = LocalTime.of(23, 59, 59);

    private IepgPrograms() {
    }

    static StubServer.Reply getChannelProgram(StubServer server, List<JsonObject> channels,
            StubServer.Request request) throws IOException {
        String channelId = request.param("channelResourceCode", "");
        LocalDate today = LocalDate.now();
        LocalDateTime begin = time(request.param("beginTime", ""), today.atStartOfDay());
        LocalDateTime end = time(request.param("endTime", ""), today.atTime(LocalTime.MAX));
        if (end.isAfter(begin.plusDays(MAX_DAYS))) {
            end = begin.plusDays(MAX_DAYS);
        }
        JsonObject data = server.readJson("iepg/programs.json").getAsJsonObject();
        JsonElement scheduleName = data.getAsJsonObject("channels").get(channelId);
        JsonArray program = new JsonArray();
        if (scheduleName != null) {
            String channelCode = "";
            for (JsonObject channel : channels) {
                if (channelId.equals(channel.get("channelID").getAsString())) {
                    channelCode = channel.get("channelCode").getAsString();
                }
            }
            JsonArray schedule = data.getAsJsonObject("schedules").getAsJsonArray(scheduleName.getAsString());
            for (LocalDate day = begin.toLocalDate(); !day.isAfter(end.toLocalDate()); day = day.plusDays(1)) {
                for (int i = 0; i < schedule.size(); i++) {
                    JsonObject item = schedule.get(i).getAsJsonObject();
                    LocalDateTime start = day.atTime(LocalTime.parse(item.get("begin").getAsString()));
                    LocalDateTime stop = i + 1 < schedule.size()
                            ? day.atTime(LocalTime.parse(schedule.get(i + 1).getAsJsonObject().get("begin").getAsString()))
                            : day.atTime(LAST_END);
                    if (stop.isAfter(begin) && !start.isAfter(end)) {
                        JsonObject info = new JsonObject();
                        // Unique over channels and days: the local database keys programmes by id.
                        info.addProperty("programId", (int) (day.toEpochDay() % 10000) * 100000
                                + Integer.parseInt(channelId) % 1000 * 100 + i);
                        info.addProperty("channelResourceCode", Integer.parseInt(channelId));
                        info.addProperty("channelCode", channelCode);
                        info.addProperty("eventDate", day.toString());
                        info.addProperty("beginTime", start.format(TIME));
                        info.addProperty("endTime", stop.format(TIME));
                        info.addProperty("eventName", item.get("name").getAsString());
                        program.add(info);
                    }
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("program", program);
        return StubServer.Reply.json(reply);
    }

    private static LocalDateTime time(String text, LocalDateTime def) {
        try {
            return text.isEmpty() ? def : LocalDateTime.parse(text, TIME);
        } catch (DateTimeParseException e) {
            return def;
        }
    }
}
