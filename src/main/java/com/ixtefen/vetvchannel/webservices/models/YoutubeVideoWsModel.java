/*
 * Reads one video's id, title, channel title, default thumbnail address and view count out of a
 * videos answer item, keeping each as the string the JSON holds.
 */
package com.ixtefen.vetvchannel.webservices.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of the YouTube API's videos answer, read with part=snippet,statistics.
 */
public class YoutubeVideoWsModel extends BaseWsModel {
    private String mId;
    private String mTitle;
    private String mChannelTitle;
    private String mThumbnail;
    private String mViewCount;

    /**
     * The first missing key stops parsing and leaves the later fields null.
     */
    public YoutubeVideoWsModel(JSONObject obj) {
        try {
            // Here the id is a plain string, unlike the search answer, whose id is an object.
            mId = obj.getString("id");
            JSONObject snippet = obj.getJSONObject("snippet");
            mTitle = snippet.getString("title");
            mChannelTitle = snippet.getString("channelTitle");
            mThumbnail = snippet.getJSONObject("thumbnails").getJSONObject("default").getString("url");
            // statistics sits beside snippet at the item's top level; without it only the view
            // count stays null.
            mViewCount = obj.getJSONObject("statistics").getString("viewCount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getChannelTitle() {
        return mChannelTitle;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getViewCount() {
        return mViewCount;
    }
}
