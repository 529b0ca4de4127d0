/*
 * Drives OpenID Connect sign-in and logout through the device browser. startRegistration fetches
 * the discovery document, stores its endpoints in static fields and opens the authorization URL
 * with a fresh random state. When the redirect comes back, exchangeCodeForToken checks that state,
 * trades the code for tokens and loads the account summary; that reply, success or error, ends
 * sign-in. logout refetches the discovery document and opens the end-session URL with the stored
 * ID token. Endpoints and lastState are static, so every instance shares them and the latest start
 * wins.
 */
package co.uk.brironor.mobileapp.service.registration;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import co.uk.brironor.mobileapp.service.ServiceListener;
import co.uk.brironor.mobileapp.service.ServiceMethod;
import co.uk.brironor.mobileapp.service.ServiceProvider;
import co.uk.brironor.mobileapp.service.ServiceResponse;
import co.uk.brironor.mobileapp.util.BuildSettings;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.GameError;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationService implements ServiceListener {
    private static final String CLAIMS_EMAIL = "email";
    private static final String CLAIMS_NAME = "given_name";
    private static final String CLAIMS_REWARD_NUMBER = "http://schemas.example/claims/loyaltyscheme";
    private static final String CLAIMS_SURNAME = "family_name";
    private static final String AUTHORIZATION_ENDPOINT = "authorization_endpoint";
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String END_SESSION_ENDPOINT = "end_session_endpoint";
    private static final String JWKS_URI = "jwks_uri";
    private static final String LOGOUT_REDIRECT_URI = "exampleapp://auth.example/logout";
    private static final String REDIRECT_URI = "exampleapp://auth.example/authentication";
    private static final String SCOPE = "openid info gameId reward mobile";
    private static final String TOKEN_ENDPOINT = "token_endpoint";
    /**
     * Filled from the discovery document; these stay empty until a configuration fetch succeeds,
     * and all instances share them.
     */
    private static String authorizationEndpoint = "";
    private static String endSessionEndpoint = "";
    private static String jwksUri = "";
    /**
     * State sent with the latest authorization or logout request; exchangeCodeForToken accepts
     * only a redirect that echoes this exact value.
     */
    private static String lastState = "";
    private static String tokenEndpoint = "";
    /**
     * Client secrets keyed by the build setting name that GameCacheStore reports; several names
     * share one secret.
     */
    static HashMap<String, String> secrets = new HashMap<String, String>() {
        {
            put("Dev", "YOUR_CLIENT_SECRET_A");
            put("AppCentric UAT Live", "YOUR_CLIENT_SECRET_A");
            put("Test01", "YOUR_CLIENT_SECRET_B");
            put("AppCentric UAT T1", "YOUR_CLIENT_SECRET_B");
            put("OAT", "YOUR_CLIENT_SECRET_B");
            put("AppCentric UAT OAT", "YOUR_CLIENT_SECRET_B");
            put("Live", "YOUR_CLIENT_SECRET_A");
        }
    };
    private RegistrationServiceListener listener;

    public RegistrationService(RegistrationServiceListener listener) {
        this.listener = listener;
    }

    public void startRegistration(Context context) {
        // The discovery document lives at the account config URL plus
        // .well-known/openid-configuration, appended as an already-encoded path.
        Uri uri = Uri.parse(BuildSettings.getBuildSettings(context).getAccountConfigUrl()).buildUpon().appendEncodedPath(".well-known/openid-configuration").build();
        AsyncTask task = new GetConfigurationRequest(context, uri.toString(), new RegistrationRequestListener() {
            public void success(RegistrationResponse response) {
                try {
                    // get throws JSONException when any of the four keys is absent, which reports
                    // a parse error instead of starting authorization.
                    JSONObject jObject = new JSONObject(response.getRawResult());
                    RegistrationService.authorizationEndpoint = jObject.get(RegistrationService.AUTHORIZATION_ENDPOINT).toString();
                    RegistrationService.tokenEndpoint = jObject.get(RegistrationService.TOKEN_ENDPOINT).toString();
                    RegistrationService.endSessionEndpoint = jObject.get("end_session_endpoint").toString();
                    RegistrationService.jwksUri = jObject.get(RegistrationService.JWKS_URI).toString();
                    // Authorization starts only after every endpoint is stored, so tokenEndpoint
                    // is already set when the browser redirect returns.
                    RegistrationService.this.beginAuthorization(response.getContext(), RegistrationService.authorizationEndpoint);
                } catch (JSONException e) {
                    Logger.e(getClass().getSimpleName(), "Failed to parse Configuration JSON", e);
                    RegistrationService.this.listener.loadConfigurationFailed(GameError.ERR_SERVICE_REGISTRATION_CONFIG_PARSE, e);
                }
            }

            public void error(RegistrationResponse response) {
                RegistrationService.this.listener.loadConfigurationFailed(response.getError(), response.getException());
            }
        });
        // Runs asynchronously; startRegistration returns before any listener callback fires.
        task.execute();
    }

    private void beginAuthorization(Context context, String endpoint) {
        // Each attempt generates a new state that replaces the earlier one, so only the latest
        // browser redirect can pass validation.
        lastState = createState();
        // Authorization code request; the code and state that the server sends back to
        // REDIRECT_URI are what exchangeCodeForToken expects.
        Uri uri = Uri.parse(endpoint).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("scope", SCOPE)
                .appendQueryParameter("state", lastState)
                .build();
        this.listener.startingAuthentication();
        Util.browseUrl(context, uri.toString());
    }

    private String createState() {
        SecureRandom random = new SecureRandom();
        // Draws 130 random bits and prints them as a non-negative decimal of at most 40 digits,
        // since 2^130 is about 1.4 × 10^39.
        return new BigInteger(130, random).toString();
    }

    public void exchangeCodeForToken(final Context context, String code, String state) {
        // Rejects the redirect before any network call when either state is empty or the two
        // differ; if lastState is still "" because the process restarted, validation fails here.
        if (Util.isNullOrEmpty(lastState) || Util.isNullOrEmpty(state) || !state.equals(lastState)) {
            this.listener.getTokenFailed(GameError.ERR_SERVICE_REGISTRATION_FAILED_TO_VALIDATE_AUTHENTICATION_STATE, new Throwable("Authentication State Invalid"));
            return;
        }

        // tokenEndpoint is only known after startRegistration's configuration fetch has succeeded
        // in this process.
        if (!Util.isNullOrEmpty(tokenEndpoint)) {
            AsyncTask task = new ExchangeTokenRequest(context, tokenEndpoint, code, REDIRECT_URI, createAuthHeader(context), BuildSettings.getBuildSettings(context).getAccountConfigUrl(), CLIENT_ID, jwksUri, new RegistrationRequestListener() {
                @Override
                public void success(RegistrationResponse response) {
                    // A successful exchange does not end sign-in yet; the account summary is
                    // fetched with this service as listener, and its reply ends sign-in.
                    ServiceProvider.getAccountSummary(context, RegistrationService.this);
                }

                @Override
                public void error(RegistrationResponse response) {
                    listener.getTokenFailed(response.getError(), response.getException());
                }
            });
            task.execute();
        } else {
            this.listener.getTokenFailed(GameError.ERR_SERVICE_REGISTRATION_TOKEN_ENDPOINT_INVALID, new Throwable("Token Endpoint Invalid"));
        }
    }

    /**
     * Creates the basic authentication header using values based on the client id/secret in a base 64
     * encoded form
     *
     * @return the basic authentication header to identify the client to the authorization server
     */
    private String createAuthHeader(Context context) {
        // The build setting name picks which entry of secrets is used.
        String buildKey = GameCacheStore.getBuildSettingName(context);
        Logger.e("REG", buildKey);
        String secret = secrets.get(buildKey);

        // build the auth header
        String authHeader = CLIENT_ID + ":" + secret.trim();
        // NO_WRAP keeps the Base64 output on one line with no trailing newline; getBytes uses the
        // platform default charset.
        return Base64.encodeToString(authHeader.getBytes(),Base64.NO_WRAP);
    }


    /**
     * Only the account summary request ends sign-in; replies to other methods are ignored.
     */
    public void serviceResponseSuccess(ServiceResponse response) {
        if (response.getRequest().getMethod() == ServiceMethod.GET_ACCOUNT_SUMMARY) {
            Util.hideProgressHUD();
            this.listener.signInComplete();
        }
    }

    /**
     * A failed summary still completes sign-in, so the outcome reported to the listener is the
     * same either way.
     */
    public void serviceResponseError(ServiceResponse response) {
        if (response.getRequest().getMethod() == ServiceMethod.GET_ACCOUNT_SUMMARY) {
            Util.hideProgressHUD();
            this.listener.signInComplete();
        }
    }


    /**
     * Ends the server session in the background when context, end-session endpoint and ID token
     * are all present. Otherwise, and after either reply, it hides the progress HUD and signals
     * signInComplete.
     */
    private void endSession(Context context) {
        if (context == null || Util.isNullOrEmpty(endSessionEndpoint) || Util.isNullOrEmpty(GameCacheStore.getIdToken(context))){
            Util.hideProgressHUD();
            listener.signInComplete();
            return;
        }

        String idToken = GameCacheStore.getIdToken(context);

        AsyncTask task = new EndSessionRequest(context, endSessionEndpoint, idToken, new RegistrationRequestListener() {
            @Override
            public void success(RegistrationResponse response) {
                Util.hideProgressHUD();
                listener.signInComplete();
            }

            @Override
            public void error(RegistrationResponse response) {
                Util.hideProgressHUD();
                listener.signInComplete();
            }
        });
        task.execute();
    }

    public void logout(final Context context) {
        // Without a stored ID token there is no session to hint at, so logout fails at once and
        // the progress HUD never shows.
        if (Util.isNullOrEmpty(GameCacheStore.getIdToken(context))) {
            listener.gameAccountLogoutFailed();
            return;
        }

        Util.showProgressHUD(context);

        // Refetches the discovery document rather than reading the static endSessionEndpoint, so
        // logout works even when no sign-in ran in this process.
        Uri uri = Uri.parse(BuildSettings.getBuildSettings(context).getAccountConfigUrl()).buildUpon().appendEncodedPath(".well-known/openid-configuration").build();
        AsyncTask task = new GetConfigurationRequest(context, uri.toString(), new RegistrationRequestListener() {
            public void success(RegistrationResponse response) {
                // The HUD is hidden before parsing, so it is gone whether the browser opens or
                // parsing fails.
                Util.hideProgressHUD();
                try {
                    JSONObject jObject = new JSONObject(response.getRawResult());
                    RegistrationService.endSessionEndpoint = jObject.get("end_session_endpoint").toString();
                    RegistrationService.this.beginLogout(context, endSessionEndpoint);
                } catch (JSONException e) {
                    Logger.e(getClass().getSimpleName(), "Failed to parse Configuration JSON", e);
                   listener.gameAccountLogoutFailed();
                }
            }

            public void error(RegistrationResponse response) {
                Util.hideProgressHUD();
                if (listener != null) {
                    listener.gameAccountLogoutFailed();
                }
            }
        });
        task.execute();
    }

    private void beginLogout(Context context, String logoutUri) {
        String idToken = GameCacheStore.getIdToken(context);

        // Logout also replaces lastState, so a later sign-in redirect that carries an earlier
        // state fails validation.
        lastState = createState();
        // End-session request; id_token_hint names the session to end, and the server returns to
        // LOGOUT_REDIRECT_URI with the state.
        Uri uri = Uri.parse(logoutUri).buildUpon()
                .appendQueryParameter("id_token_hint", idToken)
                .appendQueryParameter("post_logout_redirect_uri", LOGOUT_REDIRECT_URI)
                .appendQueryParameter("state", lastState)
                .build();
        Util.browseUrl(context, uri.toString());
    }
}
