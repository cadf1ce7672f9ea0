/*
 * Covers the splash screen: with a network it finishes, starts Home and sends an analytics screen
 * view hit, and without one it shows a warning whose positive button closes it. The first test
 * raises the GAv4 tag's log level so the hit request shows up in ShadowLog. The second clears the
 * active network before the splash is built.
 */
package com.ixtefen.vetvchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.ixtefen.vetvchannel.activities.HomeActivity;
import com.ixtefen.vetvchannel.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends AppTestCase {

    @Test
    public void splashSendsTheAppViewHitThenOpensHome() {
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash must still be open right after setup, so Home is opened only later, not
        // during setup.
        assertFalse(splash.isFinishing());
        waitUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // The hit is matched in the log by its request message and the screenview type parameter.
        waitUntil(() -> ShadowLog.getLogsForTag("GAv4").stream()
                .anyMatch(log -> log.msg.startsWith("Hit delivery requested") && log.msg.contains("t=screenview")));
    }

    @Test
    public void withoutNetworkTheWarningsExitClosesTheSplash() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before the splash is built, because the warning already shows right after setup.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The positive button of the warning is the one that must close the splash.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(splash::isFinishing);
    }
}
