/*
 * Drives the game screens end to end under Robolectric. Each test opens HomeActivity, taps a
 * drawer entry and waits for the shared waiting dialog to close before reading the pager's two
 * lists through TabAdapter's fields. Rows are rendered straight from the list adapters and
 * flattened to title|count|description|thumbnail strings for comparison. GameMediaStub.sFail is
 * static, so it is switched back after each test.
 */
package com.ixtefen.vetvchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtefen.vetvchannel.activities.HomeActivity;
import com.ixtefen.vetvchannel.activities.PlaylistActivity;
import com.ixtefen.vetvchannel.activities.VideoActivity;
import com.ixtefen.vetvchannel.adapters.TabAdapter;
import com.ixtefen.vetvchannel.fragments.FifaFragment;
import com.ixtefen.vetvchannel.stubs.GameMediaStub;
import com.ixtefen.vetvchannel.utils.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class GameVideosTest extends AppTestCase {
    private HomeActivity mHome;

    @Before
    public void startHome() {
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void serveAgain() {
        // The flag is static and outlives the test, so it is set back whatever the test did.
        GameMediaStub.sFail = false;
    }

    /**
     * Opens a game from the drawer and waits until its loading has stopped.
     */
    private TabAdapter open(int menuItem) {
        mHome.findViewById(menuItem).performClick();
        // The pager existing shows that the game's screen is attached, and the dialog being gone
        // shows that its first loading ended, by success or failure.
        waitUntil(() -> mHome.findViewById(R.id.viewpager) != null
                && !UiUtil.isWaitingDialogDisplayed());
        return (TabAdapter) ((ViewPager) mHome.findViewById(R.id.viewpager)).getAdapter();
    }

    private View tab(int position) {
        // SlidingTabLayout's only child is its strip, whose children are the tabs in page order;
        // each tab here is a TextView itself.
        ViewGroup strip = (ViewGroup) ((ViewGroup) mHome.findViewById(R.id.sliding_tabs)).getChildAt(0);
        return strip.getChildAt(position);
    }

    /**
     * Title, count, description and thumbnail address of a row.
     */
    private static String row(ListView list, int position, int countId) {
        View row = list.getAdapter().getView(position, null, list);
        // The image loader keys what it loads for a view as <uri>_<width>x<height>.
        String thumbnail = ImageLoader.getInstance()
                .getLoadingUriForView((ImageView) row.findViewById(R.id.img_thumbnail));
        // For a loading key ending in mqdefault.jpg_120x90, the regex strips the size and leaves
        // mqdefault.jpg, so the result does not depend on the row's measured size.
        return text(row, R.id.tv_name) + "|" + text(row, countId) + "|" + text(row, R.id.tv_description)
                + "|" + thumbnail.replaceFirst("_\\d+x\\d+$", "");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void lolAndFifaShowVideosAndPlaylistsInTwoTabs() {
        // Each entry holds the drawer item, the expected title, and the first rows of the Videos
        // and Playlists tabs; FIFA's empty description shows as two bars side by side.
        Object[][] games = {
                {R.id.ll_menu_item_lol, R.string.left_menu_lol,
                        "LoL highlight 1|1100 views|Best plays of week 1|https://i.ytimg.com/vi/lolVideo1/mqdefault.jpg",
                        "LCK season 1|11|Every match of season 1|https://i.ytimg.com/vi/lolVideo1/mqdefault.jpg"},
                {R.id.ll_menu_item_fifa, R.string.left_menu_fifa,
                        "FIFA goals 1|150 views|Goals of round 1|https://i.ytimg.com/vi/fifaVideo1/mqdefault.jpg",
                        "FIFA Online 3 league 1|12||https://i.ytimg.com/vi/fifaVideo1/mqdefault.jpg"},
        };
        for (Object[] game : games) {
            TabAdapter tabs = open((Integer) game[0]);
            assertEquals(mHome.getString((Integer) game[1]), mHome.getTitle());
            assertEquals("Videos", ((TextView) tab(0)).getText().toString());
            assertEquals("Playlists", ((TextView) tab(1)).getText().toString());
            assertTrue(tab(0).isSelected());
            assertFalse(tab(1).isSelected());
            assertEquals(game[2], row(tabs.mLvVideo, 0, R.id.tv_view_count));

            // The click goes through setCurrentItem and the page listener, so the selection is
            // awaited rather than read at once.
            tab(1).performClick();
            waitUntil(() -> tab(1).isSelected());
            assertFalse(tab(0).isSelected());
            assertEquals(1, ((ViewPager) mHome.findViewById(R.id.viewpager)).getCurrentItem());
            assertEquals(game[3], row(tabs.mLvPlaylist, 0, R.id.tv_video_count));
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilThereIsNone() {
        TabAdapter tabs = open(R.id.ll_menu_item_lol);
        ListView videos = tabs.mLvVideo;
        assertEquals(30, videos.getAdapter().getCount());
        assertEquals(30, tabs.mLvPlaylist.getAdapter().getCount());

        // Showing the last row of page one asks for page two. The videos grow from 30 to 35, and
        // the playlists grow from 30 to 32 with them.
        videos.setSelection(29);
        waitUntil(() -> videos.getAdapter().getCount() == 35 && !UiUtil.isWaitingDialogDisplayed());
        assertEquals(32, tabs.mLvPlaylist.getAdapter().getCount());
        // Rows 29 and 30 sit on the seam between page one and page two.
        assertTrue(row(videos, 29, R.id.tv_view_count).startsWith("LoL highlight 30|"));
        assertTrue(row(videos, 30, R.id.tv_view_count).startsWith("LoL highlight 31|"));

        // Page 3 lies past the end: its answer stops the loading, so the end of the list asks no more.
        long asked = videoCalls();
        videos.setSelection(34);
        waitUntil(() -> !UiUtil.isWaitingDialogDisplayed());
        // Exactly one more videos call went out, for page 3.
        assertEquals(asked + 1, videoCalls());
        videos.setSelection(0);
        waitUntil(() -> videos.getLastVisiblePosition() < 34);
        // Scrolling away and back to the end again must send nothing and leave the count at 35.
        videos.setSelection(34);
        waitUntil(() -> videos.getLastVisiblePosition() == 34);
        assertEquals(asked + 1, videoCalls());
        assertEquals(35, videos.getAdapter().getCount());
    }

    private static long videoCalls() {
        // Each videos call is logged under the devlog tag as callGetVideos, and ShadowLog keeps
        // those lines.
        return ShadowLog.getLogsForTag("devlog").stream().filter(log -> log.msg.equals("callGetVideos")).count();
    }

    @Test
    public void tapsOpenTheVideoAndThePlaylist() {
        TabAdapter tabs = open(R.id.ll_menu_item_lol);
        // Position 2 is the third row, so the video id is lolVideo3.
        tabs.mLvVideo.performItemClick(null, 2, tabs.mLvVideo.getItemIdAtPosition(2));
        Intent video = shadowOf(mHome).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("lolVideo3", video.getStringExtra("videoId"));

        // Position 1 is the second playlist; its id, title and description go along as extras.
        tabs.mLvPlaylist.performItemClick(null, 1, tabs.mLvPlaylist.getItemIdAtPosition(1));
        Intent playlist = shadowOf(mHome).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), playlist.getComponent().getClassName());
        assertEquals("PLlol2", playlist.getStringExtra("playlistId"));
        assertEquals("LCK season 2", playlist.getStringExtra("playlistTitle"));
        assertEquals("Every match of season 2", playlist.getStringExtra("playlistDescription"));
    }

    @Test
    public void afterAFailureATapOnTheMessageLoadsAgainFromPageOne() {
        GameMediaStub.sFail = true;
        TabAdapter tabs = open(R.id.ll_menu_item_fifa);
        ViewGroup pager = (ViewGroup) mHome.findViewById(R.id.viewpager);
        TextView[] messages = new TextView[2];
        for (int i = 0; i < 2; i++) {
            messages[i] = (TextView) pager.getChildAt(i).findViewById(R.id.tv_message);
            assertEquals(View.VISIBLE, messages[i].getVisibility());
            assertEquals(mHome.getString(R.string.msg_error), messages[i].getText().toString());
        }
        // The list is made invisible, not gone, behind the message.
        assertEquals(View.INVISIBLE, tabs.mLvVideo.getVisibility());

        GameMediaStub.sFail = false;
        // A tap on the Playlists page's message reloads both lists, as the Videos page's list and
        // message show below.
        messages[1].performClick();
        waitUntil(() -> !UiUtil.isWaitingDialogDisplayed());
        assertEquals(View.VISIBLE, tabs.mLvVideo.getVisibility());
        assertEquals(View.INVISIBLE, messages[0].getVisibility());
        assertEquals(3, tabs.mLvVideo.getAdapter().getCount());
        assertTrue(row(tabs.mLvVideo, 0, R.id.tv_view_count).startsWith("FIFA goals 1|"));
        assertEquals(1, tabs.mLvPlaylist.getAdapter().getCount());

        // Loading page one again shows each item once.
        ((FifaFragment) mHome.getCurrentFragment()).refresh();
        waitUntil(() -> !UiUtil.isWaitingDialogDisplayed());
        // The counts stay at 3 and 1, so a reload from page one replaces the rows instead of
        // appending to them.
        assertEquals(3, tabs.mLvVideo.getAdapter().getCount());
        assertEquals(1, tabs.mLvPlaylist.getAdapter().getCount());
    }
}
