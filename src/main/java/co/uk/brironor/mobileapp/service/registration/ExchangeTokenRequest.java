/*
 * Runs the authorization code grant in doInBackground and then makes a second, app-level token
 * exchange in onPostExecute on the main thread. The background path posts the form, reads
 * access_token and id_token into fields, and calls verifyIdToken. verifyIdToken uses getSigningKey
 * to fetch the jwks, and its claims come back inside a RegistrationResponse. Each stage maps its
 * own failure to a different GameError. onPostExecute reads the accessToken and idToken fields
 * written in the background, which works because AsyncTask runs it after doInBackground has
 * finished. Every HTTP call goes through GetConfigurationRequest.openConnection for the shared
 * timeouts.
 */
package co.uk.brironor.mobileapp.service.registration;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import co.uk.brironor.mobileapp.service.ServiceListener;
import co.uk.brironor.mobileapp.service.ServiceProvider;
import co.uk.brironor.mobileapp.service.ServiceResponse;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.GameError;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exchanges an authorization code for tokens at the token endpoint (client authenticated with
 * Basic auth), verifies the RS256 id_token against the jwks key with the same kid, and checks its
 * issuer, audience and expiry. The account access token is then exchanged for an app access
 * token through ServiceProvider.exchangeToken; once that succeeds the id token, names and email
 * from its claims are stored and the listener gets the claims as values. The listener is called
 * on the main thread.
 */
public class ExchangeTokenRequest extends AsyncTask<Object, Void, RegistrationResponse> {

    private static String logTag = "ExchangeTokenRequest";

    /**
     * Claim names read from the verified payload. Only the reward number is required; the other
     * three only update cached profile values.
     */
    private static final String CLAIMS_EMAIL = "email";
    private static final String CLAIMS_NAME = "given_name";
    /**
     * When this claim is missing or empty, onPostExecute reports
     * ERR_SERVICE_REGISTRATION_TOKEN_INVALID and makes no app token exchange.
     */
    private static final String CLAIMS_REWARD_NUMBER = "http://schemas.example/claims/loyaltyscheme";
    private static final String CLAIMS_SURNAME = "family_name";

    /**
     * JWT parts are base64url encoded without padding.
     */
    private static final int BASE64_URL = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private Context context;
    private String tokenEndpoint;
    private String code;
    private String redirectUri;
    /**
     * Sent after "Basic " exactly as given, so it must already be the encoded client credentials.
     * The form carries no client_id.
     */
    private String basicAuth;
    /**
     * Compared with the iss claim by exact string equality, so a difference in a trailing slash or
     * in letter case fails verification.
     */
    private String issuer;
    /**
     * Must equal aud, or one of its entries when aud is an array.
     */
    private String clientId;
    private String jwksUri;
    private RegistrationRequestListener listener;

    /**
     * Set in the background once the tokens are read, used on the main thread afterwards.
     */
    private String accessToken;
    /**
     * Written to the cache only after ServiceProvider.exchangeToken succeeds.
     */
    private String idToken;

    public ExchangeTokenRequest(Context context, String tokenEndpoint, String code, String redirectUri, String basicAuth,
                                String issuer, String clientId, String jwksUri, RegistrationRequestListener listener) {
        this.context = context;
        this.tokenEndpoint = tokenEndpoint;
        this.code = code;
        this.redirectUri = redirectUri;
        this.basicAuth = basicAuth;
        this.issuer = issuer;
        this.clientId = clientId;
        this.jwksUri = jwksUri;
        this.listener = listener;
    }

    @Override
    protected RegistrationResponse doInBackground(Object... params) {
        String rawResult;
        HttpURLConnection connection = null;
        try {
            // Only code and redirect_uri come from outside, so only they are URL-encoded. The
            // grant type is a literal with nothing to encode.
            String form = "grant_type=authorization_code"
                    + "&code=" + URLEncoder.encode(code, "UTF-8")
                    + "&redirect_uri=" + URLEncoder.encode(redirectUri, "UTF-8");
            byte[] formBytes = form.getBytes("UTF-8");

            connection = GetConfigurationRequest.openConnection(tokenEndpoint);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "Basic " + basicAuth);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "application/json");
            // Fixed-length mode streams the body without buffering. Writing more or fewer bytes
            // than formBytes.length makes the connection fail with an IOException.
            connection.setFixedLengthStreamingMode(formBytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(formBytes);
            } finally {
                // Closing the stream in finally also covers a failed write. The request itself is
                // sent when getResponseCode is called below.
                out.close();
            }

            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // The error body, such as an invalid_grant reply for a code that was already used,
                // is only logged. The listener sees just the status in its message.
                String reply = Util.readStream(connection.getErrorStream());
                Logger.e(logTag, "Token request returned " + status + " " + reply);
                return new RegistrationResponse(context, GameError.ERR_SERVICE_REGISTRATION_LOGIN_FAILED,
                        new IOException("Token request returned " + status));
            }
            rawResult = Util.readStream(connection.getInputStream());
        } catch (IOException e) {
            Logger.e(logTag, "Failed to get token", e);
            return new RegistrationResponse(context, GameError.ERR_SERVICE_REGISTRATION_GET_TOKEN, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // getString throws when either key is missing, so a reply without an id_token stops here
        // and never reaches verification.
        try {
            JSONObject tokens = new JSONObject(rawResult);
            accessToken = tokens.getString("access_token");
            idToken = tokens.getString("id_token");
        } catch (JSONException e) {
            Logger.e(logTag, "Token reply holds no tokens", e);
            return new RegistrationResponse(context, GameError.ERR_SERVICE_REGISTRATION_TOKEN_INVALID, e);
        }

        try {
            // The raw JSON becomes the response text and the verified claims become its values,
            // which onPostExecute reads.
            return new RegistrationResponse(context, rawResult, verifyIdToken(idToken));
        } catch (IOException e) {
            Logger.e(logTag, "Failed to get signing keys", e);
            return new RegistrationResponse(context, GameError.ERR_SERVICE_REGISTRATION_GET_TOKEN, e);
        } catch (Exception e) {
            Logger.e(logTag, "ID token failed verification", e);
            return new RegistrationResponse(context, GameError.ERR_SERVICE_REGISTRATION_TOKEN_VERIFY_FAILED, e);
        }
    }

    @Override
    protected void onPostExecute(final RegistrationResponse response) {
        if (response.getError() != null) {
            listener.error(response);
            return;
        }

        // Declared final so the anonymous listener below can still use the claims after the
        // asynchronous exchange returns.
        final HashMap<String, Object> claims = response.getValues();
        String rewardNumber = claimValue(claims, CLAIMS_REWARD_NUMBER);
        if (Util.isNullOrEmpty(rewardNumber)) {
            listener.error(new RegistrationResponse(context, GameError.ERR_SERVICE_REGISTRATION_TOKEN_INVALID,
                    new Throwable("ID token holds no reward number")));
            return;
        }

        // The new app access token and reward number are stored by exchangeToken itself.
        ServiceProvider.exchangeToken(context, accessToken, rewardNumber, new ServiceListener() {
            @Override
            public void serviceResponseSuccess(ServiceResponse serviceResponse) {
                // The id token and the names are stored only once the app exchange has succeeded.
                // A failed exchange leaves the cached values as they were.
                GameCacheStore.storeIdToken(context, idToken);
                // Claims the token lacks keep the cached values.
                String firstName = claimValue(claims, CLAIMS_NAME);
                String surname = claimValue(claims, CLAIMS_SURNAME);
                String email = claimValue(claims, CLAIMS_EMAIL);
                if (!Util.isNullOrEmpty(firstName)) {
                    GameCacheStore.storeFirstName(context, firstName);
                }
                if (!Util.isNullOrEmpty(surname)) {
                    GameCacheStore.storeSurname(context, surname);
                }
                if (!Util.isNullOrEmpty(email)) {
                    GameCacheStore.storeEmail(context, email);
                }
                listener.success(response);
            }

            @Override
            public void serviceResponseError(ServiceResponse serviceResponse) {
                // The service error is passed on with no throwable, and nothing from the first
                // exchange is stored.
                listener.error(new RegistrationResponse(context, serviceResponse.getError(), null));
            }
        });
    }

    /**
     * Claim values keep their JSON types, and toString turns each into text. For example, a
     * numeric reward number 12345 becomes "12345". A missing claim gives null.
     */
    private static String claimValue(HashMap<String, Object> claims, String claim) {
        Object value = claims.get(claim);
        return value == null ? null : value.toString();
    }

    /**
     * Checks the RS256 signature against the jwks key with the token's kid, then the issuer,
     * audience and expiry.
     *
     * @return the token's claims
     * @throws IOException when the keys cannot be fetched
     */
    private HashMap<String, Object> verifyIdToken(String token) throws IOException, JSONException, GeneralSecurityException {
        // split drops trailing empty strings. A token ending in a dot, as an unsigned JWT does,
        // gives two parts and is rejected here.
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            throw new GeneralSecurityException("ID token is not a signed JWT");
        }
        JSONObject header = new JSONObject(new String(Base64.decode(parts[0], BASE64_URL), "UTF-8"));
        // Only RS256 is accepted, so a header naming none or HS256 is refused before any key is
        // fetched.
        if (!"RS256".equals(header.optString("alg"))) {
            throw new GeneralSecurityException("Unexpected ID token algorithm " + header.optString("alg"));
        }

        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(getSigningKey(header.optString("kid")));
        // The signed input is the header and payload exactly as received, joined by a dot, not
        // JSON re-encoded here. Both are base64url, so US-ASCII covers every character.
        signature.update((parts[0] + "." + parts[1]).getBytes("US-ASCII"));
        if (!signature.verify(Base64.decode(parts[2], BASE64_URL))) {
            throw new GeneralSecurityException("ID token signature is invalid");
        }

        // The payload is parsed only after the signature has checked out.
        JSONObject payload = new JSONObject(new String(Base64.decode(parts[1], BASE64_URL), "UTF-8"));
        if (!issuer.equals(payload.optString("iss"))) {
            throw new GeneralSecurityException("ID token issuer " + payload.optString("iss") + " is not " + issuer);
        }
        // aud may be a single string or an array. With an array, any one entry equal to clientId
        // is enough: ["other", clientId] passes, while ["other"] fails.
        boolean audienceMatches = false;
        Object audience = payload.opt("aud");
        if (audience instanceof JSONArray) {
            JSONArray audiences = (JSONArray) audience;
            for (int i = 0; i < audiences.length(); i++) {
                audienceMatches |= clientId.equals(audiences.optString(i));
            }
        } else {
            // A missing aud (null) or a numeric one never equals the String clientId, so either
            // fails.
            audienceMatches = clientId.equals(audience);
        }
        if (!audienceMatches) {
            throw new GeneralSecurityException("ID token audience does not hold " + clientId);
        }
        // exp is in seconds since the epoch.
        if (payload.getLong("exp") * 1000L <= System.currentTimeMillis()) {
            throw new GeneralSecurityException("ID token has expired");
        }

        // Every payload claim is copied, standard ones included, so callers can read any claim by
        // name.
        HashMap<String, Object> claims = new HashMap<String, Object>();
        Iterator<String> names = payload.keys();
        while (names.hasNext()) {
            String name = names.next();
            claims.put(name, payload.get(name));
        }
        return claims;
    }

    /**
     * The RSA key from jwks_uri whose kid matches; any RSA key when the token has no kid.
     */
    private PublicKey getSigningKey(String kid) throws IOException, JSONException, GeneralSecurityException {
        // The key set is downloaded again on every verification; nothing here caches it.
        HttpURLConnection connection = GetConfigurationRequest.openConnection(jwksUri);
        String jwks;
        try {
            connection.setRequestMethod("GET");
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Key request returned " + status);
            }
            jwks = Util.readStream(connection.getInputStream());
        } finally {
            // Runs on a non-200 status too, before the IOException reaches the caller.
            connection.disconnect();
        }

        JSONArray keys = new JSONObject(jwks).getJSONArray("keys");
        for (int i = 0; i < keys.length(); i++) {
            JSONObject key = keys.getJSONObject(i);
            // When the token has no kid, the first RSA key in the list is used. Otherwise only an
            // exact kid match counts, and a kid absent from the set ends in the exception below.
            if ("RSA".equals(key.optString("kty")) && (Util.isNullOrEmpty(kid) || kid.equals(key.optString("kid")))) {
                // n and e are big-endian unsigned bytes. The signum 1 stops a leading byte of 0x80
                // or above from making the number negative.
                BigInteger modulus = new BigInteger(1, Base64.decode(key.getString("n"), BASE64_URL));
                BigInteger exponent = new BigInteger(1, Base64.decode(key.getString("e"), BASE64_URL));
                return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
            }
        }
        throw new GeneralSecurityException("No signing key found for kid " + kid);
    }
}
