/*
 * Home's first screen: it loads the channel's ten most recent videos in two steps and lists them,
 * and also starts BaseFragment's channel and schedule requests. Request 801 searches the channel
 * by date for video ids, and request 802 reads those videos with statistics; its answer replaces
 * mVideos. updateUI then closes the waiting dialog and shows either the list or the empty message.
 * Views and requests are set up once per fragment instance, guarded by mRootView and mFirstTime,
 * so coming back to this screen reuses what was already loaded.
 */
package com.ixtefen.vetvchannel.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.activities.HomeActivity;
import com.ixtefen.vetvchannel.activities.VideoActivity;
import com.ixtefen.vetvchannel.adapters.RecentVideoAdapter;
import com.ixtefen.vetvchannel.utils.Constants;
import com.ixtefen.vetvchannel.utils.UiUtil;
import com.ixtefen.vetvchannel.webservices.WebServicesManager;
import com.ixtefen.vetvchannel.webservices.models.YoutubeVideoWsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First screen of Home: the channel's recent videos, newest first. It also loads the shared
 * channels and schedules that Live stream and Schedule show.
 */
public class WhatToViewFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Selector of the recent videos list, set when the view is made; SearchTabAdapter gives it to
     * its lists.
     */
    public static Drawable defaultSelector;

    /**
     * True only between the first inflation and the following onActivityCreated, so the data loads
     * once.
     */
    private boolean mFirstTime;
    private View mRootView;
    private HomeActivity mActivity;
    private ListView mLvVideo;
    private TextView mTvMessage;

    private RecentVideoAdapter mAdapter;
    private ArrayList<YoutubeVideoWsModel> mVideos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused, like the other Home screens.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_what_to_view, container, false);
            mLvVideo = (ListView) mRootView.findViewById(R.id.lv_video);
            mTvMessage = (TextView) mRootView.findViewById(R.id.tv_message);
            defaultSelector = mLvVideo.getSelector();
            mFirstTime = true;
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mFirstTime) {
            mFirstTime = false;
            // mActivity is set only here, and onResume relies on it being set.
            this.mActivity = (HomeActivity) getActivity();

            mVideos = new ArrayList<YoutubeVideoWsModel>();
            mAdapter = new RecentVideoAdapter(getActivity());
            mLvVideo.setAdapter(mAdapter);
            mLvVideo.setOnItemClickListener(this);

            // One dialog covers the whole load; updateUI for FRAGMENT_WHAT_TO_VIEW closes it.
            UiUtil.showWaitingDialog(getActivity(), getString(R.string.msg_get_data), false);
            // Both loads go out together, and their answers are told apart by request code.
            callGetChannels();
            callGetRecentVideos();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen points Home's title, drawer, bottom button and menu selection
        // back at this screen.
        mActivity.setCurrentFragment(this);
        mActivity.setTitle(getResources().getString(R.string.left_menu_what_to_view));
        mActivity.enableDrawerLayout(true);
        mActivity.setBottomButtonSelected(R.id.btn_home);
        mActivity.setMenuItemSelected(R.id.ll_menu_item_what_to_view);
    }

    private void callGetRecentVideos() {
        // order=date returns newest first, maxResults=10 limits the list to ten, and type=video
        // leaves out channels and playlists.
        String url = String.format("%ssearch?part=snippet&channelId=%s&type=video&order=date&maxResults=10&key=%s",
                Constants.YOUTUBE_API_URL, Constants.YOUTUBE_CHANNEL_ID, Constants.YOUTUBE_API_KEY);
        // 801: search the channel's recent videos
        WebServicesManager.getInstance().makeGetRequest(mActivity, url, WebServicesManager.RESPONSE_JSON, 801, null, false,
                getString(R.string.msg_get_data));
    }

    /**
     * The search answer has no view counts, so the videos are read again by id.
     */
    private void callGetVideos(String ids) {
        // ids is a comma-joined list, for example "a1,b2,c3", so one request reads all of them.
        String url = String.format("%svideos?part=snippet,statistics&id=%s&key=%s",
                Constants.YOUTUBE_API_URL, ids, Constants.YOUTUBE_API_KEY);
        // 802: get the recent videos with their counts
        WebServicesManager.getInstance().makeGetRequest(mActivity, url, WebServicesManager.RESPONSE_JSON, 802, null, false,
                getString(R.string.msg_get_data));
    }

    @Override
    public void onSuccessResponse(JSONObject response, int requestCode) {
        // 701 and 702 are the shared channels and schedules.
        super.onSuccessResponse(response, requestCode);
        try {
            switch (requestCode) {
                case 801:
                    ArrayList<String> ids = new ArrayList<String>();
                    JSONArray items = response.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        // In search answers, id is an object with videoId inside it, unlike the
                        // plain id string of the videos answer.
                        ids.add(items.getJSONObject(i).getJSONObject("id").getString("videoId"));
                    }
                    // No videos means no 802 request, so updateUI is called here to close the
                    // dialog and show the message.
                    if (ids.isEmpty()) {
                        updateUI(BaseFragment.FRAGMENT_WHAT_TO_VIEW);
                    } else {
                        callGetVideos(TextUtils.join(",", ids));
                    }
                    break;

                case 802:
                    // The videos answer keeps the order of the ids, so newest first.
                    mVideos.clear();
                    JSONArray videos = response.getJSONArray("items");
                    for (int i = 0; i < videos.length(); i++) {
                        mVideos.add(new YoutubeVideoWsModel(videos.getJSONObject(i)));
                    }
                    updateUI(BaseFragment.FRAGMENT_WHAT_TO_VIEW);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed answer ends the load and shows whatever mVideos holds, or the message if
            // it is empty.
            updateUI(BaseFragment.FRAGMENT_WHAT_TO_VIEW);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        super.onErrorResponse(error, requestCode);
        switch (requestCode) {
            case 801:
            case 802:
                // A failed step shows the empty message unless mVideos still holds videos from an
                // earlier answer.
                updateUI(BaseFragment.FRAGMENT_WHAT_TO_VIEW);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        // Rows and mVideos share positions because the adapter is given mVideos itself.
        intent.putExtra("videoId", mVideos.get(position).getId());
        startActivity(intent);
    }

    @Override
    public void updateUI(int fragment) {
        // Only the recent videos redraw here; FRAGMENT_ALL is about channels and schedules.
        if (fragment == BaseFragment.FRAGMENT_WHAT_TO_VIEW) {
            UiUtil.dismissWaitingDialog();
            // INVISIBLE keeps the list's space in the layout while the message shows in its place.
            if (mVideos.isEmpty()) {
                mLvVideo.setVisibility(View.INVISIBLE);
                mTvMessage.setVisibility(View.VISIBLE);
            } else {
                mLvVideo.setVisibility(View.VISIBLE);
                mTvMessage.setVisibility(View.INVISIBLE);
                mAdapter.setData(mVideos);
            }
        }
    }
}
