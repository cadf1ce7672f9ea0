/*
 * Runs the Google sign-in of LoginActivity end to end against GoogleAccountsStub, whose static
 * fields set whether consent is refused, which account answers and how long access tokens live.
 * Each test starts from a reset stub and a freshly set-up Home controller. A sign-in goes through
 * openLogin, then playBrowser, which fetches the page the login's WebView last loaded and passes
 * the redirect target to its WebViewClient, then waits for the login to finish and pauses and
 * resumes Home. Results are read from the VetvPreferences file, the drawer views and the latest
 * toast.
 */
package com.ixtefen.vetvchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtefen.vetvchannel.activities.HomeActivity;
import com.ixtefen.vetvchannel.activities.LoginActivity;
import com.ixtefen.vetvchannel.stubs.GoogleAccountsStub;
import com.ixtefen.vetvchannel.webservices.WebServicesManager;
import com.ixtefen.vetvchannel.webservices.interfaces.IWsResponseListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SignInTest extends AppTestCase {
    /**
     * Prefix of the consent page; a login that starts over is recognised by its WebView's last
     * loaded URL beginning with it.
     */
    private static final String CONSENT = "https://accounts.google.com/o/oauth2/auth?";

    /**
     * Kept as a controller, not an activity, so tests can pause and resume Home after the stored
     * login changes.
     */
    private ActivityController<HomeActivity> mHome;

    @Before
    public void openHome() {
        // The stub's settings are static and changed by tests, so they are reset before Home is
        // built.
        GoogleAccountsStub.reset();
        mHome = Robolectric.buildActivity(HomeActivity.class).setup();
    }

    @Test
    public void signInFromTheDrawerShowsTheAccount() throws Exception {
        ImageView avatar = mHome.get().findViewById(R.id.img_profile);
        // The signed-out picture is taken only once it has loaded, so the later wait can tell it
        // from the account picture.
        waitUntil(() -> avatar.getDrawable() != null);
        Drawable signedOut = avatar.getDrawable();
        signIn();
        assertEquals(str(R.string.msg_success_login), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("PrefLoginStatus", false));
        // The stored refresh token must be one the stub still treats as live.
        assertTrue(GoogleAccountsStub.isLive(prefs().getString("PrefRefreshToken", "")));
        assertEquals("Linh Tran", text(R.id.tv_left_menu_profile_username));
        assertEquals("linh.tran@example.com", text(R.id.tv_left_menu_profile_email));
        // The sign-in entry is hidden once an account is shown.
        assertEquals(View.GONE, mHome.get().findViewById(R.id.tv_sign_in).getVisibility());
        waitUntil(() -> avatar.getDrawable() != signedOut);
        // The account picture must also have been stored in the image loader's disk cache.
        assertNotNull(ImageLoader.getInstance().getDiskCache().get("https://accounts.google.com/picture/linh.png"));
    }

    @Test
    public void refusalStoresNothingAndNoChannelStoresSignedOut() throws Exception {
        GoogleAccountsStub.sRefuse = true;
        LoginActivity login = openLogin();
        // A refused consent finishes the login at once and writes neither the status nor the
        // access token key.
        playBrowser(login);
        assertTrue(login.isFinishing());
        assertFalse(prefs().contains("PrefLoginStatus") || prefs().contains("PrefAccessToken"));

        GoogleAccountsStub.sRefuse = false;
        // With this account the login ends with the permission error instead of a signed-in state.
        GoogleAccountsStub.sAccount = "minh";
        LoginActivity noChannel = openLogin();
        playBrowser(noChannel);
        waitUntil(noChannel::isFinishing);
        assertEquals(str(R.string.msg_error_permission), ShadowToast.getTextOfLatestToast());
        // The default of true makes this pass only if false was written, unlike the refusal case,
        // which checks that the keys are absent.
        assertFalse(prefs().getBoolean("PrefLoginStatus", true));
    }

    @Test
    public void failedTokenOrProfileStepStartsAgainAtConsent() throws Exception {
        LoginActivity login = openLogin();
        WebView web = login.findViewById(R.id.webView_login);
        // A code the consent page never gave.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://localhost/oauth2callback?code=forged");
        // The token step fails on the forged code; one toast shows and the consent page is loaded
        // again.
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(str(R.string.msg_error_login), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(CONSENT));

        // The access token given is expired before the profile step uses it.
        GoogleAccountsStub.sExpiresIn = 0;
        playBrowser(login);
        // Counting toasts, two now, tells this failure from the first one.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(str(R.string.msg_error_login), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(CONSENT));

        // The try before was the account's first consent, so no refresh token comes this time.
        GoogleAccountsStub.sExpiresIn = 3600;
        playBrowser(login);
        waitUntil(login::isFinishing);
        assertTrue(prefs().getBoolean("PrefLoginStatus", false));
        // This answer has no refresh token, yet a live one must be stored, so the token from the
        // earlier try has to be kept.
        assertTrue(GoogleAccountsStub.isLive(prefs().getString("PrefRefreshToken", "")));
    }

    @Test
    public void signOutRevokesAndEmptiesReportBugsEmail() throws Exception {
        signIn();
        // Taken before sign-out, since the preference is cleared and revocation is then checked on
        // this old token.
        String refreshToken = prefs().getString("PrefRefreshToken", "");
        // The report form is opened while signed in so that its email field can be seen to change
        // on sign-out.
        EditText email = openReportBug();
        mHome.get().findViewById(R.id.ll_left_menu_profile_signout).performClick();
        waitUntil(() -> str(R.string.msg_success_logout).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(GoogleAccountsStub.isLive(refreshToken));
        assertFalse(prefs().getBoolean("PrefLoginStatus", true));
        // Cleared to an empty string, not removed: with the null default a removed key would fail
        // this check.
        assertEquals("", prefs().getString("PrefRefreshToken", null));
        assertEquals(View.VISIBLE, mHome.get().findViewById(R.id.tv_sign_in).getVisibility());
        assertEquals("", email.getText().toString());
        assertTrue(email.isEnabled());
    }

    @Test
    public void aFailedRevokeKeepsTheLogin() {
        // Stores a signed-in state with a refresh token the reset stub never issued, then pauses
        // and resumes Home so it shows that state.
        prefs().edit().putBoolean("PrefLoginStatus", true).putString("PrefRefreshToken", "1/unknown").commit();
        mHome.pause().resume();
        List<Integer> answered = new ArrayList<>();
        // Records the request code of every answer, success or error, so the test can wait for
        // code 201 whatever its outcome.
        WebServicesManager.getInstance().registerWSResponseListener(new IWsResponseListener() {
            public void onSuccessResponse(JSONObject response, int requestCode) {
                answered.add(requestCode);
            }

            public void onSuccessResponse(JSONArray response, int requestCode) {
                answered.add(requestCode);
            }

            public void onSuccessResponse(String response, int requestCode) {
                answered.add(requestCode);
            }

            public void onErrorResponse(VolleyError error, int requestCode) {
                answered.add(requestCode);
            }
        });
        mHome.get().findViewById(R.id.ll_left_menu_profile_signout).performClick();
        waitUntil(() -> answered.contains(201));
        // After that answer the status, the token and the hidden sign-in entry are all unchanged.
        assertTrue(prefs().getBoolean("PrefLoginStatus", false));
        assertEquals("1/unknown", prefs().getString("PrefRefreshToken", null));
        assertEquals(View.GONE, mHome.get().findViewById(R.id.tv_sign_in).getVisibility());
    }

    @Test
    public void reportBugWhileSignedInHoldsTheAccountEmailLocked() throws Exception {
        EditText email = openReportBug();
        // The field is editable while signed out, then after sign-in it holds the account email
        // and is locked.
        assertTrue(email.isEnabled());
        signIn();
        assertEquals("linh.tran@example.com", email.getText().toString());
        assertFalse(email.isEnabled());
    }

    /**
     * Signs in from the drawer and comes back to Home.
     */
    private void signIn() throws Exception {
        LoginActivity login = openLogin();
        playBrowser(login);
        waitUntil(login::isFinishing);
        // Pausing and resuming Home runs its resume path after the login finishes, as coming back
        // to it would.
        mHome.pause().resume();
    }

    private LoginActivity openLogin() {
        // The tap only records the start intent; building LoginActivity from it gives the login
        // the extras Home set.
        mHome.get().findViewById(R.id.tv_sign_in).performClick();
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(mHome.get()).getNextStartedActivity())
                .setup().get();
    }

    /**
     * Plays the browser, which Robolectric's WebView is not: fetches the page the login loaded and
     * hands the redirect it answers to the login's WebViewClient.
     */
    private static void playBrowser(LoginActivity login) throws Exception {
        WebView web = login.findViewById(R.id.webView_login);
        // java.net.URL does not encode spaces itself, so they are replaced before the connection
        // is opened.
        String page = shadowOf(web).getLastLoadedUrl().replace(" ", "%20");
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the Location header, the redirect target, can be handed
        // on as the page the WebView would have finished on.
        connection.setInstanceFollowRedirects(false);
        shadowOf(web).getWebViewClient().onPageFinished(web, connection.getHeaderField("Location"));
    }

    private EditText openReportBug() {
        mHome.get().findViewById(R.id.ll_menu_item_report_bug).performClick();
        // The email field exists only once the report screen is shown, so the lookup waits for it.
        waitUntil(() -> mHome.get().findViewById(R.id.edt_email) != null);
        return mHome.get().findViewById(R.id.edt_email);
    }

    private String text(int id) {
        return ((TextView) mHome.get().findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; the same file the tests read the login keys from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("VetvPreferences", 0);
    }
}
