/*
 * Loads the YouTube embed page for the video id given in the intent into a WebView. At the same
 * time it requests that video's comment threads as request 901. The answer is parsed into
 * YoutubeCommentWsModel objects, each top-level comment carrying its replies. drawComments then
 * inflates one row per comment into the comments layout and nests the reply rows inside each row's
 * own reply block.
 */
package com.ixtefen.vetvchannel.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.utils.Constants;
import com.ixtefen.vetvchannel.webservices.WebServicesManager;
import com.ixtefen.vetvchannel.webservices.interfaces.IWsResponseListener;
import com.ixtefen.vetvchannel.webservices.models.YoutubeCommentWsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a YouTube video, given as "videoId", in its embed page and lists its comment threads,
 * each with its replies.
 */
public class VideoActivity extends BaseActivity implements IWsResponseListener {
    private WebView mWvVideo;
    private LinearLayout mLlComments;
    private String mVideoId;
    private ArrayList<YoutubeCommentWsModel> mComments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        mVideoId = getIntent().getStringExtra("videoId");
        mLlComments = (LinearLayout) findViewById(R.id.ll_comments);
        mWvVideo = (WebView) findViewById(R.id.wv_video);
        // The embed player needs JavaScript, and a chrome client for its video.
        mWvVideo.getSettings().setJavaScriptEnabled(true);
        mWvVideo.setWebChromeClient(new WebChromeClient());
        mWvVideo.loadUrl("https://www.youtube.com/embed/" + mVideoId);

        mComments = new ArrayList<YoutubeCommentWsModel>();
        // No pageToken is sent, so only the API's first page of threads is shown.
        String url = String.format("%scommentThreads?part=snippet,replies&videoId=%s&key=%s",
                Constants.YOUTUBE_API_URL, mVideoId, Constants.YOUTUBE_API_KEY);
        // 901: get the video's comment threads
        WebServicesManager.getInstance().makeGetRequest(this, url, WebServicesManager.RESPONSE_JSON, 901, null, false, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebServicesManager.getInstance().registerWSResponseListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebServicesManager.getInstance().unregisterWSResponseListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccessResponse(JSONObject response, int requestCode) {
        // Other codes are ignored; 901 is the only request this screen sends.
        if (requestCode != 901) {
            return;
        }
        try {
            JSONArray items = response.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject thread = items.getJSONObject(i);
                // The model reads the thread's own fields; its replies are attached separately
                // below.
                YoutubeCommentWsModel comment = new YoutubeCommentWsModel(thread);
                // replies is absent from threads that have none.
                ArrayList<YoutubeCommentWsModel> replies = new ArrayList<YoutubeCommentWsModel>();
                JSONObject repliesJson = thread.optJSONObject("replies");
                if (repliesJson != null) {
                    JSONArray replyArr = repliesJson.getJSONArray("comments");
                    for (int j = 0; j < replyArr.length(); j++) {
                        replies.add(new YoutubeCommentWsModel(replyArr.getJSONObject(j)));
                    }
                }
                comment.setReplies(replies);
                mComments.add(comment);
            }
        } catch (JSONException e) {
            // Threads parsed before a malformed one stay in mComments, and drawComments below
            // still runs to show them.
            e.printStackTrace();
        }
        // drawComments draws the whole of mComments, which only this method fills.
        drawComments();
    }

    /**
     * One row per thread, its replies in the row's own reply block.
     */
    private void drawComments() {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (YoutubeCommentWsModel comment : mComments) {
            // drawComment returns the row it added, so that row's reply block can be found and
            // filled.
            View row = drawComment(inflater, mLlComments, comment);
            LinearLayout llReplies = (LinearLayout) row.findViewById(R.id.ll_replies);
            for (YoutubeCommentWsModel reply : comment.getReplies()) {
                drawComment(inflater, llReplies, reply);
            }
        }
    }

    private View drawComment(LayoutInflater inflater, LinearLayout parent, YoutubeCommentWsModel comment) {
        // With attachToRoot false, the row gets the parent's layout parameters without being
        // added; addView below adds it once its text is set.
        View row = inflater.inflate(R.layout.item_comment, parent, false);
        ((TextView) row.findViewById(R.id.tv_author)).setText(comment.getAuthor());
        // textDisplay is HTML.
        ((TextView) row.findViewById(R.id.tv_content)).setText(Html.fromHtml(comment.getContent()));
        parent.addView(row);
        return row;
    }

    @Override
    public void onSuccessResponse(JSONArray response, int requestCode) {
    }

    @Override
    public void onSuccessResponse(String response, int requestCode) {
    }

    /**
     * A failed request leaves the comments area empty; the video in the WebView does not depend on
     * it.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
    }
}
