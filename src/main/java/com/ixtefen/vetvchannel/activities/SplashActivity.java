/*
 * Shows the splash layout only when this activity is the root of its task, and otherwise closes at
 * once. When shown, it stores the screen width in a static constant, turns on analytics tracking
 * and sends one app-view hit. With no internet connection it shows a dialog whose only button
 * closes the screen. With a connection it starts a background thread that sleeps 1.5 s and posts a
 * message to a handler created on the main thread, which finishes the splash and opens the home
 * screen. onDestroy stops that chain so a destroyed splash never navigates.
 */
package com.ixtefen.vetvchannel.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.applications.VetvApplication;
import com.ixtefen.vetvchannel.utils.Constants;
import com.ixtefen.vetvchannel.utils.NetworkUtil;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Splash screen
 */
public class SplashActivity extends BaseActivity {
    /**
     * Created on the thread that builds the activity, the main thread, so handleMessage runs on
     * the UI thread. Any message at all triggers the jump, so the message content is never read.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finish();
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        }
    };
    /**
     * One thread per activity instance, started at most once from onCreate. A Thread cannot be
     * restarted, so a new wait needs a new activity.
     */
    private final Thread mWaitingThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                // If interrupted during the sleep, the message is never sent and no navigation
                // happens.
                Thread.sleep(1500L);
                mHandler.sendMessage(new Message());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When not task root, the activity is opening on top of an existing task, so it finishes
        // without layout, tracking or the timed jump.
        if (!isTaskRoot()) {
            finish();
        } else {

            setContentView(R.layout.activity_splash);

            // Written to a shared static field before any later screen is opened from here.
            Constants.SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;

            VetvApplication.getInstance().getTracker(VetvApplication.TrackerName.GLOBAL_TRACKER).enableAutoActivityTracking(true);
            VetvApplication.getInstance().getTracker(VetvApplication.TrackerName.GLOBAL_TRACKER).enableExceptionReporting(true);
            VetvApplication.getInstance().getTracker(VetvApplication.TrackerName.GLOBAL_TRACKER).send(new HitBuilders.AppViewBuilder().build());

            // Without a connection the waiting thread is never started, so the only way forward is
            // the Exit button, which just finishes.
            if (!NetworkUtil.hasInternetConnection(getApplicationContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.msg_error_no_internet);
                builder.setTitle(R.string.msg_title_warning);
                builder.setPositiveButton(R.string.msg_button_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.show();
            } else {
                mWaitingThread.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash made again, as on rotation, waits anew; this one's wait must not open Home too.
        mWaitingThread.interrupt();
        // A null token removes every pending message, including one posted just before the
        // interrupt landed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The empty body swallows Back, so the splash ends only through the timed jump or the dialog.
     */
    @Override
    public void onBackPressed() {
        // disable Back key on this screen
    }
}
