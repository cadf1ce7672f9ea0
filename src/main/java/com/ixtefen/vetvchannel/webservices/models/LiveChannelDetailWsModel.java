/*
 * Holds one live channel entry built from a JSON object that pairs a "ChannelDetail" object with a
 * "ChannelSource" object. The constructor copies fields from both nested objects as strings and
 * keeps no reference to the JSON, and the getters and setters give plain access afterwards. Unlike
 * the other models here it does not extend BaseWsModel. LiveChannelWsModel builds one of these for
 * each element of its "channeldetails" array.
 */
package com.ixtefen.vetvchannel.webservices.models;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveChannelDetailWsModel {
    /**
     * Fields from mId through mModifiedBy come from "ChannelDetail", and fields from mSourceEmbed
     * on come from "ChannelSource". Any field whose key was not reached stays null.
     */
    private String mId;
    private String mChannelId;
    private String mSourceId;
    private String mStreamKey;
    private String mMobileUrl;
    private String mDefault;
    private String mPublish;
    private String mOrderNum;
    private String mCreated;
    private String mCreatedBy;
    private String mModified;
    private String mModifiedBy;
    private String mSourceEmbed;
    private String mLink;
    private String mIcon;
    private String mName;
    private String mIconUrl;

    /**
     * A null obj leaves every field null. Both nested objects are fetched before any field is
     * read, so if either one is missing getJSONObject throws and nothing is filled. Within each
     * object the keys are read in order, and the first missing key stops parsing. For example, if
     * "streamkey" is absent, mId, mChannelId and mSourceId are set, the rest of the ChannelDetail
     * fields stay null, and no ChannelSource field is read. Only JSONException is caught, so the
     * caller always gets an object back, possibly partly filled.
     */
    public LiveChannelDetailWsModel(JSONObject obj) {
        if (obj != null) {
            try {
                JSONObject channelDetailObj = obj.getJSONObject("ChannelDetail");
                JSONObject channelSourceObj = obj.getJSONObject("ChannelSource");
                if (channelDetailObj != null) {
                    // getString turns non-string JSON values into text, so a numeric id such as 12
                    // is stored as "12".
                    mId = channelDetailObj.getString("id");
                    mChannelId = channelDetailObj.getString("channel_id");
                    mSourceId = channelDetailObj.getString("source_id");
                    mStreamKey = channelDetailObj.getString("streamkey");
                    mMobileUrl = channelDetailObj.getString("mobileurl");
                    mDefault = channelDetailObj.getString("default");
                    mPublish = channelDetailObj.getString("publish");
                    // The order number is kept as text, so sorting on it compares strings unless
                    // the caller parses it first.
                    mOrderNum = channelDetailObj.getString("ordernum");
                    mCreated = channelDetailObj.getString("created");
                    mCreatedBy = channelDetailObj.getString("createdby");
                    mModified = channelDetailObj.getString("modified");
                    mModifiedBy = channelDetailObj.getString("modifiedby");
                }

                if (channelSourceObj != null) {
                    // The ChannelSource fields are read only after every ChannelDetail key has
                    // been read without error.
                    mSourceEmbed = channelSourceObj.getString("source_embed");
                    mLink = channelSourceObj.getString("link");
                    mIcon = channelSourceObj.getString("icon");
                    mName = channelSourceObj.getString("name");
                    mIconUrl = channelSourceObj.getString("icon_url");
                }
            } catch (JSONException e) {
                // The exception is printed and then dropped, so the caller cannot tell a full
                // parse from a partial one except by checking fields for null.
                e.printStackTrace();
            }
        }
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(String mChannelId) {
        this.mChannelId = mChannelId;
    }

    public String getSourceId() {
        return mSourceId;
    }

    public void setSourceId(String mSourceId) {
        this.mSourceId = mSourceId;
    }

    public String getStreamKey() {
        return mStreamKey;
    }

    public void setStreamKey(String mStreamKey) {
        this.mStreamKey = mStreamKey;
    }

    public String getMobileUrl() {
        return mMobileUrl;
    }

    public void setMobileUrl(String mMobileUrl) {
        this.mMobileUrl = mMobileUrl;
    }

    public String getDefault() {
        return mDefault;
    }

    public void setDefault(String mDefault) {
        this.mDefault = mDefault;
    }

    public String getPublish() {
        return mPublish;
    }

    public void setPublish(String mPublish) {
        this.mPublish = mPublish;
    }

    public String getOrderNum() {
        return mOrderNum;
    }

    public void setOrderNum(String mOrderNum) {
        this.mOrderNum = mOrderNum;
    }

    public String getCreated() {
        return mCreated;
    }

    public void setCreated(String mCreated) {
        this.mCreated = mCreated;
    }

    public String getCreatedBy() {
        return mCreatedBy;
    }

    public void setCreatedBy(String mCreatedBy) {
        this.mCreatedBy = mCreatedBy;
    }

    public String getModified() {
        return mModified;
    }

    public void setModified(String mModified) {
        this.mModified = mModified;
    }

    public String getModifiedBy() {
        return mModifiedBy;
    }

    public void setModifiedBy(String mModifiedBy) {
        this.mModifiedBy = mModifiedBy;
    }

    public String getSourceEmbed() {
        return mSourceEmbed;
    }

    public void setSourceEmbed(String mSourceEmbed) {
        this.mSourceEmbed = mSourceEmbed;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String mLink) {
        this.mLink = mLink;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }
}
