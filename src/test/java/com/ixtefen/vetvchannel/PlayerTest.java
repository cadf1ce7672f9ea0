/*
 * Checks the three stream players, each started after a stream url and key are saved under
 * PrefStreamingUrl and PrefStreamingKey. DefaultPlayerActivity plays an HLS url directly and turns
 * a Twitch channel page into a tokenised HLS url. IjkPlayerActivity is in a LiveStub stats room
 * only while shown. YoutubeStreamPlayerActivity loads the url in a WebView. A stream error or an
 * empty url makes a player finish with the msg_error_play_streaming toast, as
 * assertReturnedWithError checks. The UiUtil waiting dialog stays up while a stream or token is
 * awaited, and one test keeps the request queue stopped to see which player owns that dialog.
 */
package com.ixtefen.vetvchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.VideoView;

import com.android.volley.RequestQueue;
import com.ixtefen.vetvchannel.activities.DefaultPlayerActivity;
import com.ixtefen.vetvchannel.activities.IjkPlayerActivity;
import com.ixtefen.vetvchannel.applications.VetvApplication;
import com.ixtefen.vetvchannel.stubs.LiveStub;
import com.ixtefen.vetvchannel.utils.SharedPreferencesUtil;
import com.ixtefen.vetvchannel.utils.UiUtil;
import com.ixtefen.vetvchannel.webservices.WebServicesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class PlayerTest extends AppTestCase {
    /**
     * A Twitch channel page; the default player must resolve it to a usher.justin.tv HLS url
     * carrying a token.
     */
    private static final String TWITCH = "http://www.twitch.tv/examplechannel";
    /**
     * Saved with key vetv1, this stream's player must join the stats room mobile.vetv1.
     */
    private static final String STATS_HOST_STREAM = "http://app-01.streamhost.example/live/vetv1.m3u8";
    /**
     * A stream whose playback the tests expect to fail, making the player return with the error
     * toast.
     */
    private static final String OFF_AIR_STREAM = "http://app-01.streamhost.example/live/vetv2b.m3u8";
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The latest DefaultPlayerActivity built by startDefaultPlayer; each call replaces it.
     */
    private DefaultPlayerActivity mPlayer;

    @Test
    public void defaultPlayerPlaysHlsAndTwitchAndReturnsWhenAStreamFails() {
        VideoView hls = startDefaultPlayer("http://api.example/restful/channel/hls/vetv2.m3u8");
        assertEquals("http://api.example/restful/channel/hls/vetv2.m3u8", shadowOf(hls).getVideoURIString());
        assertTrue(UiUtil.isWaitingDialogDisplayed());
        // The prepared callback is fired by hand through the shadow, and the waiting dialog must
        // close on it.
        shadowOf(hls).getOnPreparedListener().onPrepared(null);
        assertFalse(UiUtil.isWaitingDialogDisplayed());
        // A tap toggles pause and play
        assertTrue(hls.isPlaying());
        hls.performClick();
        assertFalse(hls.isPlaying());
        hls.performClick();
        assertTrue(hls.isPlaying());

        ShadowVideoView twitch = shadowOf(startDefaultPlayer(TWITCH));
        // The Twitch stream url is only set after an answer arrives, so the video uri stays null
        // until then.
        waitUntil(() -> twitch.getVideoURIString() != null);
        assertTrue(twitch.getVideoURIString().startsWith("https://usher.justin.tv/api/channel/hls/examplechannel.m3u8?token="));
        twitch.getOnPreparedListener().onPrepared(null);
        assertFalse(UiUtil.isWaitingDialogDisplayed());
        assertFalse(mPlayer.isFinishing());

        // Firing the error listener of the off-air stream's player must make it finish with the
        // error toast.
        shadowOf(startDefaultPlayer(OFF_AIR_STREAM)).getOnErrorListener().onError(null, 1, 0);
        assertReturnedWithError(mPlayer);
    }

    @Test
    public void theTokenDialogIsThePlayersOwnAndClosesWithAnyLaterRequest() {
        // The queue holds the requests until started, so the answers come after every step below.
        countRequests();
        RequestQueue queue = VetvApplication.getInstance().getRequestQueue();
        queue.stop();
        save(TWITCH, "examplechannel");
        // The first player is left while its token is asked for.
        Robolectric.buildActivity(DefaultPlayerActivity.class).setup().pause().stop().destroy();
        // This dialog stays the latest one until the second player shows its own.
        Dialog left = ShadowDialog.getLatestDialog();
        startDefaultPlayer(TWITCH);
        Dialog asking = ShadowDialog.getLatestDialog();
        // A different dialog shows that the second player does not reuse the destroyed player's
        // one.
        assertNotSame(left, asking);
        assertTrue(asking.isShowing());
        queue.start();
        waitForAnswers();
        assertFalse(asking.isShowing());

        // A request that shows no dialog, made while the token is asked for, closes it too.
        queue.stop();
        startDefaultPlayer(TWITCH);
        Dialog second = ShadowDialog.getLatestDialog();
        WebServicesManager.getInstance().makeGetRequest(mPlayer, "http://api.example/restful/channel/default/detail",
                WebServicesManager.RESPONSE_JSON, 702, null, false, null);
        queue.start();
        waitForAnswers();
        assertFalse(second.isShowing());
    }

    @Test
    public void defaultPlayerReturnsAtOnceWithoutAUrl() {
        startDefaultPlayer("");
        assertReturnedWithError(mPlayer);
    }

    @Test
    public void ijkPlayerPlaysJoinsTheStatsRoomWhileShownAndReturnsWhenAStreamFails() {
        save(STATS_HOST_STREAM, "vetv1");
        // setup takes the activity to resumed, and in that state it must be in the stats room.
        ActivityController<IjkPlayerActivity> stats = Robolectric.buildActivity(IjkPlayerActivity.class).setup();
        waitUntil(() -> !UiUtil.isWaitingDialogDisplayed() && joined("mobile.vetv1"));
        assertFalse(stats.get().isFinishing());
        // Pausing must take it out of the room, and resuming must join it again.
        stats.pause();
        waitUntil(() -> !joined("mobile.vetv1"));
        stats.resume();
        waitUntil(() -> !UiUtil.isWaitingDialogDisplayed() && joined("mobile.vetv1"));
        stats.pause().stop().destroy();

        save(TWITCH, "examplechannel");
        IjkPlayerActivity twitch = Robolectric.buildActivity(IjkPlayerActivity.class).setup().get();
        waitUntil(() -> !UiUtil.isWaitingDialogDisplayed());
        assertFalse(twitch.isFinishing());

        save(OFF_AIR_STREAM, "vetv2b");
        ActivityController<IjkPlayerActivity> failing = Robolectric.buildActivity(IjkPlayerActivity.class).setup();
        // The failure comes in asynchronously, so the test waits for finishing instead of
        // asserting at once.
        waitUntil(() -> failing.get().isFinishing());
        assertReturnedWithError(failing.get());
        failing.pause().stop().destroy();
    }

    @Test
    public void youtubeStreamPlayerLoadsTheSavedUrl() {
        String url = "https://www.youtube.com/embed/live_stream?channel=UCvetvexample";
        save(url, "vetv1-yt");
        WebView web = Robolectric.buildActivity(YoutubeStreamPlayerActivity.class).setup().get()
                .findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    private void save(String url, String key) {
        SharedPreferencesUtil.saveString(mApp, "PrefStreamingUrl", url);
        SharedPreferencesUtil.saveString(mApp, "PrefStreamingKey", key);
    }

    private VideoView startDefaultPlayer(String url) {
        // The key is saved empty for each url passed to the default player.
        save(url, "");
        mPlayer = Robolectric.buildActivity(DefaultPlayerActivity.class).setup().get();
        return mPlayer.findViewById(R.id.video_player);
    }

    private static boolean joined(String room) {
        // True when any of the room collections in LiveStub's stats map holds this room name.
        return LiveStub.statsRooms().values().stream().anyMatch(rooms -> rooms.contains(room));
    }

    private void assertReturnedWithError(Activity player) {
        assertTrue(player.isFinishing());
        assertEquals(mApp.getString(R.string.msg_error_play_streaming), ShadowToast.getTextOfLatestToast());
    }
}
