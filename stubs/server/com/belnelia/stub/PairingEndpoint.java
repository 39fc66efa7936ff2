package com.belnelia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The pairing (MES) server and the address a box's QR code carries. A box (its jid) gets a link
 * code valid for exptime seconds (mes/pairing.json); a phone that opens the QR address with that
 * code (/qrcode?verifyCode=..&userId=..&userName=..&deviceId=..) is bound to the box. Each box's
 * bound phones start as the file's devices and are then kept in memory, where binding and
 * unbinding change them.
 */
class PairingEndpoint implements StubServer.Endpoint {

    private final Random random = new Random();

    /** jid -> its code and the time (ms) the code expires. */
    private final Map<String, Object[]> codes = new HashMap<>();

    /** jid -> its bound phones. */
    private final Map<String, JsonArray> devices = new HashMap<>();

    @Override
    public synchronized StubServer.Reply handle(StubServer server, StubServer.Request request) throws IOException {
        JsonObject config = server.readJson("mes/pairing.json").getAsJsonObject();
        if (request.path.startsWith("/qrcode")) {
            return bind(config, request);
        }
        String name = request.path.substring("/mes/".length());
        String jid = request.param("jid", "");
        if (jid.isEmpty()) {
            return DepgEndpoint.fail("jid missing");
        }
        if ("getLinkCode".equals(name)) {
            return linkCode(jid, config.get("exptime").getAsInt());
        } else if ("getBindedDevices".equals(name)) {
            return DepgEndpoint.ok("devices", devices(config, jid));
        } else if ("unBindDevice".equals(name)) {
            JsonArray bound = devices(config, jid);
            for (int i = 0; i < bound.size(); i++) {
                JsonObject device = bound.get(i).getAsJsonObject();
                if (device.get("id").getAsString().equals(request.param("deviceId", ""))
                        && device.get("userId").getAsString().equals(request.param("userId", ""))) {
                    bound.remove(i);
                    return DepgEndpoint.ok("devices", bound);
                }
            }
            return DepgEndpoint.fail("设备未绑定");
        }
        return StubServer.Reply.notFound(request.path);
    }

    /** The box's current code, or a new one (unique among the live codes) once it has expired. */
    private StubServer.Reply linkCode(String jid, int exptime) {
        long now = System.currentTimeMillis();
        Object[] code = codes.get(jid);
        if (code == null || (Long) code[1] <= now) {
            String verifyCode;
            do {
                verifyCode = String.format("%06d", random.nextInt(1000000));
            } while (jidOf(verifyCode, now) != null);
            code = new Object[]{verifyCode, now + exptime * 1000L};
            codes.put(jid, code);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", "0");
        reply.addProperty("verifyCode", (String) code[0]);
        reply.addProperty("exptime", (int) (((Long) code[1] - now + 999) / 1000));
        return StubServer.Reply.json(reply);
    }

    /** A phone scanned a box's QR code: binds it (again) to the box that holds the code. */
    private StubServer.Reply bind(JsonObject config, StubServer.Request request) {
        String jid = jidOf(request.param("verifyCode", ""), System.currentTimeMillis());
        String deviceId = request.param("deviceId", "");
        if (jid == null) {
            return DepgEndpoint.fail("连接码无效");
        } else if (deviceId.isEmpty() || request.param("userId", "").isEmpty()) {
            return DepgEndpoint.fail("userId and deviceId missing");
        }
        JsonArray bound = devices(config, jid);
        for (int i = bound.size() - 1; i >= 0; i--) {
            if (bound.get(i).getAsJsonObject().get("id").getAsString().equals(deviceId)) {
                bound.remove(i);
            }
        }
        JsonObject device = new JsonObject();
        device.addProperty("id", deviceId);
        device.addProperty("userId", request.param("userId", ""));
        device.addProperty("userName", request.param("userName", request.param("userId", "")));
        bound.add(device);
        return DepgEndpoint.ok("devices", bound);
    }

    private String jidOf(String verifyCode, long now) {
        for (Map.Entry<String, Object[]> entry : codes.entrySet()) {
            if (entry.getValue()[0].equals(verifyCode) && (Long) entry.getValue()[1] > now) {
                return entry.getKey();
            }
        }
        return null;
    }

    private JsonArray devices(JsonObject config, String jid) {
        JsonArray bound = devices.get(jid);
        if (bound == null) {
            bound = config.getAsJsonArray("devices").deepCopy();
            devices.put(jid, bound);
        }
        return bound;
    }
}
