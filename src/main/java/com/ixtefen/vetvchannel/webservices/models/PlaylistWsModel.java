/*
 * Holds one playlist built from a flat JSON object. The constructor copies eleven string fields,
 * and the rest of the class is getters and setters. Values stay as text, so numeric fields such as
 * the video count must be parsed by the caller.
 */
package com.ixtefen.vetvchannel.webservices.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistWsModel extends BaseWsModel {

    private String mId;
    private String mGameId;
    private String mYoutubeId;
    private String mTitle;
    private String mAvatar;
    private String mThumbnailYoutube;
    private String mYoutubeLink;
    /**
     * Kept as the text of "count_video"; a JSON number such as 25 is stored as "25".
     */
    private String mCountVideo;
    private String mDescription;
    /**
     * The "mostplaylist" and "highlightplaylist" values are stored as they arrive, as text, with
     * no conversion.
     */
    private String mMostPlaylist;
    private String mHighlightPlaylist;

    /**
     * obj must not be null: a null obj throws NullPointerException, which the JSONException catch
     * does not handle. The keys are read from top to bottom, and the first missing one ends
     * parsing. For example, if "youtube_link" is absent, the first six fields are set and the last
     * five stay null.
     */
    public PlaylistWsModel(JSONObject obj) {
        try {
            mId = obj.getString("id");
            mGameId = obj.getString("game_id");
            mYoutubeId = obj.getString("youtubeid");
            mTitle = obj.getString("title");
            mAvatar = obj.getString("avatar");
            mThumbnailYoutube = obj.getString("thumbnail_youtube");
            mYoutubeLink = obj.getString("youtube_link");
            mCountVideo = obj.getString("count_video");
            mDescription = obj.getString("description");
            mMostPlaylist = obj.getString("mostplaylist");
            mHighlightPlaylist = obj.getString("highlightplaylist");
        } catch (JSONException e) {
            // The exception is only printed, so a partly filled playlist reaches the caller with
            // no sign of the failure apart from its null fields.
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

    public String getYoutubeLink() {
        return mYoutubeLink;
    }

    public void setYoutubeLink(String mYoutubeLink) {
        this.mYoutubeLink = mYoutubeLink;
    }

    public String getCountVideo() {
        return mCountVideo;
    }

    public void setCountVideo(String mCountVideo) {
        this.mCountVideo = mCountVideo;
    }

    public String getMostPlaylist() {
        return mMostPlaylist;
    }

    public void setMostPlaylist(String mMostPlaylist) {
        this.mMostPlaylist = mMostPlaylist;
    }

    public String getHighlightPlaylist() {
        return mHighlightPlaylist;
    }

    public void setHighlightPlaylist(String mHighlightPlaylist) {
        this.mHighlightPlaylist = mHighlightPlaylist;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

}
