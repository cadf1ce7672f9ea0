package com.ixtefen.vetvchannel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google sign-in, replacing accounts.google.com (the OAuth consent page, the code
 * exchange and the revoke) and the two www.googleapis.com calls LoginActivity makes with the
 * access token (/oauth2/v1/userinfo and /youtube/v3/channels?mine=true), plus the profile
 * pictures. Accounts come from stubs/data/google_accounts.json. There is no consent form: the
 * consent page signs in the account named by sAccount, or refuses when sRefuse is set. A code is
 * exchanged once; tokens hold until revoked, access tokens also until they expire. As Google does,
 * a refresh token comes only with an account's first consent, and again once it is revoked.
 */
public class GoogleAccountsStub implements HttpHandler {
    /** The account the consent page signs in: a key of google_accounts.json. */
    public static volatile String sAccount;
    /** Set to refuse consent, as a user pressing Deny does. */
    public static volatile boolean sRefuse;
    /** Lifetime in seconds of the access tokens given from now on. */
    public static volatile int sExpiresIn;

    /** Codes given by the consent page and not yet exchanged, to their account. */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** Access and refresh tokens not revoked, to their grant. */
    private static final Map<String, Grant> TOKENS = new ConcurrentHashMap<>();
    /** Accounts that were given a refresh token not yet revoked. */
    private static final Set<String> CONSENTED = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private static final class Grant {
        final String account;
        final String accessToken;
        final String refreshToken;
        final long expiry;

        Grant(String account, long expiry) {
            int n = COUNTER.incrementAndGet();
            this.account = account;
            this.accessToken = "ya29.access-" + n;
            this.refreshToken = "1/refresh-" + n;
            this.expiry = expiry;
        }
    }

    static {
        reset();
    }

    /**
     * The first account consents, for tokens of an hour, and no account has consented before.
     * Codes and tokens already given stay.
     */
    public static void reset() {
        CONSENTED.clear();
        sAccount = "linh";
        sRefuse = false;
        sExpiresIn = 3600;
    }

    /**
     * Whether the token was given and not revoked.
     */
    public static boolean isLive(String token) {
        return TOKENS.containsKey(token);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StubServers.query(exchange);
        try {
            if (path.equals("/o/oauth2/auth")) {
                consent(exchange, query);
            } else if (path.equals("/o/oauth2/token")) {
                token(exchange, StubServers.parseQuery(StubServers.readBody(exchange)));
            } else if (path.equals("/o/oauth2/revoke")) {
                revoke(exchange, query.get("token"));
            } else if (path.equals("/oauth2/v1/userinfo")) {
                userInfo(exchange, query.get("access_token"));
            } else if (path.equals("/youtube/v3/channels") && "true".equals(query.get("mine"))) {
                channels(exchange, query.get("access_token"));
            } else if (path.startsWith("/picture/")) {
                byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(png);
                }
            } else {
                StubServers.send(exchange, 404, "text/plain", "Not Found");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Redirects to redirect_uri with a fresh code, or with error=access_denied when refusing.
     */
    private void consent(HttpExchange exchange, Map<String, String> query) throws IOException {
        String answer = "error=access_denied";
        if (!sRefuse) {
            String code = "4-code-" + COUNTER.incrementAndGet();
            CODES.put(code, sAccount);
            answer = "code=" + code;
        }
        exchange.getResponseHeaders().set("Location", query.get("redirect_uri") + "?" + answer);
        exchange.sendResponseHeaders(302, -1);
    }

    /**
     * Exchanges a code it gave, once, for an access token, with a refresh token at the account's
     * first consent.
     */
    private void token(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
        String account = form.get("code") == null ? null : CODES.remove(form.get("code"));
        if (account == null || !"authorization_code".equals(form.get("grant_type"))) {
            StubServers.sendJson(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        Grant grant = new Grant(account, System.currentTimeMillis() + sExpiresIn * 1000L);
        TOKENS.put(grant.accessToken, grant);
        JSONObject answer = new JSONObject().put("access_token", grant.accessToken).put("token_type", "Bearer")
                .put("expires_in", sExpiresIn);
        if (CONSENTED.add(account)) {
            TOKENS.put(grant.refreshToken, grant);
            answer.put("refresh_token", grant.refreshToken);
        }
        StubServers.sendJson(exchange, 200, answer.toString());
    }

    /**
     * Revoking either token of a grant ends both.
     */
    private void revoke(HttpExchange exchange, String token) throws IOException {
        Grant grant = token == null ? null : TOKENS.get(token);
        if (grant == null) {
            StubServers.sendJson(exchange, 400, "{\"error\":\"invalid_token\"}");
            return;
        }
        TOKENS.remove(grant.accessToken);
        TOKENS.remove(grant.refreshToken);
        CONSENTED.remove(grant.account);
        StubServers.sendJson(exchange, 200, "{}");
    }

    private void userInfo(HttpExchange exchange, String accessToken) throws IOException, JSONException {
        JSONObject account = account(exchange, accessToken);
        if (account != null) {
            StubServers.sendJson(exchange, 200, new JSONObject().put("id", account.getString("id"))
                    .put("name", account.getString("name")).put("picture", account.getString("picture"))
                    .put("email", account.getString("email")).toString());
        }
    }

    private void channels(HttpExchange exchange, String accessToken) throws IOException, JSONException {
        JSONObject account = account(exchange, accessToken);
        if (account == null) {
            return;
        }
        if (!account.has("channel")) {
            StubServers.sendJson(exchange, 403, "{\"error\":{\"code\":403,\"message\":\"youtubeSignupRequired\"}}");
            return;
        }
        JSONObject channel = new JSONObject().put("id", account.getString("channel"));
        StubServers.sendJson(exchange, 200, new JSONObject().put("items", new JSONArray().put(channel)).toString());
    }

    /**
     * The account of a live, unexpired access token; otherwise answers 401 and gives null.
     */
    private JSONObject account(HttpExchange exchange, String accessToken) throws IOException, JSONException {
        Grant grant = accessToken == null ? null : TOKENS.get(accessToken);
        if (grant == null || !grant.accessToken.equals(accessToken) || System.currentTimeMillis() >= grant.expiry) {
            StubServers.sendJson(exchange, 401, "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}");
            return null;
        }
        return new JSONObject(StubServers.readData("google_accounts.json")).getJSONObject(grant.account);
    }
}
