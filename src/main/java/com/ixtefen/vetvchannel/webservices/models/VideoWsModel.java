/*
 * Holds one video built from a flat JSON object. The constructor copies fourteen string fields,
 * and the rest of the class is getters and setters. Duration and the counters stay as text, so
 * callers must parse them if they need numbers.
 */
package com.ixtefen.vetvchannel.webservices.models;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoWsModel extends BaseWsModel {
    private String mId;
    private String mGameId;
    private String mPlaylistId;
    private String mYoutubeId;
    private String mTitle;
    private String mEmbedLink;
    private String mAvatar;
    private String mThumbnailYoutube;
    /**
     * Stored as the raw "duration" text; no unit or format is applied here.
     */
    private String mDuration;
    /**
     * This field and the three counts below are read from "viewcount", "favoritecount",
     * "likecount" and "dislikecount". A JSON number such as 1200 is kept as "1200".
     */
    private String mViewCount;
    /**
     * The field is spelled "Favourite", but the JSON key it is read from is "favoritecount".
     */
    private String mFavouriteCount;
    private String mLikeCount;
    private String mDislikeCount;
    private String mDescription;

    /**
     * obj must not be null: a null obj throws NullPointerException, which the JSONException catch
     * does not handle. The keys are read in order, and the first missing one ends parsing. For
     * example, if "duration" is absent, the first eight fields are set and the last six stay null.
     */
    public VideoWsModel(JSONObject obj) {
        try {
            mId = obj.getString("id");
            mGameId = obj.getString("game_id");
            mPlaylistId = obj.getString("playlist_id");
            mYoutubeId = obj.getString("youtubeid");
            mTitle = obj.getString("title");
            mEmbedLink = obj.getString("embed_link");
            mAvatar = obj.getString("avatar");
            mThumbnailYoutube = obj.getString("thumbnail_youtube");
            mDuration = obj.getString("duration");
            mViewCount = obj.getString("viewcount");
            mFavouriteCount = obj.getString("favoritecount");
            mLikeCount = obj.getString("likecount");
            mDislikeCount = obj.getString("dislikecount");
            mDescription = obj.getString("description");
        } catch (JSONException e) {
            // The exception is printed and then dropped, so the caller always receives an object,
            // possibly with trailing null fields.
            e.printStackTrace();
        }

    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getGameId() {
        return mGameId;
    }

    public void setGameId(String mGameId) {
        this.mGameId = mGameId;
    }

    public String getPlaylistId() {
        return mPlaylistId;
    }

    public void setPlaylistId(String mPlaylistId) {
        this.mPlaylistId = mPlaylistId;
    }

    public String getYoutubeId() {
        return mYoutubeId;
    }

    public void setYoutubeId(String mYoutubeId) {
        this.mYoutubeId = mYoutubeId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getEmbedLink() {
        return mEmbedLink;
    }

    public void setEmbedLink(String mEmbedLink) {
        this.mEmbedLink = mEmbedLink;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String mAvatar) {
        this.mAvatar = mAvatar;
    }

    public String getThumbnailYoutube() {
        return mThumbnailYoutube;
    }

    public void setThumbnailYoutube(String mThumbnailYoutube) {
        this.mThumbnailYoutube = mThumbnailYoutube;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String mDuration) {
        this.mDuration = mDuration;
    }

    public String getViewCount() {
        return mViewCount;
    }

    public void setViewCount(String mViewCount) {
        this.mViewCount = mViewCount;
    }

    /**
     * Returns the value read from the "favoritecount" key.
     */
    public String getFavouriteCount() {
        return mFavouriteCount;
    }

    public void setFavouriteCount(String mFavouriteCount) {
        this.mFavouriteCount = mFavouriteCount;
    }

    public String getLikeCount() {
        return mLikeCount;
    }

    public void setLikeCount(String mLikeCount) {
        this.mLikeCount = mLikeCount;
    }

    public String getDislikeCount() {
        return mDislikeCount;
    }

    public void setDislikeCount(String mDislikeCount) {
        this.mDislikeCount = mDislikeCount;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

}
