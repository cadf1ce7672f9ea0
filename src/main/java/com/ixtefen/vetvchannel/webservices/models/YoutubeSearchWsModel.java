package com.ixtefen.vetvchannel.webservices.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of the YouTube API's search answer, a video or a playlist. The search answer has no
 * counts: the view count comes from the videos call and the item count from the playlists call.
 */
public class YoutubeSearchWsModel extends BaseWsModel {
    public static final String KIND_VIDEO = "youtube#video";

    /**
     * The kind of the item's id, "youtube#video" or "youtube#playlist", not the item's own kind.
     */
    private String mKind;
    private String mId;
    private String mTitle;
    private String mDescription;
    private String mThumbnail;
    private String mViewCount;
    private String mItemCount;

    public YoutubeSearchWsModel(JSONObject obj) {
        try {
            JSONObject id = obj.getJSONObject("id");
            mKind = id.getString("kind");
            mId = KIND_VIDEO.equals(mKind) ? id.getString("videoId") : id.getString("playlistId");
            JSONObject snippet = obj.getJSONObject("snippet");
            mTitle = snippet.getString("title");
            mDescription = snippet.getString("description");
            mThumbnail = snippet.getJSONObject("thumbnails").getJSONObject("default").getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getKind() {
        return mKind;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getViewCount() {
        return mViewCount;
    }

    public void setViewCount(String viewCount) {
        mViewCount = viewCount;
    }

    public String getItemCount() {
        return mItemCount;
    }

    public void setItemCount(String itemCount) {
        mItemCount = itemCount;
    }
}
