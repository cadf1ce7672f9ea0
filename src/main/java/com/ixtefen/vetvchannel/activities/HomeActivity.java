/*
 * Hosts the main screen: a navigation drawer with profile and menu entries, a bottom bar of three
 * buttons, and one content frame whose fragment is swapped in place. Clicks on drawer items and
 * bottom buttons go through onClick, which records the chosen category in mCurrentMenuItem and
 * calls switchFragment, which builds each fragment once and reuses it. The fragment reported
 * through setCurrentFragment decides which clicks are ignored and which action bar items show.
 * Sign-in state is reread from shared preferences on every resume, and signing out sends a token
 * revocation request whose string reply, matched by request code 201, clears the stored profile.
 */
package com.ixtefen.vetvchannel.activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.fragments.BaseFragment;
import com.ixtefen.vetvchannel.fragments.FifaFragment;
import com.ixtefen.vetvchannel.fragments.LOLFragment;
import com.ixtefen.vetvchannel.fragments.LiveStreamFragment;
import com.ixtefen.vetvchannel.fragments.ReportBugFragment;
import com.ixtefen.vetvchannel.fragments.ScheduleFragment;
import com.ixtefen.vetvchannel.fragments.WhatToViewFragment;
import com.ixtefen.vetvchannel.utils.SharedPreferencesUtil;
import com.ixtefen.vetvchannel.utils.UiUtil;
import com.ixtefen.vetvchannel.webservices.WebServicesManager;
import com.ixtefen.vetvchannel.webservices.interfaces.IWsResponseListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener, IWsResponseListener {
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private FragmentManager mFragmentManager;
	/**
	 * Only setCurrentFragment changes this; switchFragment does not, so it stays null until set,
	 * and every instanceof check in onClick and the menu callbacks reads false for null.
	 */
	private BaseFragment mCurrentFragment;
	
	/**
	 * Values for mCurrentMenuItem, which tells switchFragment which fragment the home and category
	 * ids should show.
	 */
	private final int MENU_WHAT_TO_VIEW = 1;
	private final int MENU_LOL = 2;
	private final int MENU_FIFA = 3;
	private final int MENU_REPORT_BUG = 4;
	
	/**
	 * Armed by the first back press and cleared 2000 ms later by a runnable posted on
	 * mExitAppHandler.
	 */
	private boolean mExitApp = false;
	private final Handler mExitAppHandler = new Handler();
	/**
	 * Starts as MENU_WHAT_TO_VIEW in onCreate and is updated only by the drawer category items, so
	 * the home button reopens whichever of the four categories was chosen last.
	 */
	private int mCurrentMenuItem;
	
	/**
	 * Each fragment is created on first use in switchFragment and kept, so returning to a screen
	 * reuses the same instance.
	 */
	private WhatToViewFragment mWhatToViewFragment;
	private LOLFragment mLoLFragment;
	private FifaFragment mFifaFragment;
	private ReportBugFragment mReportBugFragment;
	private ScheduleFragment mScheduleFragment;
	private LiveStreamFragment mLiveStreamFragment;

	// view objects
	private Button mBtnHome;
	private Button mBtnLiveStream;
	private Button mBtnSchedule;
	private LinearLayout mLlItemWhatToView;
	private LinearLayout mLlItemLol;
	private LinearLayout mLlItemFifa;
	private LinearLayout mLlItemAbout;
	private LinearLayout mLlItemRate;
	private LinearLayout mLlItemReportBug;
	private LinearLayout mLlItemSetting;
	
	/**
	 * mScreenTitle keeps the title read in onCreate and is shown while the drawer is open;
	 * mDrawerTitle follows setTitle and is restored when the drawer closes.
	 */
	private CharSequence mScreenTitle;
	private CharSequence mDrawerTitle;
	private ScrollView mDrawerList;
	
	/**
	 * Shared by every avatar load, so signed-in and default pictures are decoded and rounded the
	 * same way.
	 */
	private DisplayImageOptions mOptions;
	private ImageView mImgProfile;
	private TextView mTvSignIn;
	private TextView mTvUserName;
	private TextView mTvEmail;
	private LinearLayout mLlProfileLayout;
	private LinearLayout mLlSignOut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		// setup drawer toggle and manager
		mScreenTitle = mDrawerTitle = getTitle();
		mFragmentManager = getFragmentManager();
		mDrawerList = (ScrollView) findViewById(R.id.left_drawer);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		// The toggle swaps the action bar title as the drawer settles and asks for the options
		// menu to be rebuilt, so onPrepareOptionsMenu can hide search while the drawer is open.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
			/* ** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu();
			}

			/* ** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(mScreenTitle);
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		// enable ActionBar app icon to behave as action to toggle nav drawer
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// setup buttons
		mBtnHome = (Button) findViewById(R.id.btn_home);
		mBtnHome.setOnClickListener(this);
		mBtnLiveStream = (Button) findViewById(R.id.btn_liveStream);
		mBtnLiveStream.setOnClickListener(this);
		mBtnSchedule = (Button) findViewById(R.id.btn_schedule);
		mBtnSchedule.setOnClickListener(this);
		mLlItemWhatToView =  (LinearLayout) findViewById(R.id.ll_menu_item_what_to_view);
		mLlItemWhatToView.setOnClickListener(this);
		mLlItemLol = (LinearLayout) findViewById(R.id.ll_menu_item_lol);
		mLlItemLol.setOnClickListener(this);
		mLlItemFifa = (LinearLayout) findViewById(R.id.ll_menu_item_fifa);
		mLlItemFifa.setOnClickListener(this);
		mLlItemAbout = (LinearLayout) findViewById(R.id.ll_menu_item_about_us);
		mLlItemAbout.setOnClickListener(this);
		mLlItemRate = (LinearLayout) findViewById(R.id.ll_menu_item_rate);
		mLlItemRate.setOnClickListener(this);
		mLlItemReportBug = (LinearLayout) findViewById(R.id.ll_menu_item_report_bug);
		mLlItemReportBug.setOnClickListener(this);
		mLlItemSetting = (LinearLayout) findViewById(R.id.ll_menu_item_setting);
		mLlItemSetting.setOnClickListener(this);
		
		mImgProfile = (ImageView) findViewById(R.id.img_profile);
		mTvSignIn = (TextView) findViewById(R.id.tv_sign_in);
		mTvSignIn.setOnClickListener(this);
		mTvUserName = (TextView) findViewById(R.id.tv_left_menu_profile_username);
		mTvEmail = (TextView) findViewById(R.id.tv_left_menu_profile_email);
		mLlProfileLayout = (LinearLayout) findViewById(R.id.ll_profile_layout);
		mLlSignOut = (LinearLayout) findViewById(R.id.ll_left_menu_profile_signout);
		mLlSignOut.setOnClickListener(this);
		
		// RGB_565 uses two bytes per pixel instead of four, nothing is kept in the memory cache,
		// images are downsampled by an integer factor, and the displayer rounds corners with a 5
		// pixel radius.
		final DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		optionsBuilder.cacheInMemory(false);
		optionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
		optionsBuilder.displayer(new RoundedBitmapDisplayer(5));
		mOptions = optionsBuilder.build();
		
		// The category must be set before the call, because switchFragment picks the home fragment
		// from mCurrentMenuItem and not from the id passed.
		mCurrentMenuItem = MENU_WHAT_TO_VIEW;
		switchFragment(R.id.btn_home, false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Registering here and removing only in onDestroy keeps this activity listening while
		// paused or stopped, so a revoke reply that arrives then is still handled.
		WebServicesManager.getInstance().registerWSResponseListener(this);
		
		// Preferences are reread on each resume so sign-in data saved while another activity was
		// in front shows when the user returns; the profile block and the sign-in link are never
		// visible together.
		final boolean isLoggedIn = SharedPreferencesUtil.loadBoolean(getApplicationContext(), "PrefLoginStatus", false);
		if (isLoggedIn) {
			final String userName = SharedPreferencesUtil.loadString(getApplicationContext(), "PrefUserName", "");
			final String email = SharedPreferencesUtil.loadString(getApplicationContext(), "PrefEmail", "");
			final String avatarUrl = SharedPreferencesUtil.loadString(getApplicationContext(), "PrefAvatarUrl", "");
			mTvEmail.setText(email);
			mTvUserName.setText(userName);
			ImageLoader.getInstance().displayImage(avatarUrl, mImgProfile, mOptions);
			mLlProfileLayout.setVisibility(View.VISIBLE);
			mTvSignIn.setVisibility(View.GONE);
		} else {
			// Without a saved login the default avatar resource is loaded through the image
			// loader's drawable scheme with the same rounded options.
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_avatar_default, mImgProfile, mOptions);
			mLlProfileLayout.setVisibility(View.GONE);
			mTvSignIn.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onResume.
		WebServicesManager.getInstance().unregisterWSResponseListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Search is hidden while the drawer is open and always in the bug report category; the
		// send action shows only when the current fragment is the bug report screen.
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		if (mCurrentMenuItem == MENU_REPORT_BUG) {
			drawerOpen = true;
		}
		menu.findItem(R.id.action_search).setVisible(!drawerOpen);
		menu.findItem(R.id.action_send).setVisible(false);
		if (mCurrentFragment instanceof ReportBugFragment) {
			menu.findItem(R.id.action_send).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// the action bar home/up should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item))
			return true;
		
		// Reached when the toggle did not consume the item, which includes the home icon after
		// enableDrawerLayout(false) has turned the indicator off; home then acts like back.
		final int itemId = item.getItemId();
		switch (itemId) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.action_send:
				// Send is handed to the bug report fragment; the item is reported as handled even
				// when another fragment is current.
				if (mCurrentFragment instanceof ReportBugFragment) {
					((ReportBugFragment) mCurrentFragment).sendBugReport();
				}
				return true;
			case R.id.action_search:
				startActivity(new Intent(getApplicationContext(), SearchActivity.class));
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}
	
	@Override
	public void onBackPressed() {
		// The first press only arms mExitApp and shows the toast. A second press within 2000 ms
		// reaches the default back handling and nothing more. Nothing is added to the back stack,
		// so back never pops fragments here.
		if (mExitApp) {
			super.onBackPressed();
			return;
		}
		mExitApp = true;
		UiUtil.showToast(getApplicationContext(), R.string.home_press_twice_to_exit);
		mExitAppHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mExitApp = false;
			}
		}, 2000L);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Storing the title lets the drawer's close callback restore the latest screen title
		// rather than the one from onCreate.
		mDrawerTitle = title;
		getActionBar().setTitle(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_home:
				// Switches only when none of the four category fragments is current, that is from
				// live stream, schedule or before any fragment was registered; otherwise a
				// category is already on screen and nothing changes.
				if (!(mCurrentFragment instanceof WhatToViewFragment) 
						&& !(mCurrentFragment instanceof LOLFragment) 
						&& !(mCurrentFragment instanceof FifaFragment)
						&& !(mCurrentFragment instanceof ReportBugFragment)) {
					switchFragment(v.getId(), false);
				}
				break;
			case R.id.btn_liveStream:
				if (!(mCurrentFragment instanceof LiveStreamFragment)) {
					switchFragment(v.getId(), false);
				}
				break;
			case R.id.btn_schedule:
				if (!(mCurrentFragment instanceof ScheduleFragment)) {
					switchFragment(v.getId(), false);
				}
				break;
			case R.id.tv_sign_in:
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				mDrawerLayout.closeDrawers();
				break;
			case R.id.ll_left_menu_profile_signout:
				// The stored refresh token is revoked first; the profile is cleared only in
				// onSuccessResponse, so a failed request leaves the user signed in.
				final String refreshToken = SharedPreferencesUtil.loadString(getApplicationContext(), "PrefRefreshToken", "");
				revokeToken(refreshToken);
				mDrawerLayout.closeDrawers();
				break;
			case R.id.ll_menu_item_what_to_view:
				if (!(mCurrentFragment instanceof WhatToViewFragment)) {
					// The category is stored before switching because switchFragment reads it;
					// tapping the category already shown only closes the drawer.
					mCurrentMenuItem = MENU_WHAT_TO_VIEW;
					switchFragment(v.getId(), false);
				}
				mDrawerLayout.closeDrawers();
				break;
			case R.id.ll_menu_item_lol:
				if (!(mCurrentFragment instanceof LOLFragment)) {
					mCurrentMenuItem = MENU_LOL;
					switchFragment(v.getId(), false);
				}
				mDrawerLayout.closeDrawers();
				break;
			case R.id.ll_menu_item_fifa:
				if (!(mCurrentFragment instanceof FifaFragment)) {
					mCurrentMenuItem = MENU_FIFA;
					switchFragment(v.getId(), false);
				}
				mDrawerLayout.closeDrawers();
				break;
			case R.id.ll_menu_item_about_us:
				showAboutUs();
				mDrawerLayout.closeDrawers();
				break;
			case R.id.ll_menu_item_rate:
				final String appPackageName = getPackageName();
				try {
					// Opens the store app's page for this package; if no app handles the market
					// scheme, the same page is opened through a web intent instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				}
				mDrawerLayout.closeDrawers();
				break;
			case R.id.ll_menu_item_report_bug:
				if (!(mCurrentFragment instanceof ReportBugFragment)) {
					mCurrentMenuItem = MENU_REPORT_BUG;
					switchFragment(v.getId(), false);
				}
				mDrawerLayout.closeDrawers();
				break;
			case R.id.ll_menu_item_setting:
				startActivity(new Intent(getApplicationContext(), SettingActivity.class));
				mDrawerLayout.closeDrawers();
				break;
		}
	}

	/**
	 * For the home and category ids the fragment comes from mCurrentMenuItem, so ll_menu_item_lol
	 * passed while mCurrentMenuItem is still MENU_WHAT_TO_VIEW shows the what-to-view screen.
	 * Every branch uses replace, so one fragment occupies content_frame at a time, and every
	 * caller here passes false, so nothing goes on the back stack.
	 */
	private void switchFragment(int id, boolean addToBackStack) {
		BaseFragment fragment = null;
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		switch (id) {
			case R.id.btn_home:
			case R.id.ll_menu_item_what_to_view:
			case R.id.ll_menu_item_lol:
			case R.id.ll_menu_item_fifa:
			case R.id.ll_menu_item_report_bug:
				if (mCurrentMenuItem == MENU_WHAT_TO_VIEW) {
					if (mWhatToViewFragment == null) mWhatToViewFragment = new WhatToViewFragment();
					fragment = mWhatToViewFragment;
				} else if (mCurrentMenuItem == MENU_LOL) {
					if (mLoLFragment == null) mLoLFragment = new LOLFragment();
					fragment = mLoLFragment;
				} else if (mCurrentMenuItem == MENU_FIFA) {
					if (mFifaFragment == null) mFifaFragment = new FifaFragment();
					fragment = mFifaFragment;
				} else if (mCurrentMenuItem == MENU_REPORT_BUG) {
					if (mReportBugFragment == null) mReportBugFragment = new ReportBugFragment();
					fragment = mReportBugFragment;
				}
				fragmentTransaction.replace(R.id.content_frame, fragment);
				break;
			case R.id.btn_liveStream:
				if (mLiveStreamFragment == null) mLiveStreamFragment = new LiveStreamFragment();
				fragment = mLiveStreamFragment;
				fragmentTransaction.replace(R.id.content_frame, fragment);
				break;
			case R.id.btn_schedule:
				if (mScheduleFragment == null) mScheduleFragment = new ScheduleFragment();
				fragment = mScheduleFragment;
				fragmentTransaction.replace(R.id.content_frame, fragment);
				break;
		}
		
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(null);
		}
		// An id matching no case commits an empty transaction and leaves the screen unchanged.
		fragmentTransaction.commit();
	}
	
	/**
	 * Allow enable or disable drawer open
	 * 
	 * @param enable
	 *            true to enable drawer open
	 */
	public void enableDrawerLayout(boolean enable) {
		// Locking closed keeps the drawer from opening by swipe, and turning the indicator off
		// makes the toggle stop consuming the home icon.
		if (enable) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			mDrawerToggle.setDrawerIndicatorEnabled(true);
		} else {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			mDrawerToggle.setDrawerIndicatorEnabled(false);
		}
	}
	
	/**
	 * All three bottom buttons are cleared before the given view is selected, so at most one of
	 * them stays selected.
	 */
	public void setBottomButtonSelected(int id) {
		mBtnHome.setSelected(false);
		mBtnLiveStream.setSelected(false);
		mBtnSchedule.setSelected(false);
		findViewById(id).setSelected(true);
	}
	
	/**
	 * Same pattern for the drawer items; the settings item is not among those cleared.
	 */
	public void setMenuItemSelected(int id) {
		mLlItemWhatToView.setSelected(false);
		mLlItemLol.setSelected(false);
		mLlItemFifa.setSelected(false);
		mLlItemAbout.setSelected(false);
		mLlItemRate.setSelected(false);
		mLlItemReportBug.setSelected(false);
		findViewById(id).setSelected(true);
	}
	
	public void setCurrentFragment(BaseFragment fragment) {
		mCurrentFragment = fragment;
	}
	
	public BaseFragment getCurrentFragment() {
		return mCurrentFragment;
	}
	
	/**
	 * The waiting dialog stays up until one of the two callbacks for request code 201 dismisses
	 * it; the request asks for a string response, so success arrives in the String overload.
	 */
	private void revokeToken(String refreshToken) {
		UiUtil.showWaitingDialog(this, R.string.msg_logout, false);
		String url = String.format("https://accounts.google.com/o/oauth2/revoke?token=%s", refreshToken);
		WebServicesManager.getInstance().makeGetRequest(this, url, WebServicesManager.RESPONSE_STRING, 201, null, false, null);
	}
	
    /**
     * JSON replies go unused here; the only request this activity makes asks for a string.
     */
    @Override
    public void onSuccessResponse(JSONObject response, int requestCode) {
    }

    @Override
    public void onSuccessResponse(JSONArray response, int requestCode) {

    }

    @Override
    public void onSuccessResponse(String response, int requestCode) {
		// Clearing every stored credential and profile field makes the next onResume show the
		// signed-out state, and the views below are reset right away as well.
		switch (requestCode) {
			case 201:
				UiUtil.dismissWaitingDialog();
				// reset user data
                SharedPreferencesUtil.saveBoolean(getApplicationContext(), "PrefLoginStatus", false);
                SharedPreferencesUtil.saveString(getApplicationContext(), "PrefAccessToken", "");
                SharedPreferencesUtil.saveString(getApplicationContext(), "PrefRefreshToken", "");
                SharedPreferencesUtil.saveString(getApplicationContext(), "PrefUserId", "");
                SharedPreferencesUtil.saveString(getApplicationContext(), "PrefUserName", "");
                SharedPreferencesUtil.saveString(getApplicationContext(), "PrefEmail", "");
                SharedPreferencesUtil.saveString(getApplicationContext(), "PrefAvatarUrl", "");
                // re-update UI
                mTvSignIn.setVisibility(View.VISIBLE);
                mLlProfileLayout.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_avatar_default, mImgProfile, mOptions);
                UiUtil.showToast(this, R.string.msg_success_logout);
                // An open bug report form is told to reset its email field after the account signs
                // out.
                if (mCurrentFragment instanceof ReportBugFragment) {
                	mReportBugFragment.resetEmailField();
                }
				break;
		}
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
		// On failure only the dialog is closed; stored login data is untouched, so the user
		// remains signed in.
		switch (requestCode) {
			case 201:
				UiUtil.dismissWaitingDialog();
				break;
		}
    }

    private void showAboutUs() {
    	final Dialog dialog = new Dialog(this);
    	final LayoutInflater inflater = LayoutInflater.from(this);
    	final View view = inflater.inflate(R.layout.dialog_about_us, null);
    	final TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
    	final String content = tvContent.getText().toString();
        final String vetv = getString(R.string.dialog_about_us_vetv);
        final String lol = getString(R.string.dialog_about_us_lol);
        final String fo3 = getString(R.string.dialog_about_us_fo3);
        // Each highlighted name is found by its last occurrence in the dialog text, so all three
        // strings must appear there; for text "About VETV" and a name "VETV" the index is 6 and
        // the red span covers 6 to 10.
        final int vetvStartIdx = content.lastIndexOf(vetv);
        final int lolStartIdx = content.lastIndexOf(lol);
        final int fo3StartIdx = content.lastIndexOf(fo3);
        final SpannableString spannable = new SpannableString(content);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), vetvStartIdx, vetvStartIdx + vetv.length(), 0);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), lolStartIdx, lolStartIdx + lol.length(), 0);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), fo3StartIdx, fo3StartIdx + fo3.length(), 0);
        tvContent.setText(spannable);
    	// Window features must be requested before setContentView, which is why this comes first.
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	final int margin = (int) getResources().getDimension(R.dimen.dialog_about_us_margin);
    	final int screenWidth = getResources().getDisplayMetrics().widthPixels;
    	// The dialog is as wide as the screen minus four margins, with height fitting its content;
    	// on a 1080 pixel screen with a 24 pixel margin that is 1080 - 96 = 984 pixels.
    	dialog.setContentView(view, new ActionBar.LayoutParams(screenWidth - 4 * margin, ActionBar.LayoutParams.WRAP_CONTENT));
    	dialog.setCancelable(true);
    	dialog.show();
    }
}
