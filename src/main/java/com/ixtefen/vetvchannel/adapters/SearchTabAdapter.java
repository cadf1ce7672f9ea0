/*
 * Backs the three-tab search pager (all, video, playlist); each page is a ListView driven by its
 * own SearchTabContentAdapter created in the constructor. Page views are inflated once, cached in
 * fields and re-added whenever the pager asks for them, while destroyItem only detaches them. The
 * same object listens to all three lists. A click opens VideoActivity or PlaylistActivity with the
 * row's data as extras, and a list scrolled to its last row asks SearchActivity for another page.
 * That request is gated by one flag per tab, which the owner reopens with the enableLoadMore
 * methods.
 */
package com.ixtefen.vetvchannel.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.activities.PlaylistActivity;
import com.ixtefen.vetvchannel.activities.SearchActivity;
import com.ixtefen.vetvchannel.activities.VideoActivity;
import com.ixtefen.vetvchannel.fragments.WhatToViewFragment;
import com.ixtefen.vetvchannel.webservices.models.YoutubeSearchWsModel;

import java.util.ArrayList;

public class SearchTabAdapter extends PagerAdapter implements AdapterView.OnItemClickListener, AbsListView
        .OnScrollListener {

    /**
     * Tab positions equal SearchTabContentAdapter's TYPE_ALL, TYPE_VIDEO and TYPE_PLAYLIST, so a
     * position also names the matching content type.
     */
    public static final int POSITION_ALL = 0;
    public static final int POSITION_VIDEO = 1;
    public static final int POSITION_PLAYLIST = 2;
    /**
     * getCount reports this many pages, and instantiateItem builds views for positions 0 to 2
     * only.
     */
    private final int NUMBER_OF_TABS = 3;

    /**
     * Each page's views stay null until the pager first instantiates that page, which is why
     * setData checks the message views for null.
     */
    private View mViewVideo;
    private ListView mLvVideo;
    private TextView mTvMessageVideo;

    private View mViewPlaylist;
    private ListView mLvPlaylist;
    private TextView mTvMessagePlaylist;

    private View mViewAll;
    private ListView mLvAll;
    private TextView mTvMessageAll;

    private Context mContext;
    private LayoutInflater mInflater;
    private SearchTabContentAdapter mAdapterVideo;
    private SearchTabContentAdapter mAdapterPlaylist;
    private SearchTabContentAdapter mAdapterAll;

    /**
     * The same list objects are handed to the content adapters, so click positions index these
     * lists exactly as the rows are drawn.
     */
    private ArrayList<YoutubeSearchWsModel> mVideos;
    private ArrayList<YoutubeSearchWsModel> mPlaylists;
    private ArrayList<YoutubeSearchWsModel> mAlls;

    private YoutubeSearchWsModel mCurrentPlaylist;
    private YoutubeSearchWsModel mCurrentVideo;
    /**
     * True means no page request may be sent for that tab. The flags start true, so scrolling
     * sends nothing until an enable call, and each request sets its flag back to true.
     */
    private boolean mFinishedLoadingVideo = true;
    private boolean mFinishedLoadingPlaylist = true;
    private boolean mFinishedLoadingAll = true;
    private SearchActivity mSearchActivity;

    public SearchTabAdapter(Context context, SearchActivity activity) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mAdapterVideo = new SearchTabContentAdapter(mContext, SearchTabContentAdapter.TYPE_VIDEO);
        mAdapterPlaylist = new SearchTabContentAdapter(mContext, SearchTabContentAdapter.TYPE_PLAYLIST);
        mAdapterAll = new SearchTabContentAdapter(mContext, SearchTabContentAdapter.TYPE_ALL);
        mSearchActivity = activity;
    }

    /**
     * After this call the next scroll to the end of the video list sends one page request.
     */
    public void enableLoadMoreVideo() {
        mFinishedLoadingVideo = false;
    }

    public void disableLoadMoreVideo() {
        mFinishedLoadingVideo = true;
    }

    public void enableLoadMorePlaylist() {
        mFinishedLoadingPlaylist = false;
    }

    public void disableLoadMorePlaylist() {
        mFinishedLoadingPlaylist = true;
    }

    public void enableLoadMoreAll() {
        mFinishedLoadingAll = false;
    }

    public void disableLoadMoreAll() {
        mFinishedLoadingAll = true;
    }

    /**
     * type is a tab position; only that tab's empty-message view is updated, and only once its
     * page exists. Example: POSITION_VIDEO with an empty or null video list shows the video
     * message and leaves the other two messages as they are.
     */
    public void setData(ArrayList<YoutubeSearchWsModel> videos, ArrayList<YoutubeSearchWsModel>
                        playlists, ArrayList<YoutubeSearchWsModel> generals, int type) {
        mVideos = videos;
        mPlaylists = playlists;
        mAlls = generals;
        // Each content adapter gets its list in the slot its type reads; the other slots are null.
        mAdapterVideo.setData(mVideos, null, null);
        mAdapterPlaylist.setData(null, mPlaylists, null);
        mAdapterAll.setData(null, null, mAlls);
        if (mTvMessageVideo != null && type == POSITION_VIDEO) {
            if (mVideos != null && !mVideos.isEmpty()) {
                mTvMessageVideo.setVisibility(View.GONE);
            } else {
                mTvMessageVideo.setVisibility(View.VISIBLE);
            }
        }
        if (mTvMessagePlaylist != null && type == POSITION_PLAYLIST) {
            if (mPlaylists != null && !mPlaylists.isEmpty()) {
                mTvMessagePlaylist.setVisibility(View.GONE);
            } else {
                mTvMessagePlaylist.setVisibility(View.VISIBLE);
            }
        }
        if (mTvMessageAll != null && type == POSITION_ALL) {
            if (mAlls != null && !mAlls.isEmpty()) {
                mTvMessageAll.setVisibility(View.GONE);
            } else {
                mTvMessageAll.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Empties the lists in place, which also empties the lists the caller passed to setData. It
     * then drops the adapters' references so every tab counts zero rows, and leaves the message
     * visibility unchanged.
     */
    public void clearData() {
        if (mVideos != null) {
            mVideos.clear();
        }
        if (mPlaylists != null) {
            mPlaylists.clear();
        }
        if (mAlls != null) {
            mAlls.clear();
        }
        mAdapterAll.setData(null, null, null);
        mAdapterPlaylist.setData(null, null, null);
        mAdapterVideo.setData(null, null, null);
    }

    @Override
    public int getCount() {
        return NUMBER_OF_TABS;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, since instantiateItem returns the view itself.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0 to 2 get an empty title.
        String pageTitle = "";
        switch (position) {
            case POSITION_ALL:
                pageTitle = mContext.getString(R.string.tab_title_general);
                break;
            case POSITION_VIDEO:
                pageTitle = mContext.getString(R.string.tab_title_video);
                break;
            case POSITION_PLAYLIST:
                pageTitle = mContext.getString(R.string.tab_title_playlist);
                break;
            default:
        }
        return pageTitle;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Any other position returns null without adding a view.
        View viewToReturn = null;
        switch (position) {
            case POSITION_ALL:
                viewToReturn = getAllView(container, position);
                break;
            case POSITION_VIDEO:
                viewToReturn = getVideoView(container, position);
                break;
            case POSITION_PLAYLIST:
                viewToReturn = getPlaylistView(container, position);
                break;
            default:
        }
        return viewToReturn;
    }

    private View getVideoView(ViewGroup container, int position) {
        // The first call inflates without attaching and wires the list once, and later calls reuse
        // the same view. The view must be detached, as destroyItem does, before addView can take
        // it again.
        if (mViewVideo == null) {
            mViewVideo = mInflater.inflate(R.layout.view_tab_strip_search, container, false);
            mTvMessageVideo = (TextView) mViewVideo.findViewById(R.id.tv_message);
            mLvVideo = (ListView) mViewVideo.findViewById(R.id.lv_content);
            mLvVideo.setSelector(WhatToViewFragment.defaultSelector);
            mLvVideo.setAdapter(mAdapterVideo);
            mLvVideo.setOnItemClickListener(this);
            mLvVideo.setOnScrollListener(this);
        }
        container.addView(mViewVideo);
        return mViewVideo;
    }

    private View getPlaylistView(ViewGroup container, int position) {
        // Built the same way as the video page, but wired to the playlist adapter.
        if (mViewPlaylist == null) {
            mViewPlaylist = mInflater.inflate(R.layout.view_tab_strip_search, container, false);
            mTvMessagePlaylist = (TextView) mViewPlaylist.findViewById(R.id.tv_message);
            mLvPlaylist = (ListView) mViewPlaylist.findViewById(R.id.lv_content);
            mLvPlaylist.setSelector(WhatToViewFragment.defaultSelector);
            mLvPlaylist.setAdapter(mAdapterPlaylist);
            mLvPlaylist.setOnItemClickListener(this);
            mLvPlaylist.setOnScrollListener(this);
        }
        container.addView(mViewPlaylist);
        return mViewPlaylist;
    }

    private View getAllView(ViewGroup container, int position) {
        // Built the same way as the video page, but wired to the all-results adapter.
        if (mViewAll == null) {
            mViewAll = mInflater.inflate(R.layout.view_tab_strip_search, container, false);
            mTvMessageAll = (TextView) mViewAll.findViewById(R.id.tv_message);
            mLvAll = (ListView) mViewAll.findViewById(R.id.lv_content);
            mLvAll.setSelector(WhatToViewFragment.defaultSelector);
            mLvAll.setAdapter(mAdapterAll);
            mLvAll.setOnItemClickListener(this);
            mLvAll.setOnScrollListener(this);
        }
        container.addView(mViewAll);
        return mViewAll;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the cached field keeps it for the next instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped list is identified by reference; position indexes the same list its content
        // adapter draws.
        if (parent == mLvVideo) {
            mCurrentVideo = mVideos.get(position);
            Intent intent = new Intent(mContext, VideoActivity.class);
            // VideoActivity receives only the id, under the key videoId.
            intent.putExtra("videoId", mCurrentVideo.getId());
            mSearchActivity.startActivity(intent);
        } else
            if (parent == mLvPlaylist) {
                mCurrentPlaylist = mPlaylists.get(position);
                Intent intent = new Intent(mContext, PlaylistActivity.class);
                // PlaylistActivity receives the id, title and description under these three keys.
                intent.putExtra("playlistId", mCurrentPlaylist.getId());
                intent.putExtra("playlistTitle", mCurrentPlaylist.getTitle());
                intent.putExtra("playlistDescription", mCurrentPlaylist.getDescription());
                mSearchActivity.startActivity(intent);
            } else
                if (parent == mLvAll) {
                    // Only kind youtube#video opens a video; every other kind is handled as a
                    // playlist.
                    if (mAlls.get(position).getKind().equals("youtube#video")) {
                        mCurrentVideo = mAlls.get(position);
                        Intent intent = new Intent(mContext, VideoActivity.class);
                        intent.putExtra("videoId", mCurrentVideo.getId());
                        mSearchActivity.startActivity(intent);
                    } else {
                        mCurrentPlaylist = mAlls.get(position);
                        Intent intent = new Intent(mContext, PlaylistActivity.class);
                        intent.putExtra("playlistId", mCurrentPlaylist.getId());
                        intent.putExtra("playlistTitle", mCurrentPlaylist.getTitle());
                        intent.putExtra("playlistDescription", mCurrentPlaylist.getDescription());
                        mSearchActivity.startActivity(intent);
                    }
                }
    }

    /**
     * Loading is decided only when scrolling stops, in onScrollStateChanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Each branch applies the same rule to its own tab's flag, and all three call the same
        // getMorePage.
        if (view == mLvAll) {
            if (!mFinishedLoadingAll) {
                // A threshold of 1 means the last row must be visible: with 20 rows, a last
                // visible position of 19 triggers a request and 18 does not.
                int threshold = 1;
                int count = view.getCount();

                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() >= count - threshold) {
                        // The flag is set before the request, so further idle events cannot send a
                        // second one before the owner calls enableLoadMoreAll again.
                        mFinishedLoadingAll = true;
                        mSearchActivity.getMorePage();

                    }
                }
            }
        } else
            if (view == mLvPlaylist) {
                if (!mFinishedLoadingPlaylist) {
                    int threshold = 1;
                    int count = view.getCount();

                    if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                        if (view.getLastVisiblePosition() >= count - threshold) {
                            // As for the all tab, the flag blocks repeat requests until
                            // enableLoadMorePlaylist.
                            mFinishedLoadingPlaylist = true;
                            mSearchActivity.getMorePage();
                        }
                    }
                }
            } else
                if (view == mLvVideo) {
                    if (!mFinishedLoadingVideo) {
                        int threshold = 1;
                        int count = view.getCount();

                        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                            if (view.getLastVisiblePosition() >= count - threshold) {
                                // As for the other tabs, the flag blocks repeat requests until
                                // enableLoadMoreVideo.
                                mFinishedLoadingVideo = true;
                                mSearchActivity.getMorePage();
                            }
                        }
                    }
                }
    }

}
