package com.ixtefen.vetvchannel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

/**
 * Stand-in for the app's backend at http://api.example, games part: replaces POST
 * /restful/videos/getbygame and POST /restful/playlists/getbygame. Both take the JSON body
 * {game_id, page, limit} and answer {"result":"Success","videos"|"playlists":[...]} with that page
 * of the game's items from stubs/data/game_media.json, or {"result":"Failure"} past the last page.
 * An entry there with "repeat": n stands for n items, "%d" in its texts numbered 1..n; ids are
 * given in file order.
 */
public class GameMediaStub implements HttpHandler {
    /**
     * Set by a test to make every call fail as a server error; the test clears it again.
     */
    public static volatile boolean sFail;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String kind = path.equals("/restful/videos/getbygame") ? "videos"
                : path.equals("/restful/playlists/getbygame") ? "playlists" : null;
        if (kind == null || !"POST".equals(exchange.getRequestMethod())) {
            StubServers.send(exchange, 404, "text/plain", "no such call");
            return;
        }
        if (sFail) {
            StubServers.send(exchange, 500, "text/plain", "failing on purpose");
            return;
        }
        try {
            JSONObject body = new JSONObject(StubServers.readBody(exchange));
            String gameId = body.getString("game_id");
            int page = Integer.parseInt(body.getString("page"));
            int limit = Integer.parseInt(body.getString("limit"));
            JSONArray items = gameItems(kind, gameId);
            int from = (page - 1) * limit;
            JSONObject answer = new JSONObject();
            if (page < 1 || limit < 1 || from >= items.length()) {
                answer.put("result", "Failure");
            } else {
                JSONArray pageItems = new JSONArray();
                for (int i = from; i < Math.min(from + limit, items.length()); i++) {
                    pageItems.put(items.get(i));
                }
                answer.put("result", "Success");
                answer.put(kind, pageItems);
            }
            StubServers.sendJson(exchange, 200, answer.toString());
        } catch (JSONException | NumberFormatException e) {
            StubServers.sendJson(exchange, 400, "{\"result\":\"Failure\",\"message\":\"bad request\"}");
        }
    }

    /**
     * The game's items of this kind, in file order, with their ids.
     */
    private static JSONArray gameItems(String kind, String gameId) throws IOException, JSONException {
        JSONArray entries = new JSONObject(StubServers.readData("game_media.json")).getJSONArray(kind);
        JSONArray items = new JSONArray();
        int id = 0;
        for (int e = 0; e < entries.length(); e++) {
            JSONObject entry = entries.getJSONObject(e);
            for (int n = 1; n <= entry.optInt("repeat", 1); n++) {
                JSONObject item = new JSONObject();
                item.put("id", String.valueOf(++id));
                for (Iterator<String> keys = entry.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.equals("repeat")) {
                        item.put(key, entry.getString(key).replace("%d", String.valueOf(n)));
                    }
                }
                if (gameId.equals(item.getString("game_id"))) {
                    items.put(item);
                }
            }
        }
        return items;
    }
}
