/*
 * Shows a single-choice list of filter labels. setList copies the given array into a fresh list,
 * records the checked index and redraws. getView shows the check image only on the row at that
 * index.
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

import java.util.ArrayList;

public class FilterDialogAdapter extends BaseAdapter {
    public static final int DIALOG_SELECT_CHANNEL = 1;
    public static final int DIALOG_SELECT_DATE = 2;
    public static final int DIALOG_SELECT_LIVE_STREAM = 3;
    private LayoutInflater mInflater;
    private Context mContext;
    private DialogItemHolder mHolder;
    private ArrayList<String> mFilters;
    /**
     * Index of the checked row. A value outside 0..size-1 means no row shows the mark.
     */
    private int mChecked;

    public FilterDialogAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * The array must be non-null. Copying it means later edits to the caller's array do not change
     * the list.
     */
    public void setList(String[] list, int position) {
        mFilters = new ArrayList<String>();
        for (String item : list) {
            mFilters.add(item);
        }
        mChecked = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mFilters != null) ? mFilters.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mFilters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Labels have no ids of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_filter_dialog, null);
            mHolder = new DialogItemHolder();
            mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);

            convertView.setTag(mHolder);
        } else {
            mHolder = (DialogItemHolder) convertView.getTag();
        }

        // draw data
        mHolder.tvName.setText(mFilters.get(position));
        // Both branches set visibility because a recycled row may carry the mark from another
        // position.
        if (mChecked == position) {
            mHolder.imgAvatar.setVisibility(View.VISIBLE);
        } else {
            mHolder.imgAvatar.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Keep pointer to views of one row
     *
     * @see {@link com.ixtefen.vetvchannel.adapters.FilterDialogAdapter}
     */
    public class DialogItemHolder {
        public TextView tvName;
        public ImageView imgAvatar;
    }

}
