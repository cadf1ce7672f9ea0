/*
 * Backs one ListView with either video rows or playlist rows, chosen by the type fixed at
 * construction. setData stores both lists, but getCount, getItem, getItemId and getView all read
 * only the list that matches mType, and an unknown type yields zero rows. Rows use the view-holder
 * pattern: a TabContentHolder is attached as the row's tag on first inflation and fetched back
 * when ListView recycles the row. Thumbnails are loaded through Universal Image Loader's shared
 * ImageLoader.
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
import com.ixtefen.vetvchannel.webservices.models.PlaylistWsModel;
import com.ixtefen.vetvchannel.webservices.models.VideoWsModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TabContentAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Values for the constructor's type argument; any other value makes getCount return 0 and the
     * lookups return null or 0.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PLAYLIST = 2;

    private int mType;

    /**
     * Scratch fields reassigned on each getView call; they hold only the row currently being
     * bound.
     */
    private VideoWsModel mVideo;
    private PlaylistWsModel mPlaylist;

    private TabContentHolder mHolder;

    /**
     * Only the list that matches mType is read; the other may be null.
     */
    private ArrayList<PlaylistWsModel> mPlaylists;
    private ArrayList<VideoWsModel> mVideos;

    public TabContentAdapter(Context context, int type) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mType = type;
    }

    /**
     * Callers pass null for the list this adapter's type ignores. notifyDataSetChanged makes the
     * ListView call getCount and getView again.
     */
    public void setData(ArrayList<VideoWsModel> videos,
                        ArrayList<PlaylistWsModel> playlists) {
        mVideos = videos;
        mPlaylists = playlists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;

        switch (mType) {
            case TYPE_VIDEO:
                // A null list, as before the first setData, counts as empty, so the ListView shows
                // no rows.
                count = mVideos != null ? mVideos.size() : 0;
                break;

            case TYPE_PLAYLIST:
                count = mPlaylists != null ? mPlaylists.size() : 0;
                break;

            default:
                break;
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        Object object = null;

        switch (mType) {
            case TYPE_VIDEO:
                object = mVideos.get(position);
                break;

            case TYPE_PLAYLIST:
                object = mPlaylists.get(position);
                break;

            default:
                break;
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        long id = 0;

        switch (mType) {
            case TYPE_VIDEO:
                // Ids are stored as strings and must be numeric; Long.parseLong throws
                // NumberFormatException for anything else, including null.
                id = Long.parseLong(mVideos.get(position).getId());
                break;

            case TYPE_PLAYLIST:
                id = Long.parseLong(mPlaylists.get(position).getId());
                break;

            default:
                break;
        }
        return id;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        View view = null;

        switch (mType) {
            case TYPE_VIDEO:
                view = getVideoView(position, convertView, parent);
                break;

            case TYPE_PLAYLIST:
                view = getPlaylistView(position, convertView, parent);
                break;

            default:
                break;
        }

        return view;
    }

    private View getVideoView(int position, View convertView,
                              ViewGroup parent) {
        mVideo = mVideos.get(position);
        // Inflated without a parent. A recycled row already carries its holder as its tag, so the
        // findViewById lookups run only once per row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_tab_strip_content_playlist, null);

            // Video rows never fill tvVideoCount or llVideoCount. That works because one adapter
            // instance only builds rows of its own type, so a recycled row always has the fields
            // its branch uses.
            mHolder = new TabContentHolder();
            mHolder.imgThumbnail = (ImageView) convertView
                    .findViewById(R.id.img_thumbnail);
            mHolder.tvName = (TextView) convertView
                    .findViewById(R.id.tv_name);
            mHolder.tvViewCount = (TextView) convertView
                    .findViewById(R.id.tv_view_count);
            mHolder.tvDescription = (TextView) convertView
                    .findViewById(R.id.tv_description);

            convertView.setTag(mHolder);
        } else {
            mHolder = (TabContentHolder) convertView.getTag();
        }

        mHolder.tvName.setText(mVideo.getTitle());
        String viewCount = "0";
        // The view count may be missing or the literal string "null"; both display as "0", which
        // is then fed into the view-count format string.
        if (!TextUtils.isEmpty(mVideo.getViewCount()) && !"null".equals(mVideo.getViewCount())) {
            viewCount = mVideo.getViewCount();
        }
        mHolder.tvViewCount.setText(mContext.getString(R.string.item_tab_strip_content_video_view_count, viewCount));

        ImageLoader.getInstance().displayImage(mVideo.getThumbnailYoutube(), mHolder.imgThumbnail);
        // Setting the text every time, even to "", clears the previous item's description from a
        // recycled row.
        if (!TextUtils.isEmpty(mVideo.getDescription())) {
            mHolder.tvDescription.setText(mVideo.getDescription());
        } else {
            mHolder.tvDescription.setText("");
        }
        return convertView;
    }

    private View getPlaylistView(int position, View convertView,
                                 ViewGroup parent) {
        mPlaylist = mPlaylists.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_tab_strip_content_playlist, null);

            mHolder = new TabContentHolder();
            mHolder.imgThumbnail = (ImageView) convertView
                    .findViewById(R.id.img_thumbnail);
            mHolder.tvName = (TextView) convertView
                    .findViewById(R.id.tv_name);
            mHolder.tvVideoCount = (TextView) convertView
                    .findViewById(R.id.tv_video_count);
            mHolder.tvDescription = (TextView) convertView
                    .findViewById(R.id.tv_description);
            mHolder.llVideoCount = (LinearLayout) convertView
                    .findViewById(R.id.ll_video_count);

            convertView.setTag(mHolder);
        } else {
            mHolder = (TabContentHolder) convertView.getTag();
        }

        mHolder.tvName.setText(mPlaylist.getTitle());
        // Unlike the view count, the video count is shown as returned, with no fallback and no
        // format string.
        mHolder.tvVideoCount.setText(mPlaylist.getCountVideo());
        ImageLoader.getInstance().displayImage(mPlaylist.getThumbnailYoutube(), mHolder.imgThumbnail);
        // Set on every bind, so a playlist row always shows the video-count block whatever the
        // layout's default is.
        mHolder.llVideoCount.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mPlaylist.getDescription())) {
            mHolder.tvDescription.setText(mPlaylist.getDescription());
        } else {
            mHolder.tvDescription.setText("");
        }
        return convertView;
    }

    /**
     * Caches a row's child views; which fields are set depends on the branch that created the row.
     */
    public class TabContentHolder {
        public ImageView imgThumbnail;
        public TextView tvName;
        public TextView tvViewCount;
        public TextView tvVideoCount;
        public LinearLayout llVideoCount;
        public TextView tvDescription;
    }

}
