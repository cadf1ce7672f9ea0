/*
 * Base for the app's content fragments: it holds process-wide static lists of live channels and
 * schedule entries, sends GET and POST requests through the WebServicesManager singleton, and
 * routes the JSON answers back by numeric request code. The fragment registers as a response
 * listener in onResume and unregisters only in onDestroy. A channel refresh is chained: the 702
 * answer fills the channel list and then starts the 701 schedule request, whose answer rebuilds
 * the schedule, date and per-day channel lists before updateUI(FRAGMENT_ALL) tells the subclass to
 * redraw. Subclasses implement updateUI and may override the success handler for their own codes.
 */
package com.ixtefen.vetvchannel.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.VolleyError;
import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.activities.BaseActivity;
import com.ixtefen.vetvchannel.utils.UiUtil;
import com.ixtefen.vetvchannel.webservices.WebServicesManager;
import com.ixtefen.vetvchannel.webservices.interfaces.IWsResponseListener;
import com.ixtefen.vetvchannel.webservices.models.LiveChannelWsModel;
import com.ixtefen.vetvchannel.webservices.models.ScheduleWsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements IWsResponseListener {
    /**
     * Values passed to updateUI; each subclass redraws only for FRAGMENT_ALL and its own value.
     */
    public static final int FRAGMENT_ALL = 1;
    public static final int FRAGMENT_LIVE_STREAM = 2;
    public static final int FRAGMENT_SCHEDULE = 3;
    /**
     * FRAGMENT_LOL shares the value 3 with FRAGMENT_SCHEDULE, so an updateUI check for one also
     * matches the other.
     */
    public static final int FRAGMENT_LOL = FRAGMENT_SCHEDULE;
    public static final int FRAGMENT_FIFA = 4;
    public static final int FRAGMENT_REPORT_BUG = 5;
    public static final int FRAGMENT_WHAT_TO_VIEW = 6;

    /**
     * Static, so every fragment instance reads and writes the same lists, and they outlive any one
     * fragment. The handlers clear them in place rather than replacing them, so references handed
     * out by the getters stay current.
     */
    private static ArrayList<LiveChannelWsModel> mLiveChannels;
    private static ArrayList<ScheduleWsModel> mSchedules;
    private static ArrayList<ScheduleChannelModel> mScheduleChannels;
    private static ArrayList<String> mScheduleDates;

    /**
     * Set in onActivityCreated; the request helpers pass it to the manager, so requests belong
     * after that callback.
     */
    private BaseActivity mActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.mActivity = (BaseActivity) getActivity();

        // Each list is created once, by whichever fragment gets here first; later fragments reuse
        // it.
        if (mLiveChannels == null) {
            mLiveChannels = new ArrayList<LiveChannelWsModel>();
        }

        if (mSchedules == null) {
            mSchedules = new ArrayList<ScheduleWsModel>();
        }

        if (mScheduleChannels == null) {
            mScheduleChannels = new ArrayList<ScheduleChannelModel>();
        }

        if (mScheduleDates == null) {
            mScheduleDates = new ArrayList<String>();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removed only in onDestroy, so a paused fragment stays registered and can still receive
        // answers.
        WebServicesManager.getInstance().registerWSResponseListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WebServicesManager.getInstance().unregisterWSResponseListener(this);
    }

    public ArrayList<LiveChannelWsModel> getLiveChannels() {
        return mLiveChannels;
    }

    public ArrayList<ScheduleWsModel> getSchedules() {
        return mSchedules;
    }

    public ArrayList<ScheduleChannelModel> getScheduleChannels() {
        return mScheduleChannels;
    }

    public ArrayList<String> getScheduleDates() {
        return mScheduleDates;
    }

    /**
     * The answer comes back as request code 701 in onSuccessResponse; isAlertError is false for
     * this call.
     */
    public void callGetSchedules() {
        Log.d("devlog", "callGetSchedules");
        String url = "http://api.example/restful/schedule/v2";
        // 701: get schedules
        callWs(url, 701, false);
    }

    /**
     * Code 702; its success branch chains into callGetSchedules, so one call refreshes both
     * channels and schedules.
     */
    public void callGetChannels() {
        Log.d("devlog", "callGetChannels");
        String url = "http://api.example/restful/channel/default/detail";
        // 702: get live channels
        callWs(url, 702, false);
    }

    /**
     * Shared GET helper: asks for a JSON response and passes the localized msg_get_data string;
     * getResources needs the fragment to be attached.
     */
    private void callWs(String url, int requestCode, boolean isAlertError) {
        WebServicesManager.getInstance().makeGetRequest(
                mActivity, url, WebServicesManager.RESPONSE_JSON,
                requestCode, null, isAlertError,
                getResources().getString(R.string.msg_get_data));
    }

    public void callGetPlaylists(String gameId, String page, boolean isAlertError) {
        Log.d("devlog", "callGetPlaylists");
        String url = "http://api.example/restful/playlists/getbygame";
        // 703: get playlists
        callGetVideosOrPlaylists(703, url, gameId, page, isAlertError);
    }

    public void callGetVideos(String gameId, String page, boolean isAlertError) {
        Log.d("devlog", "callGetVideos");
        String url = "http://api.example/restful/videos/getbygame";
        // 704: get videos
        callGetVideosOrPlaylists(704, url, gameId, page, isAlertError);
    }

    /**
     * Both paging calls post game_id, page and a fixed limit of 30; the two callers differ only in
     * URL and request code (703 playlists, 704 videos).
     */
    private void callGetVideosOrPlaylists(int requestCode, String url, String gameId, String page, boolean isAlertError) {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", gameId);
        params.put("page", page);
        params.put("limit", "30");
        WebServicesManager.getInstance().makePostRequest(
                mActivity, url, params, WebServicesManager.RESPONSE_JSON,
                requestCode, null, isAlertError,
                getResources().getString(R.string.msg_get_data));
    }

    @Override
    public void onSuccessResponse(JSONObject response, int requestCode) {
        // Codes other than 701 and 702 are ignored here; the video fragments override this method
        // to handle 703 and 704 instead.
        switch (requestCode) {
            case 701:
                handleGetSchedules(response);
                updateUI(BaseFragment.FRAGMENT_ALL);
                break;

            case 702:
                handleGetChannels(response);
                // Schedules are fetched only after channels are parsed, so the redraw in the 701
                // branch sees both lists filled.
                callGetSchedules();
                break;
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
        // For any of the four codes the waiting dialog is closed and the subclass redraws from the
        // data it already holds, so a failed request does not leave the dialog open.
        switch (requestCode) {
            case 701:
            case 702:
            case 703:
            case 704:
                UiUtil.dismissWaitingDialog();
                updateUI(BaseFragment.FRAGMENT_ALL);
                break;
        }
    }

    protected void handleGetChannels(JSONObject response) {
        // Cleared before parsing: if a JSONException stops the loop midway, the list keeps only
        // the channels parsed before the bad entry.
        mLiveChannels.clear();

        try {
            if (response != null) {
                JSONArray jsonList = response.getJSONArray("channels");
                if (jsonList != null) {
                    int size = jsonList.length();
                    for (int i = 0; i < size; i++) {
                        mLiveChannels.add(new LiveChannelWsModel(jsonList.getJSONObject(i)));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens the nested JSON v2, days, games, channels, details into one ScheduleWsModel per
     * detail entry, carrying the day and the game and channel ids and titles down to each. A
     * channel with no details array adds nothing, so it gets no ScheduleChannelModel either.
     */
    protected void handleGetSchedules(JSONObject response) {
        mSchedules.clear();
        mScheduleDates.clear();
        mScheduleChannels.clear();

        try {
            // getJSONArray and getString throw when a key is missing; parsing then stops, the
            // schedules keep only what was built, and the date and channel lists stay empty
            // because the second loop is never reached.
            JSONArray rootJson = response.getJSONArray("v2");
            int size = rootJson.length();
            for (int i = 0; i < size; i++) {
                JSONObject dayJson = rootJson.getJSONObject(i);
                String day = dayJson.getString("day");

                JSONArray gameJsonArr = dayJson.getJSONArray("games");
                for (int g = 0; g < gameJsonArr.length(); g++) {
                    JSONObject gameJson = gameJsonArr.getJSONObject(g);
                    String gameId = gameJson.getString("game_id");
                    String gameTitle = gameJson.getString("game_title");

                    JSONArray channelJsonArr = gameJson.getJSONArray("channels");
                    for (int j = 0; j < channelJsonArr.length(); j++) {
                        JSONObject channelJson = channelJsonArr.getJSONObject(j);
                        String channelId = channelJson.getString("channel_id");
                        String channelTitle = channelJson.getString("channel_title");

                        JSONArray detailJsonArr = channelJson.optJSONArray("details");
                        if (detailJsonArr != null) {
                            for (int k = 0; k < detailJsonArr.length(); k++) {
                                ScheduleWsModel model = new ScheduleWsModel(day, gameId, gameTitle,
                                        channelId, channelTitle, detailJsonArr.getJSONObject(k));
                                mSchedules.add(model);
                            }
                        }
                    }
                }
            }

            //Get schedule day and channel list
            for (int j = 0; j < mSchedules.size(); j++) {
                ScheduleWsModel sc = mSchedules.get(j);

                // Dates are deduplicated with a linear contains check; entries for days A, B, A
                // yield dates A and B.
                String thisDay = sc.getDay();
                if (!mScheduleDates.contains(thisDay)) {
                    mScheduleDates.add(thisDay);
                }

                // Schedule channels are unique by day, game id and channel id, kept in order of
                // first appearance; two detail entries for the same channel on the same day add
                // one model.
                boolean isExisted = checkScheduleChannelExisted(sc);
                if (!isExisted) {
                    ScheduleChannelModel model = new ScheduleChannelModel(
                            sc.getDay(), sc.getGameId(), sc.getGameTitle(),
                            sc.getChannelId(), sc.getChannelTitle());
                    mScheduleChannels.add(model);
                }
            }

            // Sorted by String natural order, so the dates come out chronological only if the day
            // strings compare that way as text.
            Collections.sort(mScheduleDates);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan over the channels built so far; it runs once per schedule entry, so building the
     * list grows quadratically with the number of entries.
     */
    public boolean checkScheduleChannelExisted(ScheduleWsModel sc) {
        if (mScheduleChannels != null) {
            for (int i = 0; i < mScheduleChannels.size(); i++) {
                ScheduleChannelModel thisSC = mScheduleChannels.get(i);
                if (thisSC.day.equals(sc.getDay()) && thisSC.gameId.equals(sc.getGameId())
                        && thisSC.channelId.equals(sc.getChannelId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Receives a FRAGMENT_* value; implementations ignore values they do not own, since the base
     * class sends FRAGMENT_ALL after schedule loads and after errors.
     */
    public abstract void updateUI(int fragment);

    /**
     * Keyed by day + game id + channel id; see checkScheduleChannelExisted.
     */
    public static class ScheduleChannelModel {
        public String channelId;
        public String channelTitle;
        public String gameId;
        public String gameTitle;
        public String day;

        public ScheduleChannelModel(String day, String gameId, String gameTitle, String channelId, String channelTitle) {
            this.day = day;
            this.gameId = gameId;
            this.gameTitle = gameTitle;
            this.channelId = channelId;
            this.channelTitle = channelTitle;
        }
    }
}
