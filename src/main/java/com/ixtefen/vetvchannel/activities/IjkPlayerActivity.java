/*
 * Plays a live stream whose address is read from shared preferences, in an ijkplayer VideoView. If
 * the address is empty, playback fails or the token request fails, the screen finishes with an
 * error toast. A Twitch address is first resolved into an HLS playlist URL by an access-token
 * request (type 101), whose token and signature are formatted into the playlist address. Playback,
 * the waiting dialog and an optional Socket.IO stats connection follow the lifecycle: onResume
 * restarts the player and connects the socket, onPause pauses both, and onDestroy closes the
 * socket.
 */
package com.ixtefen.vetvchannel.activities;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.utils.SharedPreferencesUtil;
import com.ixtefen.vetvchannel.utils.UiUtil;
import com.ixtefen.vetvchannel.webservices.WebServicesManager;
import com.ixtefen.vetvchannel.webservices.interfaces.IWsResponseListener;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.VideoView;

public class IjkPlayerActivity extends BaseActivity implements
		IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener, IWsResponseListener {
	private RelativeLayout mRlContainer;
	private VideoView mPlayer;
	private ImageView mIvControl;

	private String mStreamKey;

	/**
	 * Static, so a resolved playlist URL outlives this instance; playTwitch reuses it when it is
	 * non-empty, and onBackPressed clears it.
	 */
	private static String mTwitchUrl;
	private String mVideoUrl;
	/**
	 * Guards returnMainScreen, so that several failure callbacks (empty URL, token error, player
	 * error) finish the activity and show the toast only once.
	 */
	private boolean mAlreadyBackToMainScreen = false;

	private Socket mSocket;
	/**
	 * Set from the stream address in onCreate; only when true do onResume and onPause connect and
	 * disconnect the stats socket.
	 */
	private boolean mIsNeedSocketIO = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set content view
		setContentView(R.layout.activity_ijk_player);

		// Get views from layout
		mRlContainer = (RelativeLayout) findViewById(R.id.rl_container);
		mPlayer = (VideoView) findViewById(R.id.video_player);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnPreparedListener(this);
		mIvControl = (ImageView) findViewById(R.id.iv_control);
		// While playing, a tap pauses and shows a play icon; otherwise startVideo is called with
		// no URL, which keeps the current source and shows no waiting dialog.
		mIvControl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
					mIvControl.setVisibility(View.VISIBLE);
					mIvControl.setImageResource(R.drawable.ic_play);
				} else {
					startVideo(null, false);
				}
			}
		});
		// Returns false so the touch is not consumed; while paused the icon is left as the click
		// handler set it.
		mRlContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mPlayer.isPlaying()) {
					if (mIvControl.getVisibility() == View.GONE) {
						mIvControl.setVisibility(View.VISIBLE);
					} else {
						mIvControl.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});

		// Get info for stream
		mVideoUrl = SharedPreferencesUtil.loadString(getApplicationContext(),
				"PrefStreamingUrl", "");
		// With no address there is nothing to play, so the activity finishes at once.
		if (!TextUtils.isEmpty(mVideoUrl)) {
			if (mVideoUrl.contains("http://www.twitch.tv")) {
				// Play by flag twitch
				playTwitch();
			} else {
				// Play common url
				startVideo(mVideoUrl, true);
			}
		} else {
			returnMainScreen();
		}
		// Read after playback begins; it is used only by the socket's connect listener, which is
		// registered in onResume, after onCreate.
		mStreamKey = SharedPreferencesUtil.loadString(getApplicationContext(),
				"PrefStreamingKey", "");

		mIsNeedSocketIO = mVideoUrl
				.contains("streamhost.example/");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPlayer.pause();

		// Dismiss waiting dialog
		if (UiUtil.isWaitingDialogDisplayed()) {
			UiUtil.dismissWaitingDialog();
		}

		pauseSocketIOIfNeeded();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so startVideo runs a second time with no URL;
		// its isWaitingDialogDisplayed check keeps a second dialog from opening while the first is
		// up.
		startVideo(null, true);
		WebServicesManager.getInstance().registerWSResponseListener(this);
		startSocketIOIfNeeded();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WebServicesManager.getInstance().unregisterWSResponseListener(this);

		try {
			if (mSocket != null) {
				// off removes every listener before close, so the connect handler cannot fire on a
				// socket being torn down.
				mSocket.off();
				mSocket.close();
				mSocket = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Reset Twitch URL
		mTwitchUrl = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * An empty or null url keeps the source already set and only restarts it; cancelling the
	 * dialog goes through onBackPressed, which finishes and clears the cached Twitch URL.
	 */
	private void startVideo(String url, boolean showWaitingDialog) {
		mIvControl.setVisibility(View.GONE);
		mIvControl.setImageResource(R.drawable.ic_pause);

		if (!TextUtils.isEmpty(url)) {
			mPlayer.setVideoURI(Uri.parse(url));
		}
		mPlayer.requestFocus();
		mPlayer.start();

		if (showWaitingDialog && !UiUtil.isWaitingDialogDisplayed()) {
			UiUtil.showWaitingDialog(this,
					R.string.activity_default_player_load_video, true);
			UiUtil.getWaitingDialog().setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							onBackPressed();
						}
					});
		}
	}

	private void playTwitch() {
		if (TextUtils.isEmpty(mTwitchUrl)) {
			// Get real Twitch url
			String url = "https://api.twitch.tv/api/channels/examplechannel/access_token";
			// Tagged with request type 101; onSuccessResponse and onErrorResponse match the answer
			// on that tag.
			WebServicesManager.getInstance().makeGetRequest(
					this,
					url,
					WebServicesManager.RESPONSE_STRING,
					101,
					null,
					true,
					getString(R.string.msg_get_data));
		} else {
			startVideo(mTwitchUrl, true);
		}
	}

	@Override
	public void onSuccessResponse(JSONObject response, int requestType) {
	}

	@Override
	public void onSuccessResponse(JSONArray response, int requestType) {
	}

	@Override
	public void onSuccessResponse(String response, int requestType) {
		switch (requestType) {
		case 101:
			try {
				// Get token and sign
				JSONObject json = new JSONObject(response);
				String token = json.getString("token");
				String sig = json.getString("sig");

				// Create url
				String template = "https://usher.justin.tv/api/channel/hls/examplechannel.m3u8?token=%s&sig=%s";
				// For example, token "abc" and sig "def" give a playlist URL ending in
				// "?token=abc&sig=def".
				mTwitchUrl = String.format(template, token, sig);

				// Play by new url
				startVideo(mTwitchUrl, true);
			} catch (JSONException e) {
				// A missing "token" or "sig" key throws here, and the screen is left the same way
				// as for a failed request.
				returnMainScreen();
			}
			break;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestType) {
		switch (requestType) {
		case 101:
			returnMainScreen();
			break;
		}
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		// The player has its first data ready, so loading is over.
		UiUtil.dismissWaitingDialog();
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		returnMainScreen();
		return true;
	}

	private void returnMainScreen() {
		if (!mAlreadyBackToMainScreen) {
			mAlreadyBackToMainScreen = true;

			// Dismiss dialog
			UiUtil.dismissWaitingDialog();

			// Finish current activity
			finish();

			// Alert error message
			UiUtil.showToast(getApplicationContext(),
					R.string.msg_error_play_streaming);
		}
	}

	private void pauseSocketIOIfNeeded() {
		try {
			// disconnect, not close, keeps mSocket for reuse by startSocketIOIfNeeded; off drops
			// the connect listener, so onResume adds it again without stacking duplicates.
			if (mIsNeedSocketIO && mSocket != null) {
				mSocket.off();
				mSocket.disconnect();
			}
		} catch (Exception e) {
		}
	}

	private void startSocketIOIfNeeded() {
		if (mIsNeedSocketIO) {
			try {
				if (mSocket == null) {
					mSocket = IO
							.socket("http://app-01.streamhost.example:3001/stats");
				}

				// Joins on every connect, reconnects included; for example, key "k1" joins
				// "mobile.k1".
				mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {

					@Override
					public void call(Object... args) {
						// The callback can run after onDestroy has already cleared the field.
						if (mSocket != null) {
							mSocket.emit("join",
									"mobile." + mStreamKey);
						}
					}
				});
				mSocket.connect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
