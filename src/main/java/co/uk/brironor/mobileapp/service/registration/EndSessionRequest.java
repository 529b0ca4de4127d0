/*
 * Ends the sign-in session on the server in the background and passes the outcome to a
 * RegistrationRequestListener. doInBackground builds the request URL and opens the connection
 * through GetConfigurationRequest.openConnection, so the shared timeouts apply. It turns the
 * status code, or any IOException, into a RegistrationResponse. onPostExecute then sends that
 * response to error or success, depending on whether it holds an error.
 */
package co.uk.brironor.mobileapp.service.registration;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.GameError;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Ends the OpenID Connect session from the app: GET end_session_endpoint?id_token_hint=<id token>.
 * Any 2xx reply is a success. The listener is called on the main thread.
 */
public class EndSessionRequest extends AsyncTask<Object, Void, RegistrationResponse> {

    private static String logTag = "EndSessionRequest";

    private Context context;
    private String endSessionEndpoint;
    private String idToken;
    private RegistrationRequestListener listener;

    public EndSessionRequest(Context context, String endSessionEndpoint, String idToken, RegistrationRequestListener listener) {
        this.context = context;
        this.endSessionEndpoint = endSessionEndpoint;
        this.idToken = idToken;
        this.listener = listener;
    }

    @Override
    protected RegistrationResponse doInBackground(Object... params) {
        HttpURLConnection connection = null;
        try {
            // appendQueryParameter percent-encodes the token. buildUpon keeps any query the
            // endpoint URL already has and adds id_token_hint after it.
            String url = Uri.parse(endSessionEndpoint).buildUpon()
                    .appendQueryParameter("id_token_hint", idToken)
                    .build().toString();
            connection = GetConfigurationRequest.openConnection(url);
            connection.setRequestMethod("GET");
            int status = connection.getResponseCode();
            // For example, 204 passes and its body is read, while 401 or 500 give
            // ERR_SERVICE_STATUS_CODE_NOT_200.
            if (status < 200 || status > 299) {
                Logger.e(logTag, "End session returned " + status);
                return new RegistrationResponse(context, GameError.ERR_SERVICE_STATUS_CODE_NOT_200,
                        new IOException("End session request returned " + status));
            }
            return new RegistrationResponse(context, Util.readStream(connection.getInputStream()));
        } catch (IOException e) {
            Logger.e(logTag, "Failed to end session", e);
            // Connect or read timeouts and failures reading the body all end here as
            // ERR_SERVICE_CONN_FAILED.
            return new RegistrationResponse(context, GameError.ERR_SERVICE_CONN_FAILED, e);
        } finally {
            // The connection is null only when the failure came before openConnection returned.
            // Otherwise it is released on success, on a bad status and on an exception alike.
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
}
