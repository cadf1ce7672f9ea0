/*
 * Shows a day's schedule entries in a list, marking with a red stream icon those that look live
 * now. setData sorts the given list in place by start time and then marks live entries, while
 * updateLiveStatus repeats only the marking against the current clock. An entry counts as live
 * when it started today within the last 300 minutes and its channel has live details. No later
 * entry of the same channel may already hold the mark.
 */
package com.ixtefen.vetvchannel.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.webservices.models.LiveChannelDetailWsModel;
import com.ixtefen.vetvchannel.webservices.models.LiveChannelWsModel;
import com.ixtefen.vetvchannel.webservices.models.ScheduleWsModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class ScheduleAdapter extends BaseAdapter {

    private Context mContext;
    private ScheduleWsModel mScheduleWsModel;
    private ArrayList<ScheduleWsModel> mData;
    private ArrayList<LiveChannelWsModel> mLiveChannels;
    private boolean mDisplayChannel;
    private LayoutInflater mInflater;
    private ScheduleItemHolder holder;

    public ScheduleAdapter(Context context) {
        mContext = context;
        // The context must be an Activity; any other Context fails this cast with a
        // ClassCastException.
        mInflater = ((Activity) mContext).getLayoutInflater();
    }

    public void setData(ArrayList<ScheduleWsModel> data, ArrayList<LiveChannelWsModel> liveChannels, boolean
            displayChannel) {
        // The list is kept by reference, so the sort below reorders the caller's own list.
        mData = data;
        mLiveChannels = liveChannels;
        mDisplayChannel = displayChannel;
        // Sorting must come first: the live pass walks from the end and relies on ascending start
        // times to give each channel's latest started entry the mark.
        sort();
        addLiveStatusToSchedule();
        notifyDataSetChanged();
    }

    public void updateLiveStatus() {
        // Does not re-sort, so it uses the order from the last setData; the live channel list is
        // the one passed there.
        addLiveStatusToSchedule();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null data before the first setData counts as an empty list.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // mScheduleWsModel and holder are fields shared by every getView call and hold only the
        // row being bound.
        mScheduleWsModel = mData.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_schedule, parent, false);

            holder = new ScheduleItemHolder();
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            holder.tvChannel = (TextView) convertView.findViewById(R.id.tv_channel);
            holder.ivChannelIcon = (ImageView) convertView.findViewById(R.id.iv_channel_icon);

            convertView.setTag(holder);
        } else {
            // A recycled row carries its holder in the tag; every view below is reset, so nothing
            // from the previous row stays.
            holder = (ScheduleItemHolder) convertView.getTag();
        }

        holder.tvTime.setText(mScheduleWsModel.getTime());
        holder.tvTitle.setText(mScheduleWsModel.getTitle());
        if (mDisplayChannel) {
            holder.tvChannel.setVisibility(View.VISIBLE);
            holder.ivChannelIcon.setVisibility(View.VISIBLE);
            holder.tvChannel.setText(mScheduleWsModel.getChannelTitle());
            // Only game ids "2" and "9" have an icon; other ids show none, also in a recycled row.
            if ("2".equals(mScheduleWsModel.getGameId())) {
                holder.ivChannelIcon.setImageResource(R.drawable.ic_fo3);
            } else if ("9".equals(mScheduleWsModel.getGameId())) {
                holder.ivChannelIcon.setImageResource(R.drawable.ic_lol);
            } else {
                holder.ivChannelIcon.setImageDrawable(null);
            }
        } else {
            holder.tvChannel.setVisibility(View.GONE);
            holder.ivChannelIcon.setVisibility(View.GONE);
        }
        if (mScheduleWsModel.isLive()) {
            holder.imgAvatar.setImageResource(R.drawable.ic_stream_red);
        } else {
            holder.imgAvatar.setImageResource(R.drawable.ic_stream);
        }

        return convertView;
    }

    public class ScheduleItemHolder {
        public TextView tvTime;
        public TextView tvTitle;
        public ImageView imgAvatar;
        public TextView tvChannel;
        public ImageView ivChannelIcon;
    }

    private void addLiveStatusToSchedule() {
        if (mData == null || mData.isEmpty()) {
            return;
        }
        // Times are compared as minutes since midnight in the device time zone, and the day as a
        // yyyy-MM-dd string.
        Calendar cal = Calendar.getInstance();
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        int currentMinute = cal.get(Calendar.MINUTE);
        int currentValue = currentHour * 60 + currentMinute;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String currentDate = dateFormat.format(new Date());

        ArrayList<String> liveStatusChannelIds = new ArrayList<>();
        // Walking backwards over the ascending list meets each channel's latest entry first.
        // Example at 14:30 (870), with entries at 10:00 (600) and 12:00 (720) on one channel, both
        // today: 12:00 has delta 150 and takes the mark. 10:00 has delta 270, but its channel is
        // already taken, so it is cleared.
        for (int i = mData.size() - 1; i >= 0; i--) {
            ScheduleWsModel schedule = mData.get(i);
            // Each time needs hour and minute parts split by a colon; otherwise the indexing or
            // parseInt throws.
            String[] time = schedule.getTime().split(":");
            int modelHour = Integer.parseInt(time[0]);
            int modelMinute = Integer.parseInt(time[1]);
            int modelValue = modelHour * 60 + modelMinute;
            int delta = currentValue - modelValue;
            // Start not in the future, same day, and fewer than 300 minutes ago; with now at
            // 14:30, an entry at 09:31 has delta 299 and still qualifies.
            if (modelValue <= currentValue && currentDate.equals(schedule.getDay()) && delta < 300
                    && hasLiveChannels(schedule)) {
                if (!liveStatusChannelIds.contains(schedule.getChannelId())) {
                    liveStatusChannelIds.add(schedule.getChannelId());
                    schedule.setLive(true);
                } else {
                    schedule.setLive(false);
                }
            } else {
                schedule.setLive(false);
            }
        }
    }

    /**
     * The first live channel whose id matches decides: true only when its detail list is non-null
     * and non-empty, and no match gives false. mLiveChannels must not be null, since the loop
     * iterates it directly.
     */
    private boolean hasLiveChannels(ScheduleWsModel schedule) {
        boolean result = false;
        for (LiveChannelWsModel channel : mLiveChannels) {
            if (schedule.getChannelId().equals(channel.getId())) {
                ArrayList<LiveChannelDetailWsModel> liveChannelDetails = channel.getChannelDetails();
                result = liveChannelDetails != null && !liveChannelDetails.isEmpty();
                break;
            }
        }
        return result;
    }

    /**
     * Ascending by minutes since midnight; entries at the same time keep their order. The day field
     * plays no part in the order.
     */
    private void sort() {
        Collections.sort(mData, new Comparator<ScheduleWsModel>() {
            @Override
            public int compare(ScheduleWsModel lhs, ScheduleWsModel rhs) {
                // Time strings are parsed again on every comparison, so a malformed one stops the
                // sort with an exception.
                String[] ltime = lhs.getTime().split(":");
                int lvalue = Integer.parseInt(ltime[0]) * 60 + Integer.parseInt(ltime[1]);
                String[] rtime = rhs.getTime().split(":");
                int rvalue = Integer.parseInt(rtime[0]) * 60 + Integer.parseInt(rtime[1]);
                return Integer.compare(lvalue, rvalue);
            }
        });
    }
}
