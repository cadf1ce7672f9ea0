/*
 * Shows the schedule entries for one date and one channel, lets the user pick the date or channel
 * from a selection dialog, and for a live entry lists matching streams and opens a player.
 * updateUI drives each rebuild: it keeps the date index in range, rebuilds the channel list for
 * that date, restores the earlier channel by its id, filters the schedules and hands them to the
 * adapter. One shared list, mDialogDatas, is refilled before each dialog, and the dialog's
 * ListView tag carries the dialog type back to the click handler. While the fragment is resumed, a
 * Timer posts a live-status refresh to the main thread through a Handler once a minute.
 */
package com.ixtefen.vetvchannel.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.YoutubeStreamPlayerActivity;
import com.ixtefen.vetvchannel.activities.DefaultPlayerActivity;
import com.ixtefen.vetvchannel.activities.HomeActivity;
import com.ixtefen.vetvchannel.activities.IjkPlayerActivity;
import com.ixtefen.vetvchannel.adapters.DialogAdapter;
import com.ixtefen.vetvchannel.adapters.ScheduleAdapter;
import com.ixtefen.vetvchannel.utils.SharedPreferencesUtil;
import com.ixtefen.vetvchannel.utils.UiUtil;
import com.ixtefen.vetvchannel.webservices.models.LiveChannelDetailWsModel;
import com.ixtefen.vetvchannel.webservices.models.LiveChannelWsModel;
import com.ixtefen.vetvchannel.webservices.models.ScheduleWsModel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ScheduleFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bound to the looper of the thread that constructs the fragment; the TimerTask runs on the
     * Timer's own thread, so it reaches the adapter only by posting through this handler.
     */
    private final Handler mHandler = new Handler();

    private HomeActivity mActivity;
    /**
     * Set to true only when the view is first inflated, so onActivityCreated runs its setup once
     * even though the cached root view is reused on later onCreateView calls.
     */
    private boolean mFirstTime;
    private View mRootView;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private LinearLayout mLlContent;
    private TextView mTvMessage;
    private ListView mLvSchedule;
    private Button mBtnDate;
    private Button mBtnChannel;

    private ScheduleAdapter mScheduleAdapter;

    private Timer mLiveStatusTimer;
    private TimerTask mLiveStatusTimerTask;
    private Runnable mLiveStatusRunnable;

    /**
     * Replaced by each showSelectDialog call; handleDialogEvent dismisses whichever dialog was
     * shown last.
     */
    private AlertDialog mAlertDialog;
    /**
     * Shared row data for every dialog type; each handler clears and refills it right before
     * showing a dialog, and the adapter receives this same list.
     */
    private ArrayList<DialogAdapter.DialogDataModel> mDialogDatas;

    /**
     * Index 0 is always the "all channels" entry added by filterChannel, followed by the channels
     * for the selected date.
     */
    private ArrayList<ScheduleChannelModel> mFilteredChannels;
    private ArrayList<ScheduleWsModel> mFilteredSchedules;

    /**
     * Indexes into the schedule dates and into mFilteredChannels, and also the dialog row
     * positions that select them.
     */
    private int mSelectedDateIdx;
    private int mSelectedChannelIdx;

    /**
     * Channel id of the last selection, kept so updateUI can find the same channel again after the
     * date changes or data reloads, even if its position moves.
     */
    private String mPreviousChannelId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated and wired only once; later calls return the same view, so the list,
        // buttons and selection survive.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_schedule, container, false);

            mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setOnRefreshListener(this);

            mLlContent = (LinearLayout) mRootView.findViewById(R.id.ll_content);

            mTvMessage = (TextView) mRootView.findViewById(R.id.tv_message);
            mTvMessage.setOnClickListener(this);

            mLvSchedule = (ListView) mRootView.findViewById(R.id.lv_schedule);
            mLvSchedule.setOnItemClickListener(this);

            mBtnDate = (Button) mRootView.findViewById(R.id.btn_date);
            mBtnDate.setOnClickListener(this);

            mBtnChannel = (Button) mRootView.findViewById(R.id.btn_channel);
            mBtnChannel.setOnClickListener(this);

            mFirstTime = true;
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mFirstTime) {
            mFirstTime = false;
            mActivity = (HomeActivity) getActivity();

            mSelectedDateIdx = 0;
            mSelectedChannelIdx = 0;

            mFilteredChannels = new ArrayList<>();
            mFilteredSchedules = new ArrayList<>();
            mDialogDatas = new ArrayList<>();

            // The adapter and lists must exist before updateUI runs, since updateUI fills them.
            mScheduleAdapter = new ScheduleAdapter(getActivity());
            mLvSchedule.setAdapter(mScheduleAdapter);

            // First build, using date index 0 and channel index 0.
            updateUI(BaseFragment.FRAGMENT_SCHEDULE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers this fragment as current in the hosting activity and restarts the timer that
        // onPause stops.
        mActivity.setCurrentFragment(this);
        mActivity.setTitle(getResources().getString(R.string.main_bottom_tab_schedule));
        mActivity.enableDrawerLayout(true);

        mActivity.setBottomButtonSelected(R.id.btn_schedule);

        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();

        stopTimer();
    }

    /**
     * Builds a fresh dialog on each call and shows whatever mDialogDatas holds at that moment, so
     * callers fill the list first.
     */
    private void showSelectDialog(int dialogType) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_selection, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);

        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);

        ListView lvContent = (ListView) dialogView.findViewById(R.id.lv_content);
        // The fragment also listens to dialog rows; onItemClick sends them to handleDialogEvent
        // because their list is not lv_schedule.
        lvContent.setOnItemClickListener(this);

        DialogAdapter dialogAdapter = new DialogAdapter(getActivity());
        lvContent.setAdapter(dialogAdapter);
        switch (dialogType) {
            case DialogAdapter.DIALOG_SELECT_CHANNEL:
                tvTitle.setText(getString(R.string.dialog_list_channel));
                // The tag holds the dialog type so that handleDialogEvent can tell which choice
                // was made.
                lvContent.setTag(DialogAdapter.DIALOG_SELECT_CHANNEL);
                dialogAdapter.setDialogType(DialogAdapter.DIALOG_SELECT_CHANNEL);
                break;
            case DialogAdapter.DIALOG_SELECT_DATE:
                tvTitle.setText(getString(R.string.dialog_list_date));
                lvContent.setTag(DialogAdapter.DIALOG_SELECT_DATE);
                dialogAdapter.setDialogType(DialogAdapter.DIALOG_SELECT_DATE);
                break;
            case DialogAdapter.DIALOG_SELECT_LIVE_STREAM:
                tvTitle.setText(getString(R.string.dialog_list_live_channel));
                lvContent.setTag(DialogAdapter.DIALOG_SELECT_LIVE_STREAM);
                dialogAdapter.setDialogType(DialogAdapter.DIALOG_SELECT_LIVE_STREAM);
                break;
        }

        dialogAdapter.setList(mDialogDatas);
        mAlertDialog = dialogBuilder.create();
        mAlertDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any list other than the schedule list is treated as a dialog list.
        switch (parent.getId()) {
            case R.id.lv_schedule:
                handleListViewEvent(parent, view, position, id);
                break;
            default:
                handleDialogEvent(parent, view, position, id);
                break;
        }
    }

    /**
     * Only a live entry opens a dialog. It collects every channel detail, across all live
     * channels, whose channel id equals the entry's; each row id is the index of its live channel.
     * For example, if live channels 0 and 2 both hold a detail with the entry's id, two rows with
     * ids "0" and "2" are shown, and if none match, nothing opens.
     */
    private void handleListViewEvent(AdapterView<?> parent, View view, int position, long id) {
        // Cleared even when the tapped entry is not live.
        mDialogDatas.clear();

        // position indexes mFilteredSchedules, the same list last passed to the adapter.
        ScheduleWsModel schedule = mFilteredSchedules.get(position);
        LiveChannelWsModel liveChannel;
        ArrayList<LiveChannelDetailWsModel> channelDetails;
        if (schedule.isLive()) {
            for (int i = 0; i < getLiveChannels().size(); i++) {
                liveChannel = getLiveChannels().get(i);
                channelDetails = liveChannel.getChannelDetails();
                if (channelDetails != null) {
                    for (LiveChannelDetailWsModel channelDetail : channelDetails) {
                        if (channelDetail.getChannelId().equals(schedule.getChannelId())) {
                            mDialogDatas.add(new DialogAdapter.DialogDataModel(
                                    String.valueOf(i),
                                    channelDetail.getName(),
                                    channelDetail.getMobileUrl(),
                                    channelDetail.getIconUrl(),
                                    channelDetail.getStreamKey()));
                        }
                    }
                }
            }
            if (!mDialogDatas.isEmpty()) {
                showSelectDialog(DialogAdapter.DIALOG_SELECT_LIVE_STREAM);
            }
        }
    }

    private void handleDialogEvent(AdapterView<?> parent, View view, int position, long id) {
        // Dismissed first for every dialog type.
        mAlertDialog.dismiss();

        // Set by showSelectDialog to the dialog type.
        int dialogType = (int) parent.getTag();

        switch (dialogType) {
            case DialogAdapter.DIALOG_SELECT_LIVE_STREAM:
                // The URL and key come from the tapped row's view holder rather than from
                // mDialogDatas by position.
                DialogAdapter.DialogItemHolder holder = (DialogAdapter.DialogItemHolder) view.getTag();
                // The player Intents carry no extras; the chosen URL and key are saved here before
                // the activity is started.
                SharedPreferencesUtil.saveString(getActivity(),
                        "PrefStreamingUrl",
                        holder.data);
                SharedPreferencesUtil.saveString(getActivity(),
                        "PrefStreamingKey",
                        holder.streamKey);

                // URLs on the YouTube host open the YouTube player whatever the player preference;
                // a null URL falls through to the preference.
                if (holder.data != null && holder.data.contains("www.youtube.com")) {
                    getActivity().startActivity(new Intent(getActivity(), YoutubeStreamPlayerActivity.class));
                } else {
                    // 0 = default player, 1 = Ijk player
                    switch (SharedPreferencesUtil.loadInt(getActivity(),
                            "PrefPlayerPosition",
                            0)) {
                        // Any stored value other than 0 or 1 starts no player.
                        case 0:
                            getActivity().startActivity(new Intent(getActivity(), DefaultPlayerActivity.class));
                            break;
                        case 1:
                            getActivity().startActivity(new Intent(getActivity(), IjkPlayerActivity.class));
                            break;
                    }
                }
                break;
            case DialogAdapter.DIALOG_SELECT_CHANNEL:
                // Dialog rows were built in mFilteredChannels order, so the row position is the
                // channel index.
                mSelectedChannelIdx = position;
                updateUI(BaseFragment.FRAGMENT_SCHEDULE);
                break;
            case DialogAdapter.DIALOG_SELECT_DATE:
                // Date rows were built in getScheduleDates order, so the row position is the date
                // index.
                mSelectedDateIdx = position;
                updateUI(BaseFragment.FRAGMENT_SCHEDULE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_message:
                // The message view is shown when there are no schedules, so tapping it reloads;
                // updateUI dismisses the waiting dialog.
                UiUtil.showWaitingDialog(mActivity, getString(R.string.msg_get_data), false);
                callGetChannels();
                break;
            case R.id.btn_date:
                handleBtnDate();
                break;
            case R.id.btn_channel:
                handleBtnChannel();
                break;
        }
    }

    private void handleBtnDate() {
        // With no dates, no dialog is shown.
        if (!getScheduleDates().isEmpty()) {
            mDialogDatas.clear();
            for (int i = 0; i < getScheduleDates().size(); i++) {
                // Each row id is the date's index as a string.
                mDialogDatas.add(new DialogAdapter.DialogDataModel(String.valueOf(i), getScheduleDates().get(i)));
            }
            showSelectDialog(DialogAdapter.DIALOG_SELECT_DATE);
        }
    }

    private void handleBtnChannel() {
        if (mFilteredChannels != null && !mFilteredChannels.isEmpty()) {
            mDialogDatas.clear();
            for (int i = 0; i < mFilteredChannels.size(); i++) {
                // Rows use the channel's gameId as id and its channelTitle as the label.
                mDialogDatas.add(new DialogAdapter.DialogDataModel(mFilteredChannels.get(i).gameId,
                        mFilteredChannels.get(i).channelTitle));
            }
            showSelectDialog(DialogAdapter.DIALOG_SELECT_CHANNEL);
        }
    }

    /**
     * Rebuilds mFilteredChannels for the date at the given index: the "all" entry first, then
     * every schedule channel whose day equals that date, in stored order. A non-zero index k
     * therefore refers to the k-th matching channel.
     */
    private void filterChannel(int date) {
        String selectedDate = getScheduleDates().get(date);
        mFilteredChannels.clear();
        // First entry with channel id "0" stands for all channels
        ScheduleChannelModel channel = new ScheduleChannelModel(selectedDate,
                "0",
                "",
                "0",
                getString(R.string.schedule_select_channel_all));
        mFilteredChannels.add(channel);
        for (int i = 0; i < getScheduleChannels().size(); i++) {
            if (getScheduleChannels().get(i).day.equals(selectedDate)) {
                mFilteredChannels.add(getScheduleChannels().get(i));
            }
        }
    }

    /**
     * Keeps the schedules whose day equals the selected date; the "0" channel keeps all of them,
     * while any other channel keeps only those with its id. The channel index must be below
     * mFilteredChannels.size().
     */
    private void filterSchedule(int dateIdx, int channelIdx) {
        String selectedDate = getScheduleDates().get(dateIdx);
        ScheduleChannelModel selectedChannel = mFilteredChannels.get(channelIdx);
        mFilteredSchedules.clear();
        ScheduleWsModel scheduleWsModel;
        for (int i = 0; i < getSchedules().size(); i++) {
            scheduleWsModel = getSchedules().get(i);
            if (scheduleWsModel.getDay().equals(selectedDate)) {
                if ("0".equals(selectedChannel.channelId)) {
                    mFilteredSchedules.add(scheduleWsModel);
                } else if (scheduleWsModel.getChannelId().equals(selectedChannel.channelId)) {
                    mFilteredSchedules.add(scheduleWsModel);
                }
            }
        }
    }

    private void startTimer() {
        // Each piece is created only when null, so a second startTimer call without stopTimer
        // leaves the running timer alone.
        if (mLiveStatusRunnable == null) {
            mLiveStatusRunnable = new Runnable() {
                @Override
                public void run() {
                    mScheduleAdapter.updateLiveStatus();
                }
            };
        }
        if (mLiveStatusTimerTask == null) {
            mLiveStatusTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, so the adapter update is handed to the handler.
                    mHandler.post(mLiveStatusRunnable);
                }
            };
        }
        if (mLiveStatusTimer == null) {
            mLiveStatusTimer = new Timer();
            // First run is immediate (delay 0), then every 60 * 1000 = 60000 ms.
            mLiveStatusTimer.schedule(mLiveStatusTimerTask, 0, 60 * 1000);
        }
    }

    /**
     * A cancelled TimerTask cannot be scheduled again and a cancelled Timer accepts no tasks, so
     * both are cleared for startTimer to build new ones.
     */
    private void stopTimer() {
        if (mLiveStatusRunnable != null) {
            // Clearing the field does not remove a post already queued on the handler.
            mLiveStatusRunnable = null;
        }
        if (mLiveStatusTimerTask != null) {
            mLiveStatusTimerTask.cancel();
            mLiveStatusTimerTask = null;
        }
        if (mLiveStatusTimer != null) {
            mLiveStatusTimer.cancel();
            mLiveStatusTimer = null;
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner stops at once; the waiting dialog shows progress instead.
        mSwipeRefreshLayout.setRefreshing(false);
        UiUtil.showWaitingDialog(mActivity, getString(R.string.msg_get_data), false);
        callGetChannels();
    }

    @Override
    public void updateUI(int fragment) {
        // Only FRAGMENT_ALL and FRAGMENT_SCHEDULE rebuild the view; other values are ignored.
        switch (fragment) {
            case BaseFragment.FRAGMENT_ALL:
            case BaseFragment.FRAGMENT_SCHEDULE:
                // Dismissed on every rebuild, which closes the dialog opened by onClick or
                // onRefresh.
                UiUtil.dismissWaitingDialog();

                if (getSchedules().isEmpty()) {
                    mLlContent.setVisibility(View.INVISIBLE);
                    mTvMessage.setVisibility(View.VISIBLE);
                    mTvMessage.setText(getString(R.string.msg_error_no_schedule));
                } else {
                    // The current channel id is read before filterChannel clears the list; the
                    // bound check skips it when the index no longer fits.
                    if (mSelectedChannelIdx < mFilteredChannels.size()) {
                        mPreviousChannelId = mFilteredChannels.get(mSelectedChannelIdx).channelId;
                    }

                    // Reloaded data may hold fewer dates than the one chosen; the first is taken then.
                    if (mSelectedDateIdx >= getScheduleDates().size()) {
                        mSelectedDateIdx = 0;
                    }
                    filterChannel(mSelectedDateIdx);

                    // Restores the selection by id: if id "7" sat at index 3 and now sits at index
                    // 1, index 1 is chosen; if absent, index 0. An id of "0" matches the "all"
                    // entry at index 0.
                    if (!TextUtils.isEmpty(mPreviousChannelId)) {
                        boolean previousChannelExisted = false;
                        for (int i = 0; i < mFilteredChannels.size(); i++) {
                            if (mFilteredChannels.get(i).channelId.equals(mPreviousChannelId)) {
                                mSelectedChannelIdx = i;
                                previousChannelExisted = true;
                                break;
                            }
                        }
                        if (!previousChannelExisted) {
                            mSelectedChannelIdx = 0;
                        }
                    }

                    filterSchedule(mSelectedDateIdx, mSelectedChannelIdx);

                    mLlContent.setVisibility(View.VISIBLE);
                    mTvMessage.setVisibility(View.INVISIBLE);

                    mBtnDate.setText(getScheduleDates().get(mSelectedDateIdx));
                    // Index 0 shows the generic prompt on the button rather than the "all" title.
                    if (mSelectedChannelIdx == 0) {
                        mBtnChannel.setText(R.string.schedule_select_channel);
                    } else {
                        mBtnChannel.setText(mFilteredChannels.get(mSelectedChannelIdx).channelTitle);
                    }
                    // The last argument is true only when the "all channels" entry is selected.
                    if (mSelectedChannelIdx == 0) {
                        mScheduleAdapter.setData(mFilteredSchedules, getLiveChannels(), true);
                    } else {
                        mScheduleAdapter.setData(mFilteredSchedules, getLiveChannels(), false);
                    }
                }
                break;
        }
    }
}
