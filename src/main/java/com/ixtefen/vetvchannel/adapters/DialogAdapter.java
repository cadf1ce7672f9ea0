/*
 * Feeds a selection dialog with rows of a name and an image. The image depends on the type set
 * through setDialogType: fixed icons for two channel ids, a clock for dates, or a remote icon for
 * live streams. Live-stream rows also copy the item's data and stream key into the row holder.
 * setDialogType does not trigger a redraw, so it has to be set before setList or before rows are
 * drawn. DialogDataModel is the row item.
 */
package com.ixtefen.vetvchannel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtefen.vetvchannel.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DialogAdapter extends BaseAdapter {
    public static final int DIALOG_SELECT_CHANNEL = 1;
    public static final int DIALOG_SELECT_DATE = 2;
    public static final int DIALOG_SELECT_LIVE_STREAM = 3;
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<DialogDataModel> mModels;
    private DialogItemHolder mHolder;
    private DialogDataModel mCurrentModel;
    /**
     * Defaults to 0, which matches no case, so rows then get a name but keep whatever image the
     * inflated or recycled view had.
     */
    private int mDialogType;

    public DialogAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setList(ArrayList<DialogDataModel> list) {
        mModels = list;
        notifyDataSetChanged();
    }

    public void setDialogType(int type) {
        mDialogType = type;
    }

    @Override
    public int getCount() {
        return (mModels != null) ? mModels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids must be numeric strings, or this throws NumberFormatException.
        return Long.parseLong(mModels.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mCurrentModel = mModels.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_dialog_selection, null);
            mHolder = new DialogItemHolder();
            mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);

            convertView.setTag(mHolder);
        } else {
            mHolder = (DialogItemHolder) convertView.getTag();
        }

        // draw data
        mHolder.tvName.setText(mCurrentModel.getName());
        switch (mDialogType) {
            case DIALOG_SELECT_CHANNEL:
                // Only ids "2" and "9" have icons. Every other channel gets a transparent image so
                // a recycled row drops its old icon.
                if ("2".equals(mCurrentModel.getId())) {
                    mHolder.imgAvatar.setImageResource(R.drawable.ic_fo3);
                } else if ("9".equals(mCurrentModel.getId())) {
                    mHolder.imgAvatar.setImageResource(R.drawable.ic_lol);
                } else {
                    mHolder.imgAvatar.setImageResource(android.R.color.transparent);
                }
                break;
            case DIALOG_SELECT_DATE:
                mHolder.imgAvatar.setImageResource(R.drawable.ic_clock);
                break;
            case DIALOG_SELECT_LIVE_STREAM:
                ImageLoader.getInstance().displayImage(mCurrentModel.getIconUrl(), mHolder.imgAvatar);
                // These are copied onto the holder, which is the row view's tag, so code holding
                // the row can read the stream data of the item it currently shows.
                mHolder.data = mCurrentModel.getData();
                mHolder.streamKey = mCurrentModel.getStreamKey();
                break;
        }

        return convertView;
    }

    /**
     * Row item for the dialog. The two-argument constructor leaves data, icon URL and stream key
     * null, which suits the channel and date dialogs that never read them.
     */
    public static class DialogDataModel {

        private String mId;
        private String mName;
        private String mData;
        private String mIconUrl;
        private String mStreamKey;

        public String getStreamKey() {
            return mStreamKey;
        }

        public void setStreamKey(String mStreamKey) {
            this.mStreamKey = mStreamKey;
        }

        public DialogDataModel(String id, String name) {
            mId = id;
            mName = name;
        }

        public DialogDataModel(String id, String name, String data, String avatarUrl, String streamKey) {
            mId = id;
            mName = name;
            mData = data;
            mIconUrl = avatarUrl;
            mStreamKey = streamKey;
        }

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            mId = id;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public String getData() {
            return mData;
        }

        public void setData(String data) {
            mData = data;
        }

        public String getIconUrl() {
            return mIconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.mIconUrl = iconUrl;
        }

    }

    /**
     * Keep pointer to views of one row
     */
    public class DialogItemHolder {
        /**
         * data and streamKey are filled only for live-stream rows; other types leave old values on
         * recycled holders.
         */
        public TextView tvName;
        public ImageView imgAvatar;
        public String data;
        public String streamKey;
    }

}
