/*
 * Lists live channels from the static lists shared through BaseFragment, with pull-to-refresh and
 * a tappable message for reloading. Either trigger calls callGetChannels; the base class then
 * loads channels and schedules in turn and calls updateUI(FRAGMENT_ALL). That either shows the
 * list or, when no channels are held, hides it and shows the no-stream message. The view and
 * adapter are created once per fragment instance.
 */
package com.ixtefen.vetvchannel.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.activities.HomeActivity;
import com.ixtefen.vetvchannel.adapters.ChannelAdapter;
import com.ixtefen.vetvchannel.utils.UiUtil;

public class LiveStreamFragment extends BaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private HomeActivity mActivity;
    private View mRootView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mLvChannel;
    private TextView mTvMessage;
    private boolean mFirstTime;

    private ChannelAdapter mChannelAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_live_stream, container, false);

            mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setOnRefreshListener(this);

            mTvMessage = (TextView) mRootView.findViewById(R.id.tv_message);
            mTvMessage.setOnClickListener(this);

            mLvChannel = (ListView) mRootView.findViewById(R.id.lv_channel);

            // Set on first inflate and cleared in onActivityCreated, so the adapter is attached
            // and the first draw happens only once.
            mFirstTime = true;
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mFirstTime) {
            mFirstTime = false;

            this.mActivity = (HomeActivity) getActivity();

            mChannelAdapter = new ChannelAdapter(getActivity());
            mLvChannel.setAdapter(mChannelAdapter);

            // Draws from whatever the static lists already hold; with nothing loaded yet it shows
            // the no-stream message, which can be tapped to load.
            updateUI(BaseFragment.FRAGMENT_LIVE_STREAM);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setCurrentFragment(this);
        mActivity.setTitle(getResources().getString(R.string.main_bottom_tab_live_chanel));
        mActivity.enableDrawerLayout(true);
        mActivity.setBottomButtonSelected(R.id.btn_liveStream);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_message:
                // The dialog is closed in updateUI, which the base class calls after the schedule
                // answer or after an error.
                UiUtil.showWaitingDialog(mActivity, getString(R.string.msg_get_data), false);
                callGetChannels();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once; the waiting dialog shows progress instead.
        mSwipeRefreshLayout.setRefreshing(false);
        UiUtil.showWaitingDialog(mActivity, getString(R.string.msg_get_data), false);
        callGetChannels();
    }

    @Override
    public void updateUI(int fragment) {
        if (fragment == BaseFragment.FRAGMENT_ALL
                || fragment == BaseFragment.FRAGMENT_LIVE_STREAM) {
            UiUtil.dismissWaitingDialog();
            // Empty when nothing has been loaded yet or the last channel answer had no parsable
            // channels, since the base handler clears the list before parsing.
            if (getLiveChannels().isEmpty()) {
                mLvChannel.setVisibility(View.INVISIBLE);
                mTvMessage.setVisibility(View.VISIBLE);
                mTvMessage.setText(getString(R.string.msg_error_no_stream));
            } else {
                mLvChannel.setVisibility(View.VISIBLE);
                mTvMessage.setVisibility(View.INVISIBLE);
                // Schedules go in too; they come from the 701 answer that the base class requests
                // after the channels.
                mChannelAdapter.setData(getLiveChannels(), getSchedules());
            }
        }
    }
}
