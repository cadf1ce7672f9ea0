package com.ixtefen.vetvchannel.webservices.models;

// SKELETON: to be written.
public class YoutubeVideoWsModel extends BaseWsModel {
    public String getTitle() { return null; }
    public String getChannelTitle() { return null; }
    public String getViewCount() { return null; }
    public String getThumbnail() { return null; }
}
