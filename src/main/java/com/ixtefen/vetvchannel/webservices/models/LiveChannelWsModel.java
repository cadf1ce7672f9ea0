/*
 * Builds a live channel from a JSON object: its own id, title and avatar strings, plus one
 * LiveChannelDetailWsModel for each element of "channeldetails", in array order.
 */
package com.ixtefen.vetvchannel.webservices.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web services model for live channel list
 */
public class LiveChannelWsModel extends BaseWsModel {
    private String mId;
    private String mTitle;
    private String mAvatar;
    private String mAvatarUrl;
    /**
     * Null when obj was null or when parsing stopped before the array was reached.
     */
    private ArrayList<LiveChannelDetailWsModel> mChannelDetails;

    /**
     * The keys are read in order, and the first missing one ends parsing, leaving later fields
     * null. A detail element that fails inside its own constructor is still added, partly filled.
     * An element that is not a JSON object makes getJSONObject throw and stops the loop. For
     * example, if the array holds three items and the second is a string, the list keeps only the
     * first.
     */
    public LiveChannelWsModel(JSONObject obj) {
        try {
            if (obj != null) {
                mId = obj.getString("id");
                mTitle = obj.getString("title");
                mAvatar = obj.getString("avatar");
                mAvatarUrl = obj.getString("avatar_url");
                JSONArray channelDetailJsonArray = obj
                        .getJSONArray("channeldetails");
                if (channelDetailJsonArray != null) {
                    mChannelDetails = new ArrayList<LiveChannelDetailWsModel>();
                    for (int i = 0; i < channelDetailJsonArray.length(); i++) {
                        mChannelDetails.add(new LiveChannelDetailWsModel(
                                channelDetailJsonArray.getJSONObject(i)));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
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

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String mAvatarUrl) {
        this.mAvatarUrl = mAvatarUrl;
    }

    public ArrayList<LiveChannelDetailWsModel> getChannelDetails() {
        return mChannelDetails;
    }

    public void setChannelDetails(ArrayList<LiveChannelDetailWsModel> mChannelDetails) {
        this.mChannelDetails = mChannelDetails;
    }

}
