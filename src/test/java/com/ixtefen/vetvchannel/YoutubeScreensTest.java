/*
 * Checks the screens fed by YoutubeApiStub: Home's recent videos, search tabs with paging, the
 * video screen's comment threads and the playlist screen. Rows are compared as text: rows asks the
 * adapter for each item's view and texts walks it depth first, keeping the non-empty text of
 * visible TextViews, so a row reads like title, channel, views. assertRows waits until the rows
 * match and then asserts once more, so a timeout still reports the real rows.
 * YoutubeApiStub.REQUESTS is read as the list of request URLs sent, to prove a blank query sends
 * nothing and to check a paging request's page token.
 */
package com.ixtefen.vetvchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtefen.vetvchannel.activities.HomeActivity;
import com.ixtefen.vetvchannel.activities.PlaylistActivity;
import com.ixtefen.vetvchannel.activities.SearchActivity;
import com.ixtefen.vetvchannel.activities.VideoActivity;
import com.ixtefen.vetvchannel.adapters.SearchTabAdapter;
import com.ixtefen.vetvchannel.stubs.YoutubeApiStub;
import com.ixtefen.vetvchannel.utils.UiUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YoutubeScreensTest extends AppTestCase {
    /**
     * Titles reused across expectations; Home and the playlist show the channel after the title,
     * search rows do not.
     */
    private static final String FINAL = "Worlds 2015 final: SKT vs KOO Tigers";
    private static final String SEMI = "Worlds 2015 semifinal: KOO Tigers vs Fnatic";
    private static final String QUARTER = "Worlds 2015 quarterfinal: SKT vs ahq";
    /**
     * Holds its view count already, since it appears only in search rows, where no channel follows
     * the title.
     */
    private static final String GROUPS = "Worlds 2015 group stage day 1, 310000 views";
    private static final String FAKER = "Faker's best plays of the season";

    @Test
    public void homeOpensOnTheChannelsRecentVideosNewestFirstAndATapOpensTheVideo() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home opens on the what-to-view section, so its title is shown and both its tab and menu
        // item are selected.
        assertEquals(home.getString(R.string.left_menu_what_to_view), home.getTitle());
        assertTrue(home.findViewById(R.id.btn_home).isSelected());
        assertTrue(home.findViewById(R.id.ll_menu_item_what_to_view).isSelected());
        ListView list = home.findViewById(R.id.lv_video);
        // The expected order is the newest-first order, which the list must show without any tap.
        assertRows(list, "FIFA Online 3 Champions Cup final, VETV, 20450 views", FINAL + ", VETV, 152300 views",
                SEMI + ", VETV, 98100 views", QUARTER + ", VETV, 45000 views", FAKER + ", VETV, 64000 views",
                "LCK Summer 2015 final recap, VETV, 8420 views");
        // Row 1 is the final, so the tap must open that video's id.
        list.performItemClick(null, 1, 1);
        assertOpensVideo(shadowOf(home).getNextStartedActivity(), "wf15final01");
    }

    @Test
    public void withoutRecentVideosWhatToViewShowsTheMessage() throws Exception {
        // Points the stubs at a temporary directory whose youtube.json has only empty lists; the
        // property is cleared in finally so later tests read the normal data.
        Path data = Files.createTempDirectory("youtube");
        Files.writeString(data.resolve("youtube.json"), "{\"videos\": [], \"playlists\": [], \"comments\": []}");
        System.setProperty("stubs.data", data.toString());
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            View message = home.findViewById(R.id.tv_message);
            waitUntil(() -> message.getVisibility() == View.VISIBLE);
            // The empty list is made invisible, not gone, while the message shows.
            assertEquals(View.INVISIBLE, home.findViewById(R.id.lv_video).getVisibility());
        } finally {
            System.clearProperty("stubs.data");
        }
    }

    @Test
    public void searchFillsEachTabPagesToTheEndAndANewQueryReplacesTheResults() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> ((ListView) home.findViewById(R.id.lv_video)).getCount() > 0);
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_search));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pager = search.findViewById(R.id.viewpager);
        // A query of only spaces must send nothing, checked by the stub's request count staying
        // the same.
        int sent = YoutubeApiStub.REQUESTS.size();
        query(search, "  ");
        assertEquals(sent, YoutubeApiStub.REQUESTS.size());

        query(search, "worlds");
        // Page 0 mixes videos and playlists, page 1 holds only videos and page 2 only playlists.
        ListView all = page(pager, 0);
        String[] firstPage = {FINAL + ", 152300 views", SEMI + ", 98100 views", QUARTER + ", 45000 views", GROUPS,
                "Worlds 2015 highlights, 3, videos"};
        assertRows(all, firstPage);
        assertRows(page(pager, 1), FINAL + ", 152300 views", SEMI + ", 98100 views", QUARTER + ", 45000 views",
                GROUPS, FAKER + ", 64000 views");
        // The sliding tab layout's first child holds the tab views, one per page.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) search.findViewById(R.id.sliding_tabs)).getChildAt(0);
        // The third tab is tapped and the main looper idled so its page exists and has loaded
        // before it is looked up.
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertRows(page(pager, 2), "Worlds 2015 highlights, 3, videos", "Worlds 2015 full matches, 2, videos");

        // The All tab's end asks for its second and last page; after that the end asks nothing.
        tabs.getChildAt(0).performClick();
        SearchTabAdapter adapter = (SearchTabAdapter) pager.getAdapter();
        // The rows are laid out before the idle scroll state is reported, so the listener can see
        // that the end is reached.
        shadowOf(all).populateItems();
        adapter.onScrollStateChanged(all, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        List<String> rows = new ArrayList<>(Arrays.asList(firstPage));
        rows.addAll(Arrays.asList("Worlds 2015 full matches, 2, videos", FAKER + ", 64000 views"));
        assertRows(all, rows.toArray(new String[0]));
        // Checks that the paging request, third from the newest sent, carried the next page token.
        assertTrue(YoutubeApiStub.REQUESTS.get(YoutubeApiStub.REQUESTS.size() - 3).endsWith("&pageToken=CA5"));
        shadowOf(all).populateItems();
        adapter.onScrollStateChanged(all, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // With no page left, reaching the end again must not show the waiting dialog.
        assertFalse(UiUtil.isWaitingDialogDisplayed());

        // A new query replaces the results instead of adding to them, so the All list holds only
        // the two new rows.
        query(search, "faker");
        assertRows(all, FAKER + ", 64000 views", "Interview with Faker, 52000 views");
        query(search, "dota");
        // The message sits in the list's parent, so it is looked up from there.
        View message = ((View) all.getParent()).findViewById(R.id.tv_message);
        waitUntil(() -> message.getVisibility() == View.VISIBLE);
        // With no results the message shows and the old rows are gone.
        assertEquals(0, all.getCount());
    }

    @Test
    public void videoScreenPlaysTheEmbedAndListsTheThreadsWithTheirReplies() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("videoId", "wf15final01");
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // The player loads the embed address built from the id given in the extra.
        assertEquals("https://www.youtube.com/embed/wf15final01",
                shadowOf((WebView) video.findViewById(R.id.wv_video)).getLastLoadedUrl());
        LinearLayout threads = video.findViewById(R.id.ll_comments);
        // Two top-level threads; each reads as its author and text followed by those of its
        // replies.
        waitUntil(() -> threads.getChildCount() == 2);
        assertEquals(Arrays.asList("Minh Tran", "What a series! SKT are champions again.", "Tigers Fan",
                "KOO Tigers played so well though.", "Lan Pham", "The crowd in Berlin was amazing."), texts(threads.getChildAt(0)));
        assertEquals(Arrays.asList("Caster Joe", "Faker's Ryze was unreal."), texts(threads.getChildAt(1)));
    }

    @Test
    public void playlistScreenShowsItsTitleDescriptionAndVideosInOrder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaylistActivity.class)
                .putExtra("playlistId", "PLworlds2015").putExtra("playlistTitle", "Worlds 2015 highlights")
                .putExtra("playlistDescription", "The knockout stage, game by game.");
        PlaylistActivity playlist = Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
        // Title and description come from the extras, while the videos come from the stub in
        // playlist order, the quarterfinal first.
        assertEquals("Worlds 2015 highlights", ((TextView) playlist.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("The knockout stage, game by game.",
                ((TextView) playlist.findViewById(R.id.tv_description)).getText().toString());
        ListView list = playlist.findViewById(R.id.lv_video);
        assertRows(list, QUARTER + ", VETV, 45000 views", SEMI + ", VETV, 98100 views", FINAL + ", VETV, 152300 views");
        // Position 2 is the final, the last video of the playlist.
        list.performItemClick(null, 2, 2);
        assertOpensVideo(shadowOf(playlist).getNextStartedActivity(), "wf15final01");
    }

    private static void assertOpensVideo(Intent intent, String videoId) {
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(videoId, intent.getStringExtra("videoId"));
    }

    private static void query(SearchActivity search, String text) {
        EditText field = search.findViewById(R.id.edt_search);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Idling the main looper runs any queued work from the search before the caller checks the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The list of the pager's page at this position, found by where the page is laid out.
     */
    private static ListView page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager lays pages side by side, each at its position times the pager width, so
            // page 2 of a 1080-wide pager sits at left 2160; this finds a page whatever order the
            // children are in.
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return pager.getChildAt(i).findViewById(R.id.lv_content);
            }
        }
        // Only pages the pager has created are children, so a page not yet made fails here.
        throw new AssertionError("no page " + position);
    }

    /**
     * Waits for the list's rows to read as expected, each row its visible texts.
     */
    private static void assertRows(ListView list, String... expected) {
        try {
            waitUntil(() -> rows(list).equals(Arrays.asList(expected)));
        } finally {
            // Runs even when the wait fails, so a timeout reports expected and actual rows, not
            // only the wait's error.
            assertEquals(Arrays.asList(expected), rows(list));
        }
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The adapter check lets a list with no adapter yet read as no rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(", ", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view is dropped with all its children, so hidden texts never join a
        // row.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty TextViews are skipped, so a blank field adds no empty part between commas.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
