/*
 * Holds one schedule entry. The day, game and channel values come from the caller, and the time,
 * title, video link and schedule id are read from a JSON object. The constructor treats the day
 * and time as GMT+7, parses them into a Date, and rewrites mDay and mTime in the device's time
 * zone, so the getters return local values. mLive is never read from JSON; it starts false until
 * setLive is called.
 */
package com.ixtefen.vetvchannel.webservices.models;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Web services model for schedule
 */
public class ScheduleWsModel extends BaseWsModel implements Cloneable {

    private String mDay;
    private String mGameId;
    private String mGameTitle;
    private String mChannelId;
    private String mChannelTitle;
    private String mTime;
    private String mTitle;
    private String mVideoLink;
    private String mScheduleId;
    private boolean mLive;
    /**
     * The parsed instant. It stays null when parsing fails, and in that case mDay and mTime keep
     * the unconverted server text.
     */
    private Date mDateTime;

    /**
     * obj must hold "time", "title", "video_link" and "schedule_id", and the conversion runs only
     * after all four have been read. Any exception is caught and printed, leaving the object
     * partly filled. This covers a missing key, a null obj, or a day and time that do not match
     * yyyy-MM-dd HH:mm.
     */
    public ScheduleWsModel(String day, String gameId, String gameTitle, String channelId, String channelTitle, JSONObject obj) {
        mDay = day;
        mGameId = gameId;
        mGameTitle = gameTitle;
        mChannelId = channelId;
        mChannelTitle = channelTitle;
        try {
            mTime = obj.getString("time");
            mTitle = obj.getString("title");
            mVideoLink = obj.getString("video_link");
            mScheduleId = obj.getString("schedule_id");

            // Server times are in GMT+7; convert them to the device's local time
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            // Setting the zone on the parser makes the text count as GMT+7 wall-clock time,
            // whatever zone the device uses.
            dateformat.setTimeZone(TimeZone.getTimeZone("GMT+7"));
            
            // The day and time are joined with a single space to match the parser's pattern.
            mDateTime = dateformat.parse(mDay+" "+mTime);
            // Calendar.getInstance uses the device's default time zone, and that is what shifts
            // the fields. For example, a time of "01:30" on a given day, read on a device set to
            // UTC, becomes "18:30" on the previous day.
            Calendar calendar = Calendar.getInstance(Locale.getDefault());           
            calendar.setTime(mDateTime);
            String dayOfMonth = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
            // Calendar.MONTH counts from 0, so 1 is added to give 01 to 12.
            String month = String.format("%02d", (calendar.get(Calendar.MONTH) + 1));
            String year = String.valueOf(calendar.get(Calendar.YEAR));
            
            String hour = String.format("%02d", (calendar.get(Calendar.HOUR_OF_DAY)));
            String minute = String.format("%02d", (calendar.get(Calendar.MINUTE)));
            // The rebuilt strings use the same yyyy-MM-dd and HH:mm shapes as the input,
            // zero-padded to two digits.
            mDay = year+"-"+month+"-"+dayOfMonth;
            mTime = hour+":"+minute;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDay() {
        return mDay;
    }

    public void setDay(String mDay) {
        this.mDay = mDay;
    }

    public String getGameId() {
        return mGameId;
    }

    public void setGameId(String mGameId) {
        this.mGameId = mGameId;
    }

    public String getGameTitle() {
        return mGameTitle;
    }

    public void setGameTitle(String mGameTitle) {
        this.mGameTitle = mGameTitle;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(String mChannelId) {
        this.mChannelId = mChannelId;
    }

    public String getChannelTitle() {
        return mChannelTitle;
    }

    public void setChannelTitle(String mChannelTitle) {
        this.mChannelTitle = mChannelTitle;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String mTime) {
        this.mTime = mTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getVideoLink() {
        return mVideoLink;
    }

    public void setVideoLink(String mVideoLink) {
        this.mVideoLink = mVideoLink;
    }

    public String getScheduleId() {
        return mScheduleId;
    }

    public void setScheduleId(String mScheduleId) {
        this.mScheduleId = mScheduleId;
    }

    public boolean isLive() {
        return mLive;
    }

    public void setLive(boolean mLive) {
        this.mLive = mLive;
    }
    
    public Date getDateTime() {
    	return mDateTime;
    }
    
    public void setDateTime(Date date) {
    	this.mDateTime = date;
    }
}
