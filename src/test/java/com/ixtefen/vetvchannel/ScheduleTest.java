/*
 * Drives the schedule screen of HomeActivity under Robolectric, with LiveStub answering from the
 * JSON file named in its static sDataFile field. Tests switch that field between a full, an
 * off-air and a one-day file, then call onRefresh on the fragment and wait for the answers before
 * checking the views. The field is static and shared by every test, so backOnAir resets it after
 * each one. Dialog choices go through choose, which taps a row by its visible name in the latest
 * alert dialog. rows reads the list back through its adapter as ScheduleWsModel items.
 */
package com.ixtefen.vetvchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtefen.vetvchannel.activities.DefaultPlayerActivity;
import com.ixtefen.vetvchannel.activities.HomeActivity;
import com.ixtefen.vetvchannel.adapters.ScheduleAdapter;
import com.ixtefen.vetvchannel.fragments.ScheduleFragment;
import com.ixtefen.vetvchannel.stubs.LiveStub;
import com.ixtefen.vetvchannel.utils.SharedPreferencesUtil;
import com.ixtefen.vetvchannel.webservices.models.ScheduleWsModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScheduleTest extends AppTestCase {
    /**
     * Set by openSchedule, or directly by a test, and read by every view lookup, so each test must
     * assign it before looking anything up.
     */
    private HomeActivity mHome;

    @After
    public void backOnAir() {
        // Restores the default data file so that a test which switched to another answer cannot
        // leak it into the next test.
        LiveStub.sDataFile = "live.json";
    }

    @Test
    public void withNoSchedulesTheMessageShowsAndATapOnItReloads() {
        // The off-air file is set before the first refresh, so the very first load already has no
        // schedules.
        LiveStub.sDataFile = "live-off-air.json";
        openSchedule().onRefresh();
        TextView message = mHome.findViewById(R.id.tv_message);
        waitForAnswers();
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(mHome.getString(R.string.msg_error_no_schedule), message.getText().toString());

        // Swapping the file back before the tap means the reload the message starts gets a full
        // schedule; the content then shows and the message becomes invisible, not gone.
        LiveStub.sDataFile = "live.json";
        message.performClick();
        waitForAnswers();
        assertEquals(View.VISIBLE, mHome.findViewById(R.id.ll_content).getVisibility());
        assertEquals(View.INVISIBLE, message.getVisibility());
    }

    @Test
    public void theChosenDateAndChannelShowTheirShowsInTimeOrderAndALiveShowOpensItsSources() {
        ScheduleFragment schedule = openSchedule();
        schedule.onRefresh();
        ListView list = mHome.findViewById(R.id.lv_schedule);
        waitForAnswers();

        // Today in the same yyyy-MM-dd form that the date button shows and getDay returns, so one
        // string can be both chosen and compared.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        mHome.findViewById(R.id.btn_date).performClick();
        choose(today);
        assertEquals(today, text(mHome.findViewById(R.id.btn_date)));
        List<ScheduleWsModel> rows = rows(list);
        // The row count must equal the count of loaded schedules whose day is today, so choosing a
        // date neither drops nor adds rows.
        assertEquals(schedule.getSchedules().stream().filter(s -> s.getDay().equals(today)).count(), rows.size());
        for (int i = 0; i < rows.size(); i++) {
            // Each row's time must not sort before the one above it; times are compared as strings
            // and equal times pass.
            assertTrue(i == 0 || rows.get(i - 1).getTime().compareTo(rows.get(i).getTime()) <= 0);
            // Only the row with this one title may be live in the default data; every other row
            // must not be.
            assertEquals(rows.get(i).getTitle().equals("Spring split final: SGD vs FTV"), rows.get(i).isLive());
            ImageView mark = list.getAdapter().getView(i, null, list).findViewById(R.id.img_avatar);
            // The mark follows the live flag, the red stream icon for live rows and the plain one
            // otherwise, read back from the drawable's source resource.
            assertEquals(rows.get(i).isLive() ? R.drawable.ic_stream_red : R.drawable.ic_stream,
                    shadowOf(mark.getDrawable()).getCreatedFromResId());
        }

        mHome.findViewById(R.id.btn_channel).performClick();
        choose("VETV 1");
        assertEquals("VETV 1", text(mHome.findViewById(R.id.btn_channel)));
        rows = rows(list);
        // After the channel choice every row must match both that channel id and the date chosen
        // earlier, so the two filters combine.
        assertTrue(rows.stream().allMatch(s -> s.getChannelId().equals("1") && s.getDay().equals(today)));

        // The marks are renewed by the timer, which first runs when the screen is shown again
        ScheduleWsModel live = rows.stream().filter(ScheduleWsModel::isLive).findFirst().get();
        // Clearing the flag by hand makes the later wait prove that the timer sets it again, not
        // that the load had set it.
        live.setLive(false);
        mHome.findViewById(R.id.btn_liveStream).performClick();
        // Leaving the schedule first is needed so that tapping its tab shows the screen again and
        // the timer runs.
        waitUntil(() -> !(mHome.getCurrentFragment() instanceof ScheduleFragment));
        mHome.findViewById(R.id.btn_schedule).performClick();
        waitUntil(live::isLive);

        // indexOf finds the very object taken from rows, so the position is the live show's row in
        // the current list.
        int position = rows.indexOf(live);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Tapping a live row opens a source dialog; choosing this source must start the default
        // player and store the chosen source's key.
        choose("VETV HD");
        assertEquals(DefaultPlayerActivity.class.getName(),
                shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
        assertEquals("vetv1", SharedPreferencesUtil.loadString(mHome, "PrefStreamingKey", ""));
    }

    @Test
    public void aReloadWithFewerDatesShowsTheFirstDate() {
        ScheduleFragment schedule = openSchedule();
        schedule.onRefresh();
        waitForAnswers();
        mHome.findViewById(R.id.btn_date).performClick();
        // Picks the last date so that the shorter reload below cannot still offer it.
        choose(schedule.getScheduleDates().get(schedule.getScheduleDates().size() - 1));

        // With one day in the new answer, the date chosen before is gone and the button must fall
        // back to the first date of the new list.
        LiveStub.sDataFile = "live-one-day.json";
        schedule.onRefresh();
        waitForAnswers();
        assertEquals(schedule.getScheduleDates().get(0), text(mHome.findViewById(R.id.btn_date)));
        assertEquals("Spring split final: SGD vs FTV", rows(mHome.findViewById(R.id.lv_schedule)).get(0).getTitle());
    }

    @Test
    public void showsAtTheSameTimeKeepTheirOrder() throws Exception {
        // Only an activity is needed as context, since the adapter is tested on its own without
        // opening the schedule.
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String[] titles = {"Pre-show", "Final", "Post-show"};
        ArrayList<ScheduleWsModel> shows = new ArrayList<>();
        for (String title : titles) {
            // All three shows share the same day and time, so ordering by time leaves them tied.
            shows.add(new ScheduleWsModel("2016-04-20", "9", "League of Legends", "1", "VETV 1",
                    new JSONObject().put("time", "20:00").put("title", title).put("video_link", "").put("schedule_id", title)));
        }
        ScheduleAdapter adapter = new ScheduleAdapter(mHome);
        // Tied shows must keep the order they were given in, so each title comes back at its own
        // index.
        adapter.setData(shows, new ArrayList<>(), true);
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((ScheduleWsModel) adapter.getItem(i)).getTitle());
        }
    }

    /**
     * Builds a fresh Home, replacing mHome, switches to the schedule tab and returns the fragment
     * only once it is current, so callers can refresh it at once.
     */
    private ScheduleFragment openSchedule() {
        countRequests();
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        mHome.findViewById(R.id.btn_schedule).performClick();
        waitUntil(() -> mHome.getCurrentFragment() instanceof ScheduleFragment);
        return (ScheduleFragment) mHome.getCurrentFragment();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static List<ScheduleWsModel> rows(ListView list) {
        List<ScheduleWsModel> rows = new ArrayList<>();
        // Reads items through the adapter, not child views, so rows that would be off screen are
        // included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((ScheduleWsModel) list.getAdapter().getItem(i));
        }
        return rows;
    }

    /**
     * Taps the row of the latest dialog that shows the name.
     */
    private static void choose(String name) {
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_content);
        // populateItems makes the dialog's list create its child views; without it getChildCount
        // finds no rows to match.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i).findViewById(R.id.tv_name)))) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        // A missing name fails the test here instead of letting it go on with nothing chosen.
        fail("no row " + name);
    }
}
