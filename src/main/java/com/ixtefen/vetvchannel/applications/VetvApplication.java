/*
 * Keeps app-wide services that are created once per process. The image loader is set up in
 * onCreate. A Volley request queue is made on first use. Google Analytics trackers are created one
 * per TrackerName on first request and then cached. getInstance gives other code access to the
 * application object.
 */
package com.ixtefen.vetvchannel.applications;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

/**
 * Application: holds the one Volley request queue, the analytics trackers and the image loader.
 */
public class VetvApplication extends Application {
    public static final String TAG = VetvApplication.class.getSimpleName();

    /**
     * Google Analytics property id; a placeholder for the app's own.
     */
    private static final String ANALYTICS_PROPERTY_ID = "UA-XXXXXXXX-1";

    public enum TrackerName {
        GLOBAL_TRACKER
    }

    private static VetvApplication mInstance;

    private RequestQueue mRequestQueue;
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        mInstance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static synchronized VetvApplication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is created on the first call and reused after that; this check is not
        // synchronized.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * The tag lets callers cancel the request; requests without one get the application's tag.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // A null or empty tag becomes TAG, so every queued request has a tag to cancel it by.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    public synchronized Tracker getTracker(TrackerName trackerName) {
        // One tracker per name: later calls return the cached one, and synchronized keeps two
        // threads from both creating it.
        if (!mTrackers.containsKey(trackerName)) {
            Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(ANALYTICS_PROPERTY_ID);
            mTrackers.put(trackerName, tracker);
        }
        return mTrackers.get(trackerName);
    }
}
