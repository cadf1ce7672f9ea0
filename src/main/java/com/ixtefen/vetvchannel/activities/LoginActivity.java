/*
 * Signs the user in with Google OAuth 2 inside a WebView and stores the results in shared
 * preferences. The WebView loads the consent page. When a finished page is the localhost redirect
 * carrying a code, the code is exchanged for tokens (request 301), then the profile is fetched
 * (302), then a YouTube channels call (303) checks the account. Each success callback starts the
 * next request, and the request types tie each answer to its step. Success at 303 saves the login
 * status as true and finishes; failure at 301 or 302 reloads the consent page; failure at 303
 * saves false and finishes.
 */
package com.ixtefen.vetvchannel.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.VolleyError;
import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.utils.SharedPreferencesUtil;
import com.ixtefen.vetvchannel.utils.UiUtil;
import com.ixtefen.vetvchannel.webservices.WebServicesManager;
import com.ixtefen.vetvchannel.webservices.interfaces.IWsResponseListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements IWsResponseListener {
	private WebView mWebView;
	/**
	 * One-shot flag: only the first finished redirect that carries a code starts the token
	 * exchange; getCode sets it back to true.
	 */
	private boolean mWillLoad = true;

	private String mCode;
	private String mAccessToken;
	private String mRefreshToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set content view
		setContentView(R.layout.activity_login);

		// Set up action bar
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setTitle(R.string.left_menu_sign_in);

		// Get views from layout
		mWebView = (WebView) findViewById(R.id.webView_login);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSaveFormData(false);
		mWebView.getSettings().setSavePassword(false);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Both prefixes use the same redirect URI that getCode and getAccessToken send, so
				// a redirect to it is how the result of the consent page comes back.
				String codeUrl = "http://localhost/oauth2callback?code=";
				String errorUrl = "http://localhost/oauth2callback?error=access_denied";

				// Check code
				if (url.startsWith(codeUrl)) {
					if (mWillLoad) {
						mWillLoad = false;

						// Clear webview
						mWebView.loadUrl("");

						// Get code
						mCode = url.substring(codeUrl.length());

						// Login
						UiUtil.showWaitingDialog(LoginActivity.this,
								R.string.msg_login, false);

						// 1) Get access token.
						getAccessToken(mCode);
					}
				} else if (url.startsWith(errorUrl)) {
					UiUtil.dismissWaitingDialog();
					finish();
				} else {
					// Any other finished page, such as a consent screen, drops the dialog so the
					// user can interact with it.
					UiUtil.dismissWaitingDialog();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The check keeps dialogs from stacking when several pages start one after
				// another.
				if (!UiUtil.isWaitingDialogDisplayed()) {
					UiUtil.showWaitingDialog(LoginActivity.this, null, false);
				}
			}
		});

		// Start login
		UiUtil.showWaitingDialog(this, null, false);
		getCode();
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

		// Remove all cookie
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action-bar home arrow behaves like the back key.
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void getCode() {
		// Get code
		String url = String
				.format("https://accounts.google.com/o/oauth2/auth?client_id=%s&redirect_uri=%s&scope=%s&response_type=code&access_type=offline",
						"YOUR_CLIENT_ID.apps.googleusercontent.com",
						"http://localhost/oauth2callback",
						"https://www.googleapis.com/auth/youtube https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/youtube.force-ssl");
		// Reset so that a later code redirect is handled again, since getCode also runs after a
		// failed token or profile request.
		mWillLoad = true;
		mWebView.loadUrl(url);
	}

	private void getAccessToken(String code) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Form fields for the authorization-code exchange; redirect_uri must equal the one sent
		// when the code was requested.
		params.put("code", code);
		params.put("client_id", "YOUR_CLIENT_ID.apps.googleusercontent.com");
		params.put("redirect_uri", "http://localhost/oauth2callback");
		params.put("grant_type", "authorization_code");
		WebServicesManager.getInstance().makePostRequest(
				this,
				"https://accounts.google.com/o/oauth2/token",
				params,
				WebServicesManager.RESPONSE_STRING,
				301,
				null,
				false,
				null);
	}

	private void getProfileInfo(String accessToken) {
		String profileUrl = String.format("https://www.googleapis.com/oauth2/v1/userinfo?alt=json&access_token=%s",
				accessToken);
		// Tagged with request type 302; the access token travels as a query parameter.
		WebServicesManager.getInstance().makeGetRequest(
				this,
				profileUrl,
				WebServicesManager.RESPONSE_STRING,
				302,
				null,
				false,
				null);
	}

	private void checkAccountPermission(String accessToken) {
		String url = String.format("https://www.googleapis.com/youtube/v3/channels?part=id&mine=true&access_token=%s",
				accessToken);
		// Tagged with request type 303; mine=true asks for the channels of the signed-in account.
		WebServicesManager.getInstance().makeGetRequest(
				this,
				url,
				WebServicesManager.RESPONSE_STRING,
				303,
				null,
				false,
				null);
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
		case 301:
			try {
				// Get tokens
				JSONObject json = new JSONObject(response);
				// A missing "access_token" throws and is only logged, so the chain stops at this
				// step.
				mAccessToken = json.getString("access_token");
				// access_type=offline in getCode asks Google for this token, but Google gives it
				// only at an account's first consent; without it the one stored before is kept.
				mRefreshToken = json.optString("refresh_token", SharedPreferencesUtil.loadString(
						getApplicationContext(), "PrefRefreshToken", ""));

				// Store tokens
				SharedPreferencesUtil.saveString(getApplicationContext(),
						"PrefAccessToken", mAccessToken);
				SharedPreferencesUtil.saveString(getApplicationContext(),
						"PrefRefreshToken", mRefreshToken);

				// 2) Get User profile.
				getProfileInfo(mAccessToken);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 302:
			try {
				// Get user profile
				JSONObject json = new JSONObject(response);
				String userId = json.getString("id");
				String name = json.getString("name");
				String avatarUrl = json.getString("picture");
				String email = json.getString("email");

				// Store info of user
				SharedPreferencesUtil.saveString(getApplicationContext(),
						"PrefUserId", userId);
				SharedPreferencesUtil.saveString(getApplicationContext(),
						"PrefUserName", name);
				SharedPreferencesUtil.saveString(getApplicationContext(),
						"PrefEmail", email);
				SharedPreferencesUtil.saveString(getApplicationContext(),
						"PrefAvatarUrl", avatarUrl);

				// 3) Check account permission.
				String accessToken = SharedPreferencesUtil.loadString(
						getApplicationContext(),
						"PrefAccessToken",
						"");
				checkAccountPermission(accessToken);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 303:
			// The response body is not read; any successful answer counts as passing the check.
			UiUtil.dismissWaitingDialog();

			// Close login activity
			SharedPreferencesUtil.saveBoolean(getApplicationContext(),
					"PrefLoginStatus", true);
			UiUtil.showToast(getApplicationContext(),
					R.string.msg_success_login);
			finish();
			break;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestType) {
		switch (requestType) {
		// Both failures show an error and reload the consent page; getCode resets mWillLoad so the
		// next code is accepted.
		case 301:
		case 302:
			UiUtil.dismissWaitingDialog();
			UiUtil.showToast(getApplicationContext(), R.string.msg_error_login);

			// Get code
			getCode();
			break;
		case 303:
			UiUtil.dismissWaitingDialog();

			// Close login activity if the permission check fails
			SharedPreferencesUtil.saveBoolean(getApplicationContext(),
					"PrefLoginStatus", false);
			UiUtil.showToast(getApplicationContext(),
					R.string.msg_error_permission);
			finish();
			break;
		}
	}

}
