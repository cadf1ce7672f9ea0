/*
 * Runs a YouTube search in three tabs at once and pages each tab on its own. search() clears all
 * lists and tokens and sends one search per tab, with request codes 811 to 813 matching tab
 * positions 0 to 2 and the TYPES entries. handleSearch appends each answer to its tab's list,
 * stores the tab's nextPageToken, and sends two follow-up calls: 814 for the view counts of the
 * page's videos and 815 for the item counts of its playlists. handleCounts writes those counts
 * into matching items in all three lists and redraws. getMorePage repeats the visible tab's search
 * with its stored token.
 */
package com.ixtefen.vetvchannel.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.adapters.SearchTabAdapter;
import com.ixtefen.vetvchannel.utils.Constants;
import com.ixtefen.vetvchannel.utils.UiUtil;
import com.ixtefen.vetvchannel.views.SlidingTabLayout;
import com.ixtefen.vetvchannel.webservices.WebServicesManager;
import com.ixtefen.vetvchannel.webservices.interfaces.IWsResponseListener;
import com.ixtefen.vetvchannel.webservices.models.YoutubeSearchWsModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * YouTube search in three tabs, All, Video and Playlist. Each tab has its own search and its own
 * pages; the counts of each page come from the videos and playlists calls.
 */
public class SearchActivity extends BaseActivity implements IWsResponseListener,
        TextView.OnEditorActionListener {
    /**
     * The search type of each tab, by tab position.
     */
    private static final String[] TYPES = {"video,playlist", "video", "playlist"};

    private EditText mEdtSearch;
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private SearchTabAdapter mAdapter;

    /**
     * The last submitted query; getMorePage reuses it, so later pages match the first page even if
     * the text field has changed since.
     */
    private String mQuery;
    /**
     * The nextPageToken of each tab, by tab position; null once the last page is loaded.
     */
    private String[] mNextPageTokens = new String[TYPES.length];
    /**
     * One list per tab, handed to SearchTabAdapter.setData; a list only grows until the next
     * search clears it.
     */
    private ArrayList<YoutubeSearchWsModel> mAlls;
    private ArrayList<YoutubeSearchWsModel> mVideos;
    private ArrayList<YoutubeSearchWsModel> mPlaylists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setTitle(R.string.action_search);

        mAlls = new ArrayList<YoutubeSearchWsModel>();
        mVideos = new ArrayList<YoutubeSearchWsModel>();
        mPlaylists = new ArrayList<YoutubeSearchWsModel>();

        mEdtSearch = (EditText) findViewById(R.id.edt_search);
        mEdtSearch.setOnEditorActionListener(this);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mAdapter = new SearchTabAdapter(this, this);
        mViewPager.setAdapter(mAdapter);

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.view_tab_strip, R.id.tv_tab_title);
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.red);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.light_gray);
            }
        });
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebServicesManager.getInstance().registerWSResponseListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebServicesManager.getInstance().unregisterWSResponseListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action submits; any other editor action returns false and is
        // left to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search(mEdtSearch.getText().toString().trim());
            return true;
        }
        return false;
    }

    /**
     * Clears the old results and searches the first page of each tab; an empty query sends
     * nothing.
     */
    private void search(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        UiUtil.hideKeyboard(this, mEdtSearch);
        mQuery = query;
        // Empties mAlls, mVideos and mPlaylists too, as the adapter holds the same lists once it
        // has shown them.
        mAdapter.clearData();
        // Resets every token to null, which also turns off load-more on each tab until that tab's
        // first page answers.
        for (int tab = 0; tab < TYPES.length; tab++) {
            setLoadMore(tab, null);
        }
        // One dialog covers all three first-page requests; the first of them to answer or fail
        // dismisses it.
        UiUtil.showWaitingDialog(this, R.string.msg_get_data, false);
        for (int tab = 0; tab < TYPES.length; tab++) {
            callSearch(tab, null);
        }
    }

    /**
     * Called by SearchTabAdapter at the end of a tab's list: loads the shown tab's next page.
     */
    public void getMorePage() {
        // The pager position is the tab index, the same value that indexes TYPES and offsets the
        // request code.
        int tab = mViewPager.getCurrentItem();
        // A null token means the tab is on its last page or has not loaded its first, so nothing
        // is sent and no dialog appears.
        if (mNextPageTokens[tab] != null) {
            UiUtil.showWaitingDialog(this, R.string.msg_get_data, false);
            callSearch(tab, mNextPageTokens[tab]);
        }
    }

    private void callSearch(int tab, String pageToken) {
        // Each page holds five results. The query is URL-encoded, so for example "tom & jerry" on
        // the Video tab becomes q=tom%20%26%20jerry&type=video and the ampersand stays inside the
        // q parameter.
        String url = String.format("%ssearch?part=snippet&q=%s&type=%s&maxResults=5&key=%s",
                Constants.YOUTUBE_API_URL, Uri.encode(mQuery), TYPES[tab], Constants.YOUTUBE_API_KEY);
        // Without a token the API returns the first page; with one, it returns the page after the
        // one that gave that token.
        if (pageToken != null) {
            url += "&pageToken=" + Uri.encode(pageToken);
        }
        // 811, 812, 813: search for the All, Video and Playlist tabs
        WebServicesManager.getInstance().makeGetRequest(this, url, WebServicesManager.RESPONSE_JSON, 811 + tab, null, false, null);
    }

    /**
     * Reads the counts of a page's ids: the videos' view counts (814) or the playlists' item
     * counts (815).
     */
    private void callGetCounts(String resource, String part, ArrayList<String> ids, int requestCode) {
        // A page with no videos, or no playlists, sends no counts call for that kind; for example,
        // a Playlist-tab page sends only 815.
        if (ids.isEmpty()) {
            return;
        }
        // The page's ids are joined by commas into one request, so there are at most five per call
        // here.
        String url = String.format("%s%s?part=%s&id=%s&key=%s", Constants.YOUTUBE_API_URL,
                resource, part, TextUtils.join(",", ids), Constants.YOUTUBE_API_KEY);
        WebServicesManager.getInstance().makeGetRequest(this, url, WebServicesManager.RESPONSE_JSON, requestCode, null, false, null);
    }

    /**
     * Keeps the tab's next page token and lets its list ask for more while one remains.
     */
    private void setLoadMore(int tab, String nextPageToken) {
        // The token is stored before the adapter flag changes, so getMorePage and the list's
        // load-more agree.
        mNextPageTokens[tab] = nextPageToken;
        boolean enable = nextPageToken != null;
        switch (tab) {
            // Maps the tab to the adapter's own load-more flag; a position outside the three
            // constants only stores the token.
            case SearchTabAdapter.POSITION_ALL:
                if (enable) mAdapter.enableLoadMoreAll(); else mAdapter.disableLoadMoreAll();
                break;
            case SearchTabAdapter.POSITION_VIDEO:
                if (enable) mAdapter.enableLoadMoreVideo(); else mAdapter.disableLoadMoreVideo();
                break;
            case SearchTabAdapter.POSITION_PLAYLIST:
                if (enable) mAdapter.enableLoadMorePlaylist(); else mAdapter.disableLoadMorePlaylist();
                break;
        }
    }

    @Override
    public void onSuccessResponse(JSONObject response, int requestCode) {
        try {
            switch (requestCode) {
                case 811:
                case 812:
                case 813:
                    // The offset from 811 recovers the tab; for example, 812 gives 1, the Video
                    // tab.
                    handleSearch(response, requestCode - 811);
                    break;
                case 814:
                case 815:
                    // 814 carries view counts and 815 item counts; the boolean picks which field
                    // handleCounts reads and sets.
                    handleCounts(response, requestCode == 814);
                    break;
            }
        } catch (JSONException e) {
            // A malformed answer is only logged; everything after the failing item, including
            // setLoadMore and the counts calls, is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Appends the page to its tab's list, then asks for the counts of its videos and playlists.
     */
    private void handleSearch(JSONObject response, int tab) throws JSONException {
        UiUtil.dismissWaitingDialog();
        // Chooses the list by tab; any position other than All or Video falls to the playlists
        // list.
        ArrayList<YoutubeSearchWsModel> list = tab == SearchTabAdapter.POSITION_ALL ? mAlls
                : tab == SearchTabAdapter.POSITION_VIDEO ? mVideos : mPlaylists;
        ArrayList<String> videoIds = new ArrayList<String>();
        ArrayList<String> playlistIds = new ArrayList<String>();
        JSONArray items = response.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            YoutubeSearchWsModel model = new YoutubeSearchWsModel(items.getJSONObject(i));
            list.add(model);
            // Anything whose kind is not KIND_VIDEO is counted as a playlist, which matches TYPES
            // asking only for videos and playlists.
            if (YoutubeSearchWsModel.KIND_VIDEO.equals(model.getKind())) {
                videoIds.add(model.getId());
            } else {
                playlistIds.add(model.getId());
            }
        }
        // optString with a null fallback gives null on the last page, which turns off that tab's
        // load-more.
        setLoadMore(tab, response.optString("nextPageToken", null));
        mAdapter.setData(mVideos, mPlaylists, mAlls, tab);
        // The counts requests show no waiting dialog; their answers come later and fill in rows
        // that are already drawn.
        callGetCounts("videos", "statistics", videoIds, 814);
        callGetCounts("playlists", "contentDetails", playlistIds, 815);
    }

    /**
     * Sets the counts on every listed item with an answered id, in all three tabs.
     */
    private void handleCounts(JSONObject response, boolean isVideo) throws JSONException {
        JSONArray items = response.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String id = item.getString("id");
            String count = isVideo ? item.getJSONObject("statistics").getString("viewCount")
                    : item.getJSONObject("contentDetails").getString("itemCount");
            // The same video can sit in the All list and the Video list at once, so each answer is
            // written to every list; two copies of one id both get the count.
            for (ArrayList<YoutubeSearchWsModel> list : Arrays.asList(mAlls, mVideos, mPlaylists)) {
                for (YoutubeSearchWsModel model : list) {
                    if (id.equals(model.getId())) {
                        if (isVideo) model.setViewCount(count); else model.setItemCount(count);
                    }
                }
            }
        }
        // Redraws with the visible tab, since a counts answer can belong to any tab.
        mAdapter.setData(mVideos, mPlaylists, mAlls, mViewPager.getCurrentItem());
    }

    @Override
    public void onSuccessResponse(JSONArray response, int requestCode) {
    }

    @Override
    public void onSuccessResponse(String response, int requestCode) {
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Only the three search codes close the dialog, because no dialog is shown for 814 or 815;
        // a failed counts call just leaves the counts unset.
        switch (requestCode) {
            case 811:
            case 812:
            case 813:
                UiUtil.dismissWaitingDialog();
                break;
        }
    }
}
