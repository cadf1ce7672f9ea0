/*
 * Drives the home screen under Robolectric and checks its navigation: drawer items and bottom
 * buttons swap the shown fragment and the title, the About us dialog colours three names red, Rate
 * prefers the store app to the web page, Settings and Search start their own activities, and Back
 * must be pressed twice close together to close Home. Each test starts a fresh HomeActivity
 * through startHome. Every tap goes through click, which steps the main looper so the checks see
 * the work the tap posted.
 */
package com.ixtefen.vetvchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.ixtefen.vetvchannel.activities.HomeActivity;
import com.ixtefen.vetvchannel.activities.SearchActivity;
import com.ixtefen.vetvchannel.activities.SettingActivity;
import com.ixtefen.vetvchannel.fragments.FifaFragment;
import com.ixtefen.vetvchannel.fragments.LOLFragment;
import com.ixtefen.vetvchannel.fragments.LiveStreamFragment;
import com.ixtefen.vetvchannel.fragments.ReportBugFragment;
import com.ixtefen.vetvchannel.fragments.ScheduleFragment;
import com.ixtefen.vetvchannel.fragments.WhatToViewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomeTest extends AppTestCase {

    /**
     * Builds and sets up a HomeActivity, then waits until it shows WhatToViewFragment, which every
     * test here takes as its starting screen.
     */
    private HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> home.getCurrentFragment() instanceof WhatToViewFragment);
        return home;
    }

    /**
     * Idling the main looper runs the fragment swaps and dialogs posted by the click before the
     * caller asserts.
     */
    private static void click(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerItemsAndBottomButtonsSwitchTheScreen() {
        HomeActivity home = startHome();
        assertEquals(home.getString(R.string.left_menu_what_to_view), home.getTitle());
        assertTrue(home.findViewById(R.id.ll_menu_item_what_to_view).isSelected());

        // Each row holds a drawer item id, the fragment class it should show and the title string
        // it should set. The last row returns to What to view, so the loop also checks going back
        // to the first screen.
        Object[][] sections = {
                {R.id.ll_menu_item_lol, LOLFragment.class, R.string.left_menu_lol},
                {R.id.ll_menu_item_fifa, FifaFragment.class, R.string.left_menu_fifa},
                {R.id.ll_menu_item_report_bug, ReportBugFragment.class, R.string.left_menu_report_bug},
                {R.id.ll_menu_item_what_to_view, WhatToViewFragment.class, R.string.left_menu_what_to_view},
        };
        for (Object[] section : sections) {
            int item = (Integer) section[0];
            click(home, item);
            assertTrue(((Class<?>) section[1]).isInstance(home.getCurrentFragment()));
            assertEquals(home.getString((Integer) section[2]), home.getTitle());
            assertTrue(home.findViewById(item).isSelected());
            // The Home bottom button stays selected whichever drawer section is shown.
            assertTrue(home.findViewById(R.id.btn_home).isSelected());
        }

        // The bottom buttons are checked from the What to view screen that the loop ended on.
        click(home, R.id.btn_liveStream);
        assertTrue(home.getCurrentFragment() instanceof LiveStreamFragment);
        assertTrue(home.findViewById(R.id.btn_liveStream).isSelected());
        click(home, R.id.btn_schedule);
        assertTrue(home.getCurrentFragment() instanceof ScheduleFragment);
        assertEquals(home.getString(R.string.main_bottom_tab_schedule), home.getTitle());
        click(home, R.id.btn_home);
        assertTrue(home.getCurrentFragment() instanceof WhatToViewFragment);
    }

    @Test
    public void aboutUsShowsTheThreeNamesInRed() {
        HomeActivity home = startHome();
        click(home, R.id.ll_menu_item_about_us);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Spanned content = (Spanned) ((TextView) dialog.findViewById(R.id.tv_content)).getText();
        int red = home.getResources().getColor(R.color.red);
        for (int name : new int[] {R.string.dialog_about_us_vetv, R.string.dialog_about_us_lol, R.string.dialog_about_us_fo3}) {
            // Only the last occurrence of each name is checked, through its first character (start
            // to start + 1). The first ForegroundColorSpan there must carry the red resource
            // colour.
            int start = content.toString().lastIndexOf(home.getString(name));
            ForegroundColorSpan[] spans = content.getSpans(start, start + 1, ForegroundColorSpan.class);
            assertEquals(red, spans[0].getForegroundColor());
        }
    }

    @Test
    public void rateOpensTheStoreOrElseTheWebPage() {
        HomeActivity home = startHome();
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves, so Rate can only open a uri that answer has registered.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // At first only the web page resolves, so Rate ends up starting the http uri. Once market
        // resolves too, the next tap starts the market uri.
        answer(Uri.parse("http://play.google.com/store/apps/details?id=" + home.getPackageName()));
        click(home, R.id.ll_menu_item_rate);
        assertEquals("http", shadowOf(home).getNextStartedActivity().getData().getScheme());

        answer(Uri.parse("market://details?id=" + home.getPackageName()));
        click(home, R.id.ll_menu_item_rate);
        assertEquals("market", shadowOf(home).getNextStartedActivity().getData().getScheme());
    }

    /**
     * Registers a viewer for ACTION_VIEW on this exact uri, in a package named after its scheme
     * (store.http or store.market).
     */
    private static void answer(Uri uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store." + uri.getScheme();
        info.activityInfo.name = "Viewer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), info);
    }

    @Test
    public void settingsAndSearchOpenTheirScreens() {
        HomeActivity home = startHome();
        click(home, R.id.ll_menu_item_setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_search));
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesHome() {
        HomeActivity home = startHome();
        home.onBackPressed();
        assertEquals(home.getString(R.string.home_press_twice_to_exit), ShadowToast.getTextOfLatestToast());
        // Idling 2100 ms of simulated time lets the two-second window after the first press run
        // out. The next press then starts a new window, and only the press after it, inside that
        // window, finishes Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
