/*
 * Binds one list row per live channel. Each row shows the channel title, an optional label for the
 * program now on air taken from the schedule list, and a strip of tappable stream entries. setData
 * swaps in both lists and redraws. getView rebuilds the strip on every bind, and each entry
 * carries its model as a view tag. Tapping an entry saves its URL and key to shared preferences,
 * then starts a YouTube player if the URL names the YouTube host, or otherwise the player picked
 * by a stored index. mHolder and mCurrentChannel are scratch fields overwritten by each getView
 * call.
 */
package com.ixtefen.vetvchannel.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.YoutubeStreamPlayerActivity;
import com.ixtefen.vetvchannel.activities.DefaultPlayerActivity;
import com.ixtefen.vetvchannel.activities.IjkPlayerActivity;
import com.ixtefen.vetvchannel.utils.SharedPreferencesUtil;
import com.ixtefen.vetvchannel.webservices.models.LiveChannelDetailWsModel;
import com.ixtefen.vetvchannel.webservices.models.LiveChannelWsModel;
import com.ixtefen.vetvchannel.webservices.models.ScheduleWsModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Draw channels and their stream items
 */
public class ChannelAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Null until setData is called; getCount then reports 0, so getItem and getView are not
     * reached.
     */
    private ArrayList<LiveChannelWsModel> mChannels;
    private ChannelItemHolder mHolder;
    private LiveChannelWsModel mCurrentChannel;
    /**
     * Searched by getGroupName; null or empty means no row gets a program label.
     */
    private ArrayList<ScheduleWsModel> mSchedules;

    public ChannelAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(ArrayList<LiveChannelWsModel> channelList, ArrayList<ScheduleWsModel> scheduleList) {
        mChannels = channelList;
        mSchedules = scheduleList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mChannels != null) ? mChannels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The channel id must parse as a long, or this throws NumberFormatException.
        return Long.parseLong(mChannels.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mCurrentChannel = mChannels.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_channel, null);
            mHolder = new ChannelItemHolder();
            mHolder.tvChannelName = (TextView) convertView.findViewById(R.id.tv_channel_name);
            mHolder.llContainer = (LinearLayout) convertView.findViewById(R.id.ll_container);
            mHolder.tvGroupName = (TextView) convertView.findViewById(R.id.tv_group_name);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ChannelItemHolder) convertView.getTag();
        }

        // draw data
        mHolder.tvChannelName.setText(mContext.getString(R.string.item_channel_name, mCurrentChannel.getTitle()));

        // Example: label "Evening Show" with 3 entries becomes "Evening Show ( 3 )". lastIndexOf
        // finds the appended count even if the same digits also occur in the title, and only that
        // count is colored yellow.
        String groupName = getGroupName(mCurrentChannel);
        if (!TextUtils.isEmpty(groupName)) {
            mHolder.tvGroupName.setVisibility(View.VISIBLE);

            // add number of details
            String numberOfDetailsInText = String.valueOf((mCurrentChannel.getChannelDetails() != null) ? mCurrentChannel.getChannelDetails().size() : 0);
            groupName = new StringBuilder(groupName).
                    append(" ( ")
                    .append(numberOfDetailsInText)
                    .append(" )").toString();

            int startIdx = groupName.lastIndexOf(numberOfDetailsInText);
            SpannableString spannable = new SpannableString(groupName);
            spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.yellow)), startIdx, startIdx + numberOfDetailsInText.length(), 0);

            // set to TextView
            mHolder.tvGroupName.setText(spannable);
        } else {
            // Set explicitly because a recycled row may still show a previous channel's label.
            mHolder.tvGroupName.setVisibility(View.GONE);
        }

        fillScrollView(mHolder.llContainer, mCurrentChannel.getChannelDetails());

        return convertView;
    }

    /**
     * Clear and fill feed data
     *
     * @param container data container
     * @param data      data
     */
    private void fillScrollView(LinearLayout container, ArrayList<LiveChannelDetailWsModel> data) {
        // A recycled row's container still holds the previous channel's entries, so it is emptied
        // before refilling.
        container.removeAllViews();
        TextView tvDetailName;
        ImageView imgDetailLogo;
        Space space;
        View view;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                view = mInflater.inflate(R.layout.item_channel_detail, null);
                // The model is stored as the tag so onClick can recover which stream was tapped.
                view.setTag(data.get(i));
                view.setOnClickListener(this);

                tvDetailName = (TextView) view.findViewById(R.id.tv_detail_channel_name);
                imgDetailLogo = (ImageView) view.findViewById(R.id.img_detail_channel_logo);

                tvDetailName.setText(data.get(i).getName());
                // The launcher icon stands in while loading, on failure and for a missing URL.
                // RGB_565 and in-sample scaling keep decoded bitmaps small, and loaded icons are
                // cached in memory and on disk.
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.showImageForEmptyUri(R.drawable.ic_launcher);
                builder.showImageOnFail(R.drawable.ic_launcher);
                builder.showImageOnLoading(R.drawable.ic_launcher);
                builder.bitmapConfig(Bitmap.Config.RGB_565);
                builder.cacheInMemory(true);
                builder.cacheOnDisk(true);
                builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
                DisplayImageOptions options = builder.build();
                ImageLoader.getInstance().displayImage(data.get(i).getIconUrl(), imgDetailLogo, options);

                container.addView(view);
                // Spacers go only between entries, so n entries get n-1 spacers, each 10 px wide.
                if (i < data.size() - 1) {
                    space = new Space(mContext);
                    space.setLayoutParams(new RelativeLayout.LayoutParams(10, 1));
                    container.addView(space);
                }
            }
        }
    }

    /**
     * Converts the current time to minutes since midnight and scans the schedule from last to
     * first. It returns the title of the first entry that matches today's yyyy-MM-dd date and this
     * channel id, started at or before now, and started fewer than 300 minutes ago. Example: at
     * 20:15 (1215), an entry at "18:30" (1110) has delta 105 and matches, but one at "14:00" (840)
     * has delta 375 and is skipped. Each time must split on ":" into two integer parts, or parsing
     * throws. It returns null when nothing matches.
     */
    private String getGroupName(LiveChannelWsModel channel) {
        if (mSchedules != null && !mSchedules.isEmpty()) {
            Calendar cal = Calendar.getInstance();
            int currentHour = cal.get(Calendar.HOUR_OF_DAY);
            int currentMinute = cal.get(Calendar.MINUTE);

            int currentValue = currentHour * 60 + currentMinute;

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String currentDate = dateFormat.format(new Date());

            ScheduleWsModel schedule;
            // Scanning backwards lets entries later in the list win over earlier ones that also
            // match.
            for (int i = mSchedules.size() - 1; i >= 0; i--) {
                schedule = mSchedules.get(i);
                String[] time = schedule.getTime().split(":");
                int modelHour = Integer.parseInt(time[0]);
                int modelMinute = Integer.parseInt(time[1]);

                int modelValue = modelHour * 60 + modelMinute;
                int delta = currentValue - modelValue;
                if (modelValue <= currentValue) {
                    if (currentDate.equals(schedule.getDay())) {
                        if (channel.getId().equals(schedule.getChannelId())) {
                            if (delta < 300) {
                                return schedule.getTitle();
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void onClick(View v) {
        LiveChannelDetailWsModel data = (LiveChannelDetailWsModel) v.getTag();

        // Both values are stored under these keys before any player activity is started.
        SharedPreferencesUtil.saveString(mContext, "PrefStreamingUrl", data.getMobileUrl());
        SharedPreferencesUtil.saveString(mContext, "PrefStreamingKey", data.getStreamKey());

        // A null URL skips the YouTube check and goes to the stored player choice.
        if (data.getMobileUrl() != null && data.getMobileUrl().contains("www.youtube.com")) {
            mContext.startActivity(new Intent(mContext, YoutubeStreamPlayerActivity.class));
        } else {
            // The index defaults to 0 (default player). Any stored value other than 0 or 1 starts
            // nothing.
            switch (SharedPreferencesUtil.loadInt(mContext, "PrefPlayerPosition", 0)) {
                case 0:
                    mContext.startActivity(new Intent(mContext, DefaultPlayerActivity.class));
                    break;
                case 1: // IJK Player
                    mContext.startActivity(new Intent(mContext, IjkPlayerActivity.class));
                    break;
            }
        }

    }

    public class ChannelItemHolder {
        public TextView tvChannelName;
        public LinearLayout llContainer;
        public TextView tvGroupName;
    }

}
