/*
 * Supplies the rows of one search tab. The type fixed in the constructor chooses which of the
 * three lists getCount, getItem and getView read; the other two are ignored. Every type inflates
 * the same row layout, keeps a holder in the view's tag and loads thumbnails through the Universal
 * Image Loader singleton. Video rows show a view count and playlist rows a video count, while rows
 * of the all tab pick one of the two by the item's kind.
 */
package com.ixtefen.vetvchannel.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.webservices.models.YoutubeSearchWsModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchTabContentAdapter extends BaseAdapter {

    /**
     * Values equal SearchTabAdapter's tab positions, which passes them in when it builds its three
     * adapters.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PLAYLIST = 2;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * mHolder and the single-item fields below are scratch state, overwritten by each getView
     * call.
     */
    private TabContentHolder mHolder;
    private int mType;

    private ArrayList<YoutubeSearchWsModel> mVideos;
    private ArrayList<YoutubeSearchWsModel> mPlaylists;
    private ArrayList<YoutubeSearchWsModel> mAlls;

    private YoutubeSearchWsModel mVideo;
    private YoutubeSearchWsModel mPlaylist;
    private YoutubeSearchWsModel mGeneral;

    public SearchTabContentAdapter(Context context, int type) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mType = type;
    }

    /**
     * Any list may be null; a null list for this adapter's type gives zero rows.
     */
    public void setData(ArrayList<YoutubeSearchWsModel> videos, ArrayList<YoutubeSearchWsModel>
                        playlists, ArrayList<YoutubeSearchWsModel> generals) {
        mVideos = videos;
        mPlaylists = playlists;
        mAlls = generals;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An unknown type has zero rows.
        int size = 0;
        switch (mType) {
            case TYPE_ALL:
                size = mAlls == null ? 0 : mAlls.size();
                break;
            case TYPE_VIDEO:
                size = mVideos == null ? 0 : mVideos.size();
                break;
            case TYPE_PLAYLIST:
                size = mPlaylists == null ? 0 : mPlaylists.size();
                break;
            default:
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        // An unknown type returns null; for a known type the list must hold the position.
        Object object = null;
        switch (mType) {
            case TYPE_ALL:
                object = mAlls.get(position);
                break;
            case TYPE_VIDEO:
                object = mVideos.get(position);
                break;
            case TYPE_PLAYLIST:
                object = mPlaylists.get(position);
                break;
            default:
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An unknown type returns null.
        View view = null;
        switch (mType) {
            case TYPE_ALL:
                view = getAllView(position, convertView, parent);
                break;
            case TYPE_VIDEO:
                view = getVideoView(position, convertView, parent);
                break;
            case TYPE_PLAYLIST:
                view = getPlaylistView(position, convertView, parent);
                break;
            default:
        }
        return view;
    }

    private View getVideoView(int position, View convertView, ViewGroup parent) {
        mVideo = mVideos.get(position);
        // Recycled views come from this adapter's own list, so their holder has the same fields
        // filled as the one created here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_tab_strip_content_playlist, null);
            mHolder = new TabContentHolder();
            mHolder.imgThumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
            mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.tvViewCount = (TextView) convertView.findViewById(R.id.tv_view_count);
            convertView.setTag(mHolder);
        } else {
            mHolder = (TabContentHolder) convertView.getTag();
        }
        mHolder.tvName.setText(mVideo.getTitle());
        /**
         * set text for view count
         */
        String viewCount = "0";
        // A missing view count, either empty or the literal text "null", is shown as 0 through the
        // formatted string.
        if (!TextUtils.isEmpty(mVideo.getViewCount()) && !"null".equals(mVideo.getViewCount()))
        viewCount= mVideo.getViewCount();
        mHolder.tvViewCount.setText(mContext.getString(R.string.item_tab_strip_content_video_view_count, viewCount));
        // The image loader loads the thumbnail URI into the row's image view, which may be a
        // recycled one.
        ImageLoader.getInstance().displayImage(mVideo.getThumbnail(), mHolder.imgThumbnail);
        return convertView;
    }

    private View getPlaylistView(int position, View convertView, ViewGroup parent) {
        mPlaylist = mPlaylists.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_tab_strip_content_playlist, null);
            mHolder = new TabContentHolder();
            mHolder.imgThumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
            mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.tvVideoCount = (TextView) convertView.findViewById(R.id.tv_video_count);
            mHolder.llVideoCount = (LinearLayout) convertView.findViewById(R.id.ll_video_count);
            convertView.setTag(mHolder);
        } else {
            mHolder = (TabContentHolder) convertView.getTag();
        }
        mHolder.tvName.setText(mPlaylist.getTitle());
        mHolder.tvVideoCount.setText(mPlaylist.getItemCount());
        ImageLoader.getInstance().displayImage(mPlaylist.getThumbnail(), mHolder.imgThumbnail);
        // Set on every bind, so the count block is shown whatever the view's previous state.
        mHolder.llVideoCount.setVisibility(View.VISIBLE);
        return convertView;
    }

    private View getAllView(int position, View convertView, ViewGroup parent) {
        mGeneral = mAlls.get(position);
        if (convertView == null) {
            // The holder fills every field because a recycled row may have shown either kind.
            convertView = mInflater.inflate(R.layout.item_tab_strip_content_playlist, null);
            mHolder = new TabContentHolder();
            mHolder.imgThumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
            mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.tvViewCount = (TextView) convertView.findViewById(R.id.tv_view_count);
            mHolder.tvVideoCount = (TextView) convertView.findViewById(R.id.tv_video_count);
            mHolder.llVideoCount = (LinearLayout) convertView.findViewById(R.id.ll_video_count);
            convertView.setTag(mHolder);
        } else {
            mHolder = (TabContentHolder) convertView.getTag();
        }
        mHolder.tvName.setText(mGeneral.getTitle());
        ImageLoader.getInstance().displayImage(mGeneral.getThumbnail(), mHolder.imgThumbnail);
        // Both visibilities are set in each branch, so a row recycled from the other kind is fully
        // switched; INVISIBLE keeps the hidden view's space in the layout.
        if (mGeneral.getKind().equals("youtube#video")) {
        /**
         * set text for view count video
         */
            String viewCount = "0";
            if (!TextUtils.isEmpty(mGeneral.getViewCount()) && !"null".equals(mGeneral.getViewCount()))
                viewCount= mGeneral.getViewCount();
            mHolder.tvViewCount.setText(mContext.getString(R.string.item_tab_strip_content_video_view_count,viewCount));
            mHolder.tvViewCount.setVisibility(View.VISIBLE);
            mHolder.llVideoCount.setVisibility(View.INVISIBLE);
        } else {
            // Non-video kinds show the item count in the video-count block instead of a view
            // count.
            mHolder.tvVideoCount.setText(mGeneral.getItemCount());
            mHolder.tvViewCount.setVisibility(View.INVISIBLE);
            mHolder.llVideoCount.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Which fields are filled depends on the adapter's type: video rows lack the video-count
     * views, and playlist rows lack the view count.
     */
    public class TabContentHolder {
        public TextView tvName;
        public TextView tvViewCount;
        public TextView tvVideoCount;
        public LinearLayout llVideoCount;
        public ImageView imgThumbnail;
    }
}
