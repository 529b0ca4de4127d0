/*
 * Loads the discovery document in the background and hands its JSON text to the listener. It also
 * provides openConnection and TIMEOUT, which EndSessionRequest and ExchangeTokenRequest use for
 * their own calls. doInBackground maps a non-200 status and an IOException to the same error, so
 * the listener cannot tell the two apart. onPostExecute then routes the response according to
 * whether it holds an error.
 */
package co.uk.brironor.mobileapp.service.registration;

import android.content.Context;
import android.os.AsyncTask;

import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.GameError;

import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the OpenID Connect discovery document. The listener gets the JSON text on success, or
 * ERR_SERVICE_REGISTRATION_CONFIG_CONNECTION, on the main thread.
 */
public class GetConfigurationRequest extends AsyncTask<Object, Void, RegistrationResponse> {

    private static String logTag = "GetConfigurationRequest";

    /**
     * Used for both connecting and reading by all the sign-in requests.
     */
    static final int TIMEOUT = 30000;

    private Context context;
    private String url;
    private RegistrationRequestListener listener;

    public GetConfigurationRequest(Context context, String url, RegistrationRequestListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected RegistrationResponse doInBackground(Object... params) {
        HttpURLConnection connection = null;
        try {
            Logger.d(logTag, "Requesting " + url);
            connection = openConnection(url);
            connection.setRequestMethod("GET");
            int status = connection.getResponseCode();
            // Only 200 counts here. A 204, which EndSessionRequest would accept, fails as
            // ERR_SERVICE_REGISTRATION_CONFIG_CONNECTION.
            if (status != HttpURLConnection.HTTP_OK) {
                return new RegistrationResponse(context, GameError.ERR_SERVICE_REGISTRATION_CONFIG_CONNECTION,
                        new IOException("Configuration request returned " + status));
            }
            return new RegistrationResponse(context, Util.readStream(connection.getInputStream()));
        } catch (IOException e) {
            Logger.e(logTag, "Failed to load configuration", e);
            return new RegistrationResponse(context, GameError.ERR_SERVICE_REGISTRATION_CONFIG_CONNECTION, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(RegistrationResponse response) {
        if (response.getError() != null) {
            listener.error(response);
        } else {
            listener.success(response);
        }
    }

    /**
     * A connection to url with the sign-in timeouts set.
     */
    static HttpURLConnection openConnection(String url) throws IOException {
        // The connection goes through New Relic's URLConnectionInstrumentation so the call is
        // monitored. The cast needs an http or https URL, because other schemes do not give an
        // HttpURLConnection.
        HttpURLConnection connection = (HttpURLConnection) URLConnectionInstrumentation.openConnection(new URL(url).openConnection());
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }
}
