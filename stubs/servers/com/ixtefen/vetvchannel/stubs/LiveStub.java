// Stand-in for the live side of the app: the backend's channels and schedules (api.example), Twitch's
// access token (api.twitch.tv) and HLS playlists (usher.justin.tv), the stream host
// app-01.streamhost.example with its Socket.IO stats server on port 3001, all from stubs/data.
package com.ixtefen.vetvchannel.stubs;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Channels and sources come from the data file as they are. Each schedule detail holds an offset in
 * minutes from now; its day and time are made from it in GMT+7 at request time and grouped by day.
 * Playlists are served for the published sources of the data file, and for Twitch channels only
 * with a token and its matching sig.
 */
public class LiveStub implements HttpHandler {
    /** The data file answered; a test may name another one (e.g. live-off-air.json). */
    public static volatile String sDataFile = "live.json";

    private static final String TWITCH_SECRET = "stand-in twitch secret";
    private static final Map<UUID, Set<String>> sStatsRooms = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        try {
            JSONObject data = new JSONObject(StubServers.readData(sDataFile));
            if (path.equals("/restful/channel/default/detail")) {
                StubServers.sendJson(exchange, 200, new JSONObject().put("channels", data.getJSONArray("channels")).toString());
            } else if (path.equals("/restful/schedule/v2")) {
                StubServers.sendJson(exchange, 200, schedules(data.getJSONArray("games")).toString());
            } else if (host.equals("api.twitch.tv") && path.matches("/api/channels/\\w+/access_token")) {
                String token = path.split("/")[3] + "." + (System.currentTimeMillis() / 1000 + 3600);
                StubServers.sendJson(exchange, 200, new JSONObject().put("token", token).put("sig", sign(token)).toString());
            } else if (host.equals("usher.justin.tv") && path.matches("/api/channel/hls/\\w+\\.m3u8")) {
                String token = String.valueOf(StubServers.query(exchange).get("token"));
                boolean valid = token.startsWith(path.split("/")[4].replace(".m3u8", ".")) && sign(token).equals(StubServers.query(exchange).get("sig"));
                sendPlaylist(exchange, valid ? 200 : 403);
            } else {
                sendPlaylist(exchange, isPublishedSource(data, "http://" + host + path) ? 200 : 404);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * v2: days in order, each with its games, their channels and details, made from the offsets.
     */
    private static JSONObject schedules(JSONArray games) throws JSONException {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.ofHours(7)).truncatedTo(ChronoUnit.MINUTES);
        // day -> game -> channel -> details, days in order and the rest in data file order
        Map<String, Map<JSONObject, Map<JSONObject, JSONArray>>> days = new TreeMap<>();
        for (int g = 0; g < games.length(); g++) {
            JSONObject game = games.getJSONObject(g);
            for (int c = 0; c < game.getJSONArray("channels").length(); c++) {
                JSONObject channel = game.getJSONArray("channels").getJSONObject(c);
                for (int d = 0; d < channel.getJSONArray("details").length(); d++) {
                    JSONObject detail = channel.getJSONArray("details").getJSONObject(d);
                    ZonedDateTime time = now.plusMinutes(detail.getInt("offset"));
                    days.computeIfAbsent(time.toLocalDate().toString(), k -> new LinkedHashMap<>())
                            .computeIfAbsent(game, k -> new LinkedHashMap<>())
                            .computeIfAbsent(channel, k -> new JSONArray())
                            .put(new JSONObject().put("time", time.format(DateTimeFormatter.ofPattern("HH:mm")))
                                    .put("title", detail.getString("title")).put("video_link", detail.getString("video_link"))
                                    .put("schedule_id", detail.getString("schedule_id")));
                }
            }
        }
        JSONArray v2 = new JSONArray();
        for (Map.Entry<String, Map<JSONObject, Map<JSONObject, JSONArray>>> day : days.entrySet()) {
            JSONArray dayGames = new JSONArray();
            for (Map.Entry<JSONObject, Map<JSONObject, JSONArray>> game : day.getValue().entrySet()) {
                JSONArray dayChannels = new JSONArray();
                for (Map.Entry<JSONObject, JSONArray> channel : game.getValue().entrySet()) {
                    dayChannels.put(new JSONObject().put("channel_id", channel.getKey().getString("channel_id"))
                            .put("channel_title", channel.getKey().getString("channel_title")).put("details", channel.getValue()));
                }
                dayGames.put(new JSONObject().put("game_id", game.getKey().getString("game_id"))
                        .put("game_title", game.getKey().getString("game_title")).put("channels", dayChannels));
            }
            v2.put(new JSONObject().put("day", day.getKey()).put("games", dayGames));
        }
        return new JSONObject().put("v2", v2);
    }

    private static boolean isPublishedSource(JSONObject data, String url) throws JSONException {
        JSONArray channels = data.getJSONArray("channels");
        for (int c = 0; c < channels.length(); c++) {
            JSONArray details = channels.getJSONObject(c).getJSONArray("channeldetails");
            for (int d = 0; d < details.length(); d++) {
                JSONObject detail = details.getJSONObject(d).getJSONObject("ChannelDetail");
                if (url.equals(detail.getString("mobileurl")) && "1".equals(detail.getString("publish"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void sendPlaylist(HttpExchange exchange, int status) throws IOException {
        if (status != 200) {
            StubServers.send(exchange, status, "text/plain", "no such stream");
            return;
        }
        StubServers.send(exchange, 200, "application/vnd.apple.mpegurl",
                "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:6.0,\nsegment0.ts\n");
    }

    /** The sig of a token: HMAC-SHA256 with the stand-in's secret, in hex. */
    private static String sign(String token) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(TWITCH_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(token.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Socket.IO server of the stream host, namespace /stats: "join" puts the connection in the named
     * room; a disconnect drops the connection with its rooms.
     */
    public void startStatsServer() throws Exception {
        Configuration config = new Configuration();
        config.setHostname(InetAddress.getByName("app-01.streamhost.example").getHostAddress());
        config.setPort(3001);
        // Lets a new run bind while the last run's connections are still in TIME_WAIT
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer server = new SocketIOServer(config);
        SocketIONamespace stats = server.addNamespace("/stats");
        stats.addConnectListener(client -> sStatsRooms.put(client.getSessionId(), ConcurrentHashMap.newKeySet()));
        stats.addEventListener("join", String.class, (client, room, ack) -> {
            client.joinRoom(room);
            sStatsRooms.computeIfAbsent(client.getSessionId(), k -> ConcurrentHashMap.newKeySet()).add(room);
        });
        stats.addDisconnectListener(client -> sStatsRooms.remove(client.getSessionId()));
        server.start();
    }

    /** The rooms each open connection of the stats server has joined. */
    public static Map<UUID, Set<String>> statsRooms() {
        Map<UUID, Set<String>> rooms = new HashMap<>();
        sStatsRooms.forEach((id, joined) -> rooms.put(id, new HashSet<>(joined)));
        return rooms;
    }
}
