/*
 * Turns one YouTube Data API comment JSON object into a flat model of id, author, text, publish
 * time and reply count, and looks one up by id in a list. The JSON constructor accepts two shapes.
 * A "youtube#comment" object is read from its own snippet. Any other kind is read as a thread
 * whose fields sit under snippet.topLevelComment.snippet. Replies are never parsed here and must
 * be attached through setReplies.
 */
package com.ixtefen.vetvchannel.webservices.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeCommentWsModel {
    private String             kind;
    private String             id;
    private String             published;
    private String             content;
    private String             author;
    private String             authorProfileImageUrl;
    private Integer            totalReplyCount;
    /**
     * The constructors never fill this list, so it stays null until setReplies is called.
     */
    private ArrayList<YoutubeCommentWsModel> replies;
    public ArrayList<YoutubeCommentWsModel> getReplies() {
        return replies;
    }

    public void setReplies(ArrayList<YoutubeCommentWsModel> replies) {
        this.replies = replies;
    }

    public YoutubeCommentWsModel(JSONObject json) {

        try {
            this.id = json.getString("id");
            this.kind = json.getString("kind");
            // The kind comparison ignores case, and every other kind value takes the thread branch
            // below.
            if ("youtube#comment".equalsIgnoreCase(kind)) {
                JSONObject jsonSnippet = json.getJSONObject("snippet");
                this.published = jsonSnippet.getString("publishedAt");
                this.content = jsonSnippet.getString("textDisplay");
                this.author = jsonSnippet.getString("authorDisplayName");
                this.authorProfileImageUrl = jsonSnippet.getString("authorProfileImageUrl");
            } else {
                JSONObject jsonSnippet = json.getJSONObject("snippet");
                JSONObject jsonTopLevelComment = jsonSnippet.getJSONObject("topLevelComment");
                this.published = jsonTopLevelComment.getJSONObject("snippet").getString("publishedAt");
                this.content = jsonTopLevelComment.getJSONObject("snippet").getString("textDisplay");
                this.author = jsonTopLevelComment.getJSONObject("snippet").getString("authorDisplayName");
                this.authorProfileImageUrl = jsonTopLevelComment.getJSONObject("snippet").getString("authorProfileImageUrl");
                // Only the thread snippet carries a reply count; when it is absent the field stays
                // null, which getTotalReplyCount reports as 0.
                if (jsonSnippet.has("totalReplyCount")) {
                    // The value is read as a long and narrowed to int.
                    this.totalReplyCount = (int) jsonSnippet.getLong("totalReplyCount");
                }
            }
        } catch (JSONException e) {
            // A missing key stops parsing at that key. Fields assigned before it keep their
            // values, later ones stay null, and the object is still constructed.
            e.printStackTrace();
        }
    }

    /**
     * Sets nothing, so every field stays null and getTotalReplyCount returns 0.
     */
    public YoutubeCommentWsModel(JSONObject childNode, int i) {

    }

    /**
     * @return the totalReplyCount
     */
    public Integer getTotalReplyCount() {
        // Returns 0 instead of null so callers always get a number, e.g. for a plain comment with
        // no reply count.
        return null != totalReplyCount ? totalReplyCount : 0;
    }

    /**
     * @param totalReplyCount
     *            the totalReplyCount to set
     */
    public void setTotalReplyCount(Integer totalReplyCount) {
        this.totalReplyCount = totalReplyCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorProfileImageUrl() {
        return authorProfileImageUrl;
    }

    public void setAuthorProfileImageUrl(String authorProfileImageUrl) {
        this.authorProfileImageUrl = authorProfileImageUrl;
    }

    public static YoutubeCommentWsModel findCommentById(List<YoutubeCommentWsModel> comments, String cmtId) {

        // A null list or null id returns null, the same result as finding no match.
        if (comments == null || cmtId == null)
            return null;
        for (YoutubeCommentWsModel comment : comments) {
            // Calling equals on cmtId means comments with a null id simply never match; the first
            // match wins.
            if (cmtId.equals(comment.getId()))
                return comment;
        }
        return null;
    }

}
