/*
 * Binds recent videos into the same row layout as the playlist adapter: thumbnail, title, channel
 * title as description, and a formatted view count. setData swaps the list reference and redraws.
 * Unlike the playlist adapter, it keeps the title color from the layout.
 */
package com.ixtefen.vetvchannel.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.webservices.models.YoutubeVideoWsModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Draw items in recent videos
 */
public class RecentVideoAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Null until setData; getCount then reports 0.
     */
    private ArrayList<YoutubeVideoWsModel> mVideos;
    private RecentVideoHolder mHolder;
    private YoutubeVideoWsModel mVideo;


    public RecentVideoAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(ArrayList<YoutubeVideoWsModel> videoList) {
        mVideos = videoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mVideos != null) ? mVideos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return  position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mVideo = mVideos.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_tab_strip_content_playlist, null);
            mHolder = new RecentVideoHolder();
            mHolder.imgThumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
            mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.tvViewCount = (TextView) convertView.findViewById(R.id.tv_view_count);
            mHolder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
            // Done once at inflation; recycled rows keep the description visible.
            mHolder.tvDescription.setVisibility(View.VISIBLE);
            convertView.setTag(mHolder);
        } else {
            mHolder = (RecentVideoHolder) convertView.getTag();
        }

        // draw data
        mHolder.tvName.setText(mVideo.getTitle());
        mHolder.tvDescription.setText(mVideo.getChannelTitle());
        // Falls back to "0" for a null, empty or literal "null" count. For example, an empty
        // string shows 0 views, while "42" is shown as is.
        String viewCount = "0";
        if (!TextUtils.isEmpty(mVideo.getViewCount()) && !"null".equals(mVideo.getViewCount())) {
            viewCount = mVideo.getViewCount();
        }
        mHolder.tvViewCount.setText(mContext.getString(R.string.item_tab_strip_content_video_view_count,
                viewCount));
        // The image loader fetches asynchronously and binds the result to this ImageView, which
        // may already be reused by another row.
        ImageLoader.getInstance().displayImage(mVideo.getThumbnail(), mHolder.imgThumbnail);
        return convertView;
    }

    /**
     * Keep pointer to views of one row
     *
     * @see {@link com.ixtefen.vetvchannel.adapters.RecentVideoAdapter}
     */
    public class RecentVideoHolder {
        public ImageView imgThumbnail;
        public TextView tvName;
        public TextView tvViewCount;
        public TextView tvDescription;
    }

}
