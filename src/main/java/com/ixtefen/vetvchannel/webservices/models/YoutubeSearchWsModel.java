package com.ixtefen.vetvchannel.webservices.models;

// SKELETON: to be written.
public class YoutubeSearchWsModel extends BaseWsModel {
    public String getKind() { return null; }
    public String getId() { return null; }
    public String getTitle() { return null; }
    public String getDescription() { return null; }
    public String getThumbnail() { return null; }
    public String getViewCount() { return null; }
    public String getItemCount() { return null; }
}
