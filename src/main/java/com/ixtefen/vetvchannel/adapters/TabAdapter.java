/*
 * Supplies a two-page ViewPager in which each page holds a ListView of videos or playlists plus a
 * message TextView, and it routes the events from those views. Each page view is inflated once and
 * reused, so setData and onClick only work after both pages have been instantiated. setData shows
 * either the list or an error message on each page and hands the list to that page's
 * TabContentAdapter. Tapping a row opens VideoActivity or PlaylistActivity, tapping the message
 * asks the fragment to refresh, and scrolling to the end of a list asks the fragment for another
 * page while loading more is enabled.
 */
package com.ixtefen.vetvchannel.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.activities.PlaylistActivity;
import com.ixtefen.vetvchannel.activities.VideoActivity;
import com.ixtefen.vetvchannel.fragments.FifaFragment;
import com.ixtefen.vetvchannel.fragments.LOLFragment;
import com.ixtefen.vetvchannel.webservices.models.PlaylistWsModel;
import com.ixtefen.vetvchannel.webservices.models.VideoWsModel;

import java.util.ArrayList;

public class TabAdapter extends PagerAdapter implements AdapterView.OnItemClickListener,
        View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Page indices used by getPageTitle and instantiateItem; because getCount reports
     * NUMBER_OF_TABS, the pager only requests positions 0 and 1.
     */
    private final int POSITION_VIDEO = 0;
    private final int POSITION_PLAYLIST = 1;
    private final int NUMBER_OF_TABS = 2;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Built lazily by getVideoView and kept after destroyItem, so the same ListView and adapter
     * come back when the page is added again.
     */
    private View mViewVideo;
    private TextView mTvVideoMessage;
    private ArrayList<VideoWsModel> mVideos;
    private TabContentAdapter mAdapterVideo;
    public ListView mLvVideo;

    private View mViewPlaylist;
    private TextView mTvPlaylistMessage;
    private TabContentAdapter mAdapterPlaylist;
    private ArrayList<PlaylistWsModel> mPlaylists;
    public ListView mLvPlaylist;

    private VideoWsModel mCurrentVideo;
    private PlaylistWsModel mCurrentPlaylist;

    /**
     * refresh and getMorePage go to mFragmentLol when it is non-null and fall back to
     * mFragmentFifa; when both are null, those calls do nothing.
     */
    private LOLFragment mFragmentLol;
    private FifaFragment mFragmentFifa;

    /**
     * True means no next-page request may be sent; onScroll sets it back to true after each
     * request, so another request fires only after enableLoadMoreVideo or enableLoadMorePlaylist
     * is called again.
     */
    private boolean mFinishedLoadingVideo = true;
    private boolean mFinishedLoadingPlaylist = true;

    public TabAdapter(Context context, LOLFragment fragmentLol,
                      FifaFragment fragmentFifa) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mAdapterVideo = new TabContentAdapter(mContext, TabContentAdapter.TYPE_VIDEO);
        mAdapterPlaylist = new TabContentAdapter(mContext, TabContentAdapter.TYPE_PLAYLIST);

        mFragmentLol = fragmentLol;
        mFragmentFifa = fragmentFifa;
    }

    /**
     * Arms exactly one next-page request for the video list; see onScroll.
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

    /**
     * Replaces both lists and updates each page independently. An empty list hides its ListView
     * and shows msg_error in the message view; otherwise the list is shown and passed to its
     * TabContentAdapter. Neither argument may be null, and both pages must already be instantiated
     * because mLvVideo and mLvPlaylist are dereferenced directly.
     */
    public void setData(ArrayList<VideoWsModel> videos,
                        ArrayList<PlaylistWsModel> playlists) {
        mVideos = videos;

        if (mVideos.isEmpty()) {
            mLvVideo.setVisibility(View.INVISIBLE);
            mTvVideoMessage.setVisibility(View.VISIBLE);
            mTvVideoMessage.setText(mContext.getString(R.string.msg_error));
        } else {
            mLvVideo.setVisibility(View.VISIBLE);
            mTvVideoMessage.setVisibility(View.INVISIBLE);

            // The video adapter reads only its videos argument, so passing null for playlists has
            // no effect there.
            mAdapterVideo.setData(mVideos, null);
        }

        mPlaylists = playlists;
        if (mPlaylists.isEmpty()) {
            mLvPlaylist.setVisibility(View.INVISIBLE);
            mTvPlaylistMessage.setVisibility(View.VISIBLE);
            mTvPlaylistMessage.setText(mContext.getString(R.string.msg_error));
        } else {
            mLvPlaylist.setVisibility(View.VISIBLE);
            mTvPlaylistMessage.setVisibility(View.INVISIBLE);

            mAdapterPlaylist.setData(null, mPlaylists);
        }
    }

    @Override
    public int getCount() {
        return NUMBER_OF_TABS;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so comparing identity is
        // enough.
        return object == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than the two tabs gets an empty title.
        String title = "";

        switch (position) {
            case POSITION_VIDEO:
                title = mContext.getString(R.string.tab_title_video);
                break;

            case POSITION_PLAYLIST:
                title = mContext.getString(R.string.tab_title_playlist);
                break;

            default:
                break;
        }

        return title;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;

        switch (position) {
            case POSITION_VIDEO:
                view = getVideoView(container, position);
                break;

            case POSITION_PLAYLIST:
                view = getPlaylistView(container, position);
                break;

            default:
                break;
        }

        return view;
    }

    private View getVideoView(ViewGroup container, int position) {
        // Inflated with attachToRoot false because the view is added to the container explicitly
        // below, including on later calls that reuse the cached view.
        if (mViewVideo == null) {
            mViewVideo = mInflater.inflate(R.layout.view_tab_strip_content, container, false);

            mLvVideo = (ListView) mViewVideo.findViewById(R.id.lv_content);
            mLvVideo.setAdapter(mAdapterVideo);
            mLvVideo.setOnItemClickListener(this);
            mLvVideo.setOnScrollListener(this);

            mTvVideoMessage = (TextView) mViewVideo.findViewById(R.id.tv_message);
            mTvVideoMessage.setOnClickListener(this);
        }

        // Runs on every instantiation, since destroyItem only detaches the view; adding the cached
        // instance again is what brings the page back.
        container.addView(mViewVideo);
        return mViewVideo;
    }

    private View getPlaylistView(ViewGroup container, int position) {
        if (mViewPlaylist == null) {
            mViewPlaylist = mInflater.inflate(R.layout.view_tab_strip_content, container, false);

            mLvPlaylist = (ListView) mViewPlaylist.findViewById(R.id.lv_content);
            mLvPlaylist.setAdapter(mAdapterPlaylist);
            mLvPlaylist.setOnItemClickListener(this);
            mLvPlaylist.setOnScrollListener(this);

            mTvPlaylistMessage = (TextView) mViewPlaylist.findViewById(R.id.tv_message);
            mTvPlaylistMessage.setOnClickListener(this);
        }

        container.addView(mViewPlaylist);
        return mViewPlaylist;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        // Only detaches the view; the cached page field keeps it for the next instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Both lists share this listener, so the source list is told apart by identity. The
        // position indexes straight into the list last passed to setData.
        if (parent == mLvVideo) {
            mCurrentVideo = mVideos.get(position);

            Intent i = new Intent(mContext, VideoActivity.class);
            // These extra keys are plain strings and have to match the ones the started activity
            // reads.
            i.putExtra("videoId", mCurrentVideo.getYoutubeId());
            mContext.startActivity(i);

        } else if (parent == mLvPlaylist) {
            mCurrentPlaylist = mPlaylists.get(position);

            Intent i = new Intent(mContext, PlaylistActivity.class);
            i.putExtra("playlistId", mCurrentPlaylist.getYoutubeId());
            i.putExtra("playlistTitle", mCurrentPlaylist.getTitle());
            i.putExtra("playlistDescription", mCurrentPlaylist.getDescription());
            mContext.startActivity(i);
        }
    }

    /**
     * Click handler for both message views, acting as a retry: it scrolls both lists back to the
     * top and asks the active fragment to reload. Both pages must be instantiated, because both
     * ListViews are used.
     */
    @Override
    public void onClick(View v) {
        mLvVideo.setSelection(0);
        mLvPlaylist.setSelection(0);
        if (mFragmentLol != null) {
            mFragmentLol.refresh();
        } else if (mFragmentFifa != null) {
            mFragmentFifa.refresh();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    // Requests the next page once the end of a list is visible and loading more is enabled.
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (view == mLvVideo) {
            // True when the last adapter item is on screen, for example 8 + 4 == 12 items. An
            // empty list also matches, since 0 + 0 == 0.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (!mFinishedLoadingVideo) {
                    // Cleared before requesting, so the repeated onScroll calls made while the end
                    // stays visible don't send duplicate requests.
                    mFinishedLoadingVideo = true;
                    if (mFragmentLol != null) {
                        mFragmentLol.getMorePage();
                    } else if (mFragmentFifa != null) {
                        mFragmentFifa.getMorePage();
                    }
                }
            }
        } else if (view == mLvPlaylist) {
            // Same rule as the video branch but with its own flag, so each list pages
            // independently; both branches call the same fragment's getMorePage.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (!mFinishedLoadingPlaylist) {
                    mFinishedLoadingPlaylist = true;
                    if (mFragmentLol != null) {
                        mFragmentLol.getMorePage();
                    } else if (mFragmentFifa != null) {
                        mFragmentFifa.getMorePage();
                    }
                }
            }
        }
    }
}
