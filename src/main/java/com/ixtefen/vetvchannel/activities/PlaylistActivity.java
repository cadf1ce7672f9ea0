/*
 * Shows a playlist's header from the intent extras and fills its video list in two requests.
 * Request 911 reads the playlist items to collect up to 50 video ids, then request 912 reads those
 * videos with snippet and statistics and hands them to PlaylistVideoAdapter. Answers arrive
 * through the IWsResponseListener callbacks and are matched by request code. The waiting dialog
 * opened in onCreate is closed at whichever point the chain ends: an empty playlist, the 912
 * answer, a JSON error or a failed request.
 */
package com.ixtefen.vetvchannel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.adapters.PlaylistVideoAdapter;
import com.ixtefen.vetvchannel.utils.Constants;
import com.ixtefen.vetvchannel.utils.UiUtil;
import com.ixtefen.vetvchannel.webservices.WebServicesManager;
import com.ixtefen.vetvchannel.webservices.interfaces.IWsResponseListener;
import com.ixtefen.vetvchannel.webservices.models.YoutubeVideoWsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A YouTube playlist, given as "playlistId", "playlistTitle" and "playlistDescription": its title,
 * its description and its videos in the playlist's order.
 */
public class PlaylistActivity extends BaseActivity implements IWsResponseListener,
        AdapterView.OnItemClickListener {
    private ListView mLvVideo;
    private PlaylistVideoAdapter mAdapter;
    private ArrayList<YoutubeVideoWsModel> mVideos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("playlistTitle"));
        ((TextView) findViewById(R.id.tv_description)).setText(intent.getStringExtra("playlistDescription"));

        mVideos = new ArrayList<YoutubeVideoWsModel>();
        mAdapter = new PlaylistVideoAdapter(this);
        mLvVideo = (ListView) findViewById(R.id.lv_video);
        mLvVideo.setAdapter(mAdapter);
        mLvVideo.setOnItemClickListener(this);

        // Not cancelable, so it stays open until one of the dismiss calls in the response methods
        // closes it.
        UiUtil.showWaitingDialog(this, R.string.msg_get_data, false);
        // maxResults=50 is sent with no page token, so only the first 50 items of a longer
        // playlist are read, in playlist order.
        String url = String.format("%splaylistItems?part=contentDetails&playlistId=%s&maxResults=50&key=%s",
                Constants.YOUTUBE_API_URL, intent.getStringExtra("playlistId"), Constants.YOUTUBE_API_KEY);
        // 911: get the playlist's video ids
        WebServicesManager.getInstance().makeGetRequest(this, url, WebServicesManager.RESPONSE_JSON, 911, null, false, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unregistering happens only in onDestroy, so this activity stays a listener while it is
        // paused or stopped.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, VideoActivity.class);
        // Positions line up with mVideos because the adapter was given that same list in the 912
        // case.
        intent.putExtra("videoId", mVideos.get(position).getId());
        startActivity(intent);
    }

    @Override
    public void onSuccessResponse(JSONObject response, int requestCode) {
        try {
            switch (requestCode) {
                case 911:
                    // Each playlist item's contentDetails carries the id of the video it points
                    // to, so the ids come out in playlist order.
                    ArrayList<String> ids = new ArrayList<String>();
                    JSONArray items = response.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        ids.add(items.getJSONObject(i).getJSONObject("contentDetails").getString("videoId"));
                    }
                    // An empty playlist sends no 912 request, so the dialog has to be closed here,
                    // and the list stays empty.
                    if (ids.isEmpty()) {
                        UiUtil.dismissWaitingDialog();
                        break;
                    }
                    // The playlist items have no counts, so the videos are read by id; the answer
                    // keeps the order of the ids.
                    String url = String.format("%svideos?part=snippet,statistics&id=%s&key=%s",
                            Constants.YOUTUBE_API_URL, TextUtils.join(",", ids), Constants.YOUTUBE_API_KEY);
                    // 912: get the playlist's videos
                    WebServicesManager.getInstance().makeGetRequest(this, url, WebServicesManager.RESPONSE_JSON, 912, null, false, null);
                    break;

                case 912:
                    // This is the only place that fills mVideos, and 912 is sent once per screen,
                    // so the list is not cleared first.
                    UiUtil.dismissWaitingDialog();
                    JSONArray videos = response.getJSONArray("items");
                    for (int i = 0; i < videos.length(); i++) {
                        mVideos.add(new YoutubeVideoWsModel(videos.getJSONObject(i)));
                    }
                    mAdapter.setData(mVideos);
                    break;
            }
        } catch (JSONException e) {
            // A malformed answer skips setData, so the list shows nothing new; closing the dialog
            // here keeps it from staying open.
            e.printStackTrace();
            UiUtil.dismissWaitingDialog();
        }
    }

    @Override
    public void onSuccessResponse(JSONArray response, int requestCode) {
    }

    @Override
    public void onSuccessResponse(String response, int requestCode) {
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // 911 and 912 are the only codes this screen sends; either failure leaves the list empty
        // and only closes the dialog.
        switch (requestCode) {
            case 911:
            case 912:
                UiUtil.dismissWaitingDialog();
                break;
        }
    }
}
