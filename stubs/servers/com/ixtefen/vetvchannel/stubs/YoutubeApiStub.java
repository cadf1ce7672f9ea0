package com.ixtefen.vetvchannel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the YouTube Data API v3 at https://www.googleapis.com/youtube/v3/ (its channels
 * call belongs to GoogleAccountsStub). It answers search, videos, playlists, playlistItems and
 * commentThreads in the real API's shapes from stubs/data/youtube.json, filtered and paged, with
 * the parts the app asks for.
 */
public class YoutubeApiStub implements HttpHandler {
    /**
     * The key the app must send: the placeholder in utils.Constants.
     */
    public static final String KEY = "YOUR_API_KEY";

    /**
     * Path and query of every request, in order of arrival; the tests read it.
     */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());

    /**
     * An answer of the API's error shape.
     */
    private static class ApiError extends Exception {
        final int code;
        final String reason;

        ApiError(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        REQUESTS.add(exchange.getRequestURI().toString());
        Map<String, String> q = StubServers.query(exchange);
        try {
            if (!KEY.equals(q.get("key"))) {
                throw new ApiError(400, "keyInvalid", "API key not valid. Please pass a valid API key.");
            }
            JSONObject data = new JSONObject(StubServers.readData("youtube.json"));
            String resource = exchange.getRequestURI().getPath().substring("/youtube/v3/".length());
            JSONObject answer;
            switch (resource) {
                case "search":
                    answer = search(data, q);
                    break;
                case "videos":
                case "playlists":
                    answer = byIds(data, resource, q);
                    break;
                case "playlistItems":
                    answer = playlistItems(data, q);
                    break;
                case "commentThreads":
                    answer = commentThreads(data, q);
                    break;
                default:
                    throw new ApiError(404, "notFound", "Not Found");
            }
            StubServers.sendJson(exchange, 200, answer.toString());
        } catch (ApiError e) {
            StubServers.sendJson(exchange, e.code, error(e));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static String error(ApiError e) throws IOException {
        try {
            JSONObject error = new JSONObject().put("code", e.code).put("message", e.getMessage())
                    .append("errors", new JSONObject().put("reason", e.reason).put("message", e.getMessage()));
            return new JSONObject().put("error", error).toString();
        } catch (JSONException x) {
            throw new IOException(x);
        }
    }

    /**
     * Every word of q must be in the title or the description, case-insensitive. Relevance ranks
     * a word in the title above one in the description; order=date puts the newest first.
     */
    private JSONObject search(JSONObject data, Map<String, String> q) throws JSONException, ApiError {
        List<String> types = Arrays.asList(q.getOrDefault("type", "video,channel,playlist").split(","));
        String[] words = q.getOrDefault("q", "").toLowerCase().trim().split("\\s+");
        String channelId = q.get("channelId");
        List<JSONObject> found = new ArrayList<>();
        // Although type defaults to video,channel,playlist as in the real API, this stub searches
        // only videos and playlists, so it never returns channel results.
        for (String kind : new String[] {"video", "playlist"}) {
            JSONArray all = data.getJSONArray(kind + "s");
            for (int i = 0; types.contains(kind) && i < all.length(); i++) {
                JSONObject item = all.getJSONObject(i);
                String title = item.getString("title").toLowerCase();
                String description = item.getString("description").toLowerCase();
                int score = 0;
                // This scoring is the stub's own. The real API ranks by its own relevance. Here,
                // each word adds 2 if it is in the title and 1 if it is only in the description. A
                // word found in neither adds -1000, which drops the item. For example, with q "cat
                // dog", a title holding "cat" and a description holding "dog" scores 3.
                for (String word : words) {
                    score += title.contains(word) ? 2 : description.contains(word) ? 1 : -1000;
                }
                if (score >= 0 && (channelId == null || channelId.equals(item.getString("channelId")))) {
                    found.add(item.put("kind", kind).put("score", score));
                }
            }
        }
        if ("date".equals(q.get("order"))) {
            found.sort(Comparator.comparing((JSONObject item) -> item.optString("publishedAt")).reversed());
        } else {
            found.sort(Comparator.comparing((JSONObject item) -> -item.optInt("score")));
        }
        JSONObject answer = new JSONObject().put("kind", "youtube#searchListResponse");
        for (JSONObject item : page(found, q, answer, 5, 50)) {
            String kind = item.getString("kind");
            JSONObject id = new JSONObject().put("kind", "youtube#" + kind).put(kind + "Id", item.getString("id"));
            answer.append("items", new JSONObject().put("kind", "youtube#searchResult").put("id", id)
                    .put("snippet", snippet(item)));
        }
        return answer;
    }

    /**
     * videos or playlists: the items of the listed ids, in the order of the ids.
     */
    private JSONObject byIds(JSONObject data, String resource, Map<String, String> q) throws JSONException {
        List<String> parts = Arrays.asList(q.getOrDefault("part", "").split(","));
        String kind = resource.substring(0, resource.length() - 1);
        JSONObject answer = new JSONObject().put("kind", "youtube#" + kind + "ListResponse")
                .put("items", new JSONArray());
        for (String id : q.getOrDefault("id", "").split(",")) {
            JSONObject found = find(data.getJSONArray(resource), id);
            if (found == null) {
                continue;
            }
            JSONObject item = new JSONObject().put("kind", "youtube#" + kind).put("id", id);
            if (parts.contains("snippet")) {
                item.put("snippet", snippet(found.put("kind", kind)));
            }
            if (parts.contains("statistics")) {
                // Only viewCount is given, while the real statistics part also carries counts such
                // as likeCount and commentCount.
                item.put("statistics", new JSONObject().put("viewCount", found.getString("viewCount")));
            }
            if (parts.contains("contentDetails")) {
                item.put("contentDetails", new JSONObject().put("itemCount", found.getJSONArray("videoIds").length()));
            }
            answer.append("items", item);
        }
        return answer;
    }

    private JSONObject playlistItems(JSONObject data, Map<String, String> q) throws JSONException, ApiError {
        JSONObject playlist = find(data.getJSONArray("playlists"), q.get("playlistId"));
        if (playlist == null) {
            throw new ApiError(404, "playlistNotFound", "The playlist identified with the request's playlistId parameter cannot be found.");
        }
        List<String> videoIds = new ArrayList<>();
        for (int i = 0; i < playlist.getJSONArray("videoIds").length(); i++) {
            videoIds.add(playlist.getJSONArray("videoIds").getString(i));
        }
        JSONObject answer = new JSONObject().put("kind", "youtube#playlistItemListResponse");
        // Each item carries only contentDetails.videoId, whatever part asks for. The real API
        // returns the parts requested, such as snippet.
        for (String videoId : page(videoIds, q, answer, 5, 50)) {
            answer.append("items", new JSONObject().put("kind", "youtube#playlistItem")
                    .put("id", playlist.getString("id") + "." + videoId)
                    .put("contentDetails", new JSONObject().put("videoId", videoId)));
        }
        return answer;
    }

    private JSONObject commentThreads(JSONObject data, Map<String, String> q) throws JSONException, ApiError {
        String videoId = q.get("videoId");
        if (find(data.getJSONArray("videos"), videoId) == null) {
            throw new ApiError(404, "videoNotFound", "The video identified by the videoId parameter could not be found.");
        }
        List<JSONObject> threads = new ArrayList<>();
        JSONArray all = data.getJSONArray("comments");
        for (int i = 0; i < all.length(); i++) {
            if (videoId.equals(all.getJSONObject(i).getString("videoId"))) {
                threads.add(all.getJSONObject(i));
            }
        }
        JSONObject answer = new JSONObject().put("kind", "youtube#commentThreadListResponse");
        for (JSONObject thread : page(threads, q, answer, 20, 100)) {
            JSONArray replies = thread.optJSONArray("replies");
            int replyCount = replies == null ? 0 : replies.length();
            JSONObject item = new JSONObject().put("kind", "youtube#commentThread").put("id", thread.getString("id"))
                    .put("snippet", new JSONObject().put("videoId", videoId)
                            .put("topLevelComment", comment(thread)).put("totalReplyCount", replyCount));
            // Like the API, threads without replies have no replies part.
            if (replyCount > 0 && q.getOrDefault("part", "").contains("replies")) {
                JSONObject part = new JSONObject().put("comments", new JSONArray());
                for (int i = 0; i < replyCount; i++) {
                    part.append("comments", comment(replies.getJSONObject(i)));
                }
                item.put("replies", part);
            }
            answer.append("items", item);
        }
        return answer;
    }

    private static JSONObject comment(JSONObject comment) throws JSONException {
        return new JSONObject().put("kind", "youtube#comment").put("id", comment.getString("id"))
                .put("snippet", new JSONObject().put("authorDisplayName", comment.getString("author"))
                        .put("authorProfileImageUrl", "https://yt3.ggpht.com/" + comment.getString("id") + "/photo.jpg")
                        .put("textDisplay", comment.getString("text"))
                        .put("publishedAt", comment.getString("publishedAt")));
    }

    /**
     * A video's or a playlist's snippet; a playlist's thumbnail is its first video's, an empty
     * playlist's YouTube's "no thumbnail" image.
     */
    private static JSONObject snippet(JSONObject item) throws JSONException {
        String thumbnailId = "video".equals(item.getString("kind")) ? item.getString("id")
                : item.getJSONArray("videoIds").optString(0, null);
        String url = thumbnailId == null ? "https://i.ytimg.com/img/no_thumbnail.jpg"
                : "https://i.ytimg.com/vi/" + thumbnailId + "/default.jpg";
        JSONObject thumbnails = new JSONObject().put("default", new JSONObject().put("url", url));
        return new JSONObject().put("publishedAt", item.getString("publishedAt"))
                .put("channelId", item.getString("channelId")).put("title", item.getString("title"))
                .put("description", item.getString("description")).put("thumbnails", thumbnails)
                .put("channelTitle", item.getString("channelTitle"));
    }

    private static JSONObject find(JSONArray items, String id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The page that maxResults and pageToken ask for; puts pageInfo and, while more remain,
     * nextPageToken in the answer.
     */
    private static <T> List<T> page(List<T> all, Map<String, String> q, JSONObject answer, int defaultSize,
            int maxSize) throws JSONException, ApiError {
        int size = Integer.parseInt(q.getOrDefault("maxResults", String.valueOf(defaultSize)));
        if (size < 0 || size > maxSize) {
            throw new ApiError(400, "invalidParameter", "Invalid value for parameter maxResults.");
        }
        // Page tokens here are "CA" followed by the offset of the page's first item. With the
        // default size of 5, the first page ends at 5 and hands back CA5. The real API's page
        // tokens are opaque strings, so a client that builds or reads them works only against this
        // stub.
        String token = q.getOrDefault("pageToken", "CA0");
        if (!token.matches("CA\\d+") || Integer.parseInt(token.substring(2)) > all.size()) {
            throw new ApiError(400, "invalidPageToken", "The request specifies an invalid page token.");
        }
        int start = Integer.parseInt(token.substring(2));
        int end = Math.min(start + size, all.size());
        answer.put("pageInfo", new JSONObject().put("totalResults", all.size()).put("resultsPerPage", size));
        if (end < all.size()) {
            answer.put("nextPageToken", "CA" + end);
        }
        answer.put("items", new JSONArray());
        return all.subList(start, end);
    }
}
