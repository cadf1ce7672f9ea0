/*
 * Shows the FIFA videos and playlists in a tabbed ViewPager backed by TabAdapter, loading them
 * page by page. Each page takes two chained POST requests: refresh or getMorePage asks for videos
 * (704). That answer is appended, then the playlists for the same page are requested (703) and the
 * page counter advances. The playlists answer is appended, the waiting dialog closes, and both
 * lists go to the adapter. The root view and the one-time setup are kept across view recreation,
 * guarded by mFirstTime.
 */
package com.ixtefen.vetvchannel.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.activities.HomeActivity;
import com.ixtefen.vetvchannel.adapters.TabAdapter;
import com.ixtefen.vetvchannel.utils.UiUtil;
import com.ixtefen.vetvchannel.views.SlidingTabLayout;
import com.ixtefen.vetvchannel.webservices.models.PlaylistWsModel;
import com.ixtefen.vetvchannel.webservices.models.VideoWsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FifaFragment extends BaseFragment {
    /**
     * True only between the first inflate and the next onActivityCreated, so the adapter, tabs and
     * first load are set up once per fragment instance.
     */
    private boolean mFirstTime;
    private View mRootView;
    private HomeActivity mActivity;

    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private TabAdapter mAdapter;
    /**
     * Page number for the next video request, advanced after each video answer. For example,
     * refresh asks for page 1, the 704 answer requests playlists page 1 and sets this to 2, and
     * getMorePage then asks for page 2.
     */
    private int mNextPage;

    private ArrayList<VideoWsModel> mVideos;
    private ArrayList<PlaylistWsModel> mPlaylists;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and returned again when the fragment's view is recreated, so
        // the pager and its adapter keep their state.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_lol, container, false);
            mFirstTime = true;

            mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager);
            mSlidingTabLayout = (SlidingTabLayout) mRootView.findViewById(R.id.sliding_tabs);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super creates the shared static lists and sets the base class's own activity reference,
        // which the request helpers need before refresh runs below.
        super.onActivityCreated(savedInstanceState);

        if (mFirstTime) {
            mFirstTime = false;
            this.mActivity = (HomeActivity) getActivity();

            mVideos = new ArrayList<VideoWsModel>();
            mPlaylists = new ArrayList<PlaylistWsModel>();

            // The fragment goes in the third constructor slot; LOLFragment passes itself in the
            // second.
            mAdapter = new TabAdapter(getActivity(), null, this);
            mViewPager.setAdapter(mAdapter);

            mSlidingTabLayout.setCustomTabView(R.layout.view_tab_strip, R.id.tv_tab_title);
            mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    return getResources().getColor(R.color.red);
                }

                @Override
                public int getDividerColor(int position) {
                    return getResources().getColor(R.color.light_gray);
                }
            });
            mSlidingTabLayout.setViewPager(mViewPager);

            refresh();
        }
    }

    @Override
    public void onResume() {
        // super registers this fragment for web-service answers; mActivity was set in
        // onActivityCreated, which runs before onResume.
        super.onResume();
        mActivity.setCurrentFragment(this);
        mActivity.setTitle(getResources().getString(R.string.left_menu_fifa));
        mActivity.enableDrawerLayout(true);
        mActivity.setBottomButtonSelected(R.id.btn_home);
        mActivity.setMenuItemSelected(R.id.ll_menu_item_fifa);
    }

    public void refresh() {
        UiUtil.showWaitingDialog(getActivity(), getString(R.string.msg_get_data), false);
        mNextPage = 1;
        // New lists, so page 1 is not added to what was shown; the adapter keeps the old ones
        // until the answer is drawn.
        mVideos = new ArrayList<VideoWsModel>();
        mPlaylists = new ArrayList<PlaylistWsModel>();
        // "2" is the FIFA game id
        callGetVideos("2", String.valueOf(mNextPage), false);
    }

    public void getMorePage() {
        UiUtil.showWaitingDialog(getActivity(), getString(R.string.msg_get_data), false);
        // Uses the counter as left by the last video answer, and the answer is appended to the
        // lists already shown.
        callGetVideos("2", String.valueOf(mNextPage), false);
    }

    @Override
    public void onSuccessResponse(JSONObject response, int requestCode) {
        switch (requestCode) {
            case 703:
                handleGetPlaylists(response);
                updateUI(BaseFragment.FRAGMENT_FIFA);
                break;

            case 704:
                handleGetVideos(response);
                // String.valueOf reads mNextPage before the increment below, so playlists are
                // requested for the same page as the videos just received.
                callGetPlaylists("2", String.valueOf(mNextPage), false);
                mNextPage++;
                break;
        }
    }

    /**
     * Appends rather than replaces, so pages build up until refresh swaps in new lists. Any result
     * other than Success turns off loading more videos; a Success page, even an empty one, turns
     * it on.
     */
    private void handleGetVideos(JSONObject response) {
        try {
            String result = response.getString("result");
            if ("Success".equals(result)) {
                JSONArray jsonArr = response.getJSONArray("videos");
                int size = jsonArr.length();
                for (int i = 0; i < size; i++) {
                    mVideos.add(new VideoWsModel(jsonArr.getJSONObject(i)));
                }

                mAdapter.enableLoadMoreVideo();
            } else {
                mAdapter.disableLoadMoreVideo();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleGetPlaylists(JSONObject response) {
        try {
            String result = response.getString("result");
            if ("Success".equals(result)) {
                JSONArray jsonArr = response.getJSONArray("playlists");
                int size = jsonArr.length();
                for (int i = 0; i < size; i++) {
                    mPlaylists.add(new PlaylistWsModel(jsonArr.getJSONObject(i)));
                }

                mAdapter.enableLoadMorePlaylist();
            } else {
                mAdapter.disableLoadMorePlaylist();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateUI(int fragment) {
        // Also runs for FRAGMENT_ALL, which the base class sends after a failed request, so the
        // dialog closes and the adapter gets the lists built so far.
        if (fragment == BaseFragment.FRAGMENT_ALL
                || fragment == BaseFragment.FRAGMENT_FIFA) {
            UiUtil.dismissWaitingDialog();
            mAdapter.setData(mVideos, mPlaylists);
        }
    }
}
