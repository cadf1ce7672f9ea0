/*
 * Checks the live stream screen, whose data LiveStub reads from a JSON file named by sDataFile. An
 * off-air file shows the no-stream message. After a refresh, or a tap on that message, the list
 * shows each channel with its sources and, when on air, its live show title. Tapping a source
 * stores its url and key under PrefStreamingUrl and PrefStreamingKey, the keys the players read in
 * PlayerTest, and starts the player for that source. openLiveStream builds Home, switches to the
 * fragment and keeps mHome for the helpers.
 */
package com.ixtefen.vetvchannel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtefen.vetvchannel.activities.DefaultPlayerActivity;
import com.ixtefen.vetvchannel.activities.HomeActivity;
import com.ixtefen.vetvchannel.fragments.LiveStreamFragment;
import com.ixtefen.vetvchannel.stubs.LiveStub;
import com.ixtefen.vetvchannel.utils.SharedPreferencesUtil;


import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class LiveStreamTest extends AppTestCase {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The home activity of the current test, set by openLiveStream.
     */
    private HomeActivity mHome;

    /**
     * sDataFile is static and outlives a test, so it is put back to the on-air file after each
     * test, including when a test fails before restoring it itself.
     */
    @After
    public void backOnAir() {
        LiveStub.sDataFile = "live.json";
    }

    @Test
    public void channelsShowTheirSourcesAndLiveShowOnceRefreshedOrTheMessageTapped() {
        LiveStub.sDataFile = "live-off-air.json";
        // onRefresh is called directly, so the first load reads the off-air file set just above.
        openLiveStream().onRefresh();
        TextView message = mHome.findViewById(R.id.tv_message);
        waitForAnswers();
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(mApp.getString(R.string.msg_error_no_stream), message.getText().toString());

        LiveStub.sDataFile = "live.json";
        // Tapping the message reloads, this time from the on-air file, which has two channels.
        message.performClick();
        ListView list = mHome.findViewById(R.id.lv_channel);
        waitForAnswers();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, message.getVisibility());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Channel: VETV 1", text(first, R.id.tv_channel_name));
        assertEquals(List.of("VETV HD", "Twitch", "YouTube"), sourceNames(first));
        // The live show's title, with the count of sources in yellow
        TextView show = first.findViewById(R.id.tv_group_name);
        assertEquals("Spring split final: SGD vs FTV ( 3 )", show.getText().toString());
        Spanned spanned = (Spanned) show.getText();
        ForegroundColorSpan span = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)[0];
        assertEquals("3", spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());
        assertEquals(mApp.getColor(R.color.yellow), span.getForegroundColor());

        View second = list.getAdapter().getView(1, null, list);
        assertEquals(List.of("VETV SD", "VETV backup"), sourceNames(second));
        // The second channel has no live show, so its show title view is gone rather than empty.
        assertEquals(View.GONE, second.findViewById(R.id.tv_group_name).getVisibility());
    }

    @Test
    public void aSourceTapSavesItsUrlAndKeyAndOpensItsPlayer() {
        openLiveStream().onRefresh();
        ListView list = mHome.findViewById(R.id.lv_channel);
        waitForAnswers();
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);

        // A YouTube source opens YoutubeStreamPlayerActivity and a VETV source opens
        // DefaultPlayerActivity. Each tap overwrites both saved preferences with that source's url
        // and key.
        source(row, "YouTube").performClick();
        assertEquals(YoutubeStreamPlayerActivity.class.getName(),
                shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
        assertEquals("https://www.youtube.com/embed/live_stream?channel=UCvetvexample",
                SharedPreferencesUtil.loadString(mApp, "PrefStreamingUrl", ""));
        assertEquals("vetv1-yt", SharedPreferencesUtil.loadString(mApp, "PrefStreamingKey", ""));

        source(row, "VETV HD").performClick();
        assertEquals(DefaultPlayerActivity.class.getName(),
                shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
        assertEquals("http://app-01.streamhost.example/live/vetv1.m3u8",
                SharedPreferencesUtil.loadString(mApp, "PrefStreamingUrl", ""));
        assertEquals("vetv1", SharedPreferencesUtil.loadString(mApp, "PrefStreamingKey", ""));
    }

    private LiveStreamFragment openLiveStream() {
        // countRequests runs before Home is built, so it comes ahead of any request the screen
        // makes on creation.
        countRequests();
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        mHome.findViewById(R.id.btn_liveStream).performClick();
        waitUntil(() -> mHome.getCurrentFragment() instanceof LiveStreamFragment);
        return (LiveStreamFragment) mHome.getCurrentFragment();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> sourceNames(View row) {
        List<String> names = new ArrayList<>();
        ViewGroup sources = row.findViewById(R.id.ll_container);
        // Sources sit at the even children of ll_container, so names are read from children 0, 2,
        // 4 and so on.
        for (int i = 0; i < sources.getChildCount(); i += 2) {
            names.add(text(sources.getChildAt(i), R.id.tv_detail_channel_name));
        }
        return names;
    }

    private static View source(View row, String name) {
        ViewGroup sources = row.findViewById(R.id.ll_container);
        // The source's position in the name list is doubled to reach its child. For example,
        // YouTube is the third name (index 2), so it is child 4. An unknown name gives index -1
        // and child -2, for which getChildAt returns null.
        return sources.getChildAt(2 * sourceNames(row).indexOf(name));
    }
}
