package com.ixtefen.vetvchannel.activities;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.utils.SharedPreferencesUtil;
import com.ixtefen.vetvchannel.utils.UiUtil;
import com.ixtefen.vetvchannel.webservices.WebServicesManager;
import com.ixtefen.vetvchannel.webservices.interfaces.IWsResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the stream URL saved in preferences with Android's own VideoView. Twitch channel pages are
 * first turned into an HLS URL through an access-token request, as in IjkPlayerActivity.
 */
public class DefaultPlayerActivity extends BaseActivity implements
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, IWsResponseListener {
	private VideoView mPlayer;

	/**
	 * Several failure paths can fire for one failure, so finish and the toast happen only once.
	 */
	private boolean mAlreadyBackToMainScreen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_player);

		mPlayer = (VideoView) findViewById(R.id.video_player);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnPreparedListener(this);
		// A tap toggles pause and play
		mPlayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				} else {
					mPlayer.start();
				}
			}
		});

		// Listens before the token request below is sent.
		WebServicesManager.getInstance().registerWSResponseListener(this);

		String videoUrl = SharedPreferencesUtil.loadString(getApplicationContext(),
				"PrefStreamingUrl", "");
		if (TextUtils.isEmpty(videoUrl)) {
			returnMainScreen();
		} else if (videoUrl.contains("http://www.twitch.tv")) {
			// Get real Twitch url; 101 is matched in onSuccessResponse and onErrorResponse.
			WebServicesManager.getInstance().makeGetRequest(this,
					"https://api.twitch.tv/api/channels/examplechannel/access_token",
					WebServicesManager.RESPONSE_STRING, 101, null, true, getString(R.string.msg_get_data));
		} else {
			startVideo(videoUrl);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPlayer.pause();
		UiUtil.dismissWaitingDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WebServicesManager.getInstance().unregisterWSResponseListener(this);
	}

	/**
	 * Shows the waiting dialog until the player is prepared; cancelling it leaves the player.
	 */
	private void startVideo(String url) {
		mPlayer.setVideoURI(Uri.parse(url));
		mPlayer.requestFocus();
		mPlayer.start();

		UiUtil.showWaitingDialog(this, R.string.activity_default_player_load_video, true);
		UiUtil.getWaitingDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				onBackPressed();
			}
		});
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
				JSONObject json = new JSONObject(response);
				String template = "https://usher.justin.tv/api/channel/hls/examplechannel.m3u8?token=%s&sig=%s";
				startVideo(String.format(template, json.getString("token"), json.getString("sig")));
			} catch (JSONException e) {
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
	public void onPrepared(MediaPlayer mp) {
		UiUtil.dismissWaitingDialog();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		returnMainScreen();
		return true;
	}

	private void returnMainScreen() {
		if (!mAlreadyBackToMainScreen) {
			mAlreadyBackToMainScreen = true;
			UiUtil.dismissWaitingDialog();
			finish();
			UiUtil.showToast(getApplicationContext(), R.string.msg_error_play_streaming);
		}
	}
}
