package co.uk.brironor.mobileapp.service;

import android.content.Context;
import android.os.AsyncTask;

import co.uk.brironor.mobileapp.util.BuildSettings;
import co.uk.brironor.mobileapp.util.Constants;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.GameError;

import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * One CMS call: GET {cms_url}{action}, with the params as the query string. Runs on a background
 * thread and calls the listener back on the main thread with the reply's document element. The
 * four screens are cached under their method name before the listener is called.
 */
public class CMSRequest extends AsyncTask<Context, Void, CMSResponse> {

    private static String logTag = "CMSRequest";

    /**
     * Used for both connecting and reading.
     */
    private static final int TIMEOUT = 30000;

    private CMSMethod method;
    private String action;
    private HashMap<String, String> params;
    private CMSListener listener;

    /**
     * A request that is never sent, used to carry the method of an error response. Its params
     * are empty, never null.
     */
    public CMSRequest(CMSMethod method) {
        this(method, null, new HashMap<String, String>(), null);
    }

    public CMSRequest(CMSMethod method, String action, CMSListener listener) {
        this(method, action, new HashMap<String, String>(), listener);
    }

    public CMSRequest(CMSMethod method, String action, HashMap<String, String> params, CMSListener listener) {
        this.method = method;
        this.action = action;
        this.params = params;
        this.listener = listener;
    }

    public CMSMethod getMethod() {
        return method;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    @Override
    protected CMSResponse doInBackground(Context... contexts) {
        Context context = contexts[0];
        int status;
        String rawResult;
        HttpURLConnection connection = null;
        try {
            StringBuilder url = new StringBuilder(BuildSettings.getBuildSettings(context).getCmsUrl()).append(action);
            // A param with a null value is left out of the query.
            String separator = "?";
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    separator = "&";
                }
            }
            Logger.d(logTag, "Requesting " + url);

            connection = (HttpURLConnection) URLConnectionInstrumentation.openConnection(new URL(url.toString()).openConnection());
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("GET");
            if (Constants.USER_AGENT_STRING != null) {
                connection.setRequestProperty("User-Agent", Constants.USER_AGENT_STRING);
            }
            status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Logger.e(logTag, method + " returned " + status);
                return new CMSResponse(this, GameError.ERR_CMS_STATUS_CODE_NOT_200);
            }
            rawResult = Util.readStream(connection.getInputStream());
        } catch (MalformedURLException e) {
            Logger.e(logTag, "Invalid CMS url for " + method, e);
            return new CMSResponse(this, GameError.ERR_CMS_MALFORMED_REQUEST);
        } catch (SocketTimeoutException e) {
            Logger.e(logTag, "Timed out requesting " + method, e);
            return new CMSResponse(this, GameError.ERR_CMS_CONN_TIMED_OUT);
        } catch (IOException e) {
            Logger.e(logTag, "Failed to connect for " + method, e);
            return new CMSResponse(this, GameError.ERR_CMS_CONN_FAILED);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (rawResult.length() == 0) {
            return new CMSResponse(this, GameError.ERR_CMS_NO_DATA_RETURNED);
        }
        Document document = null;
        try {
            document = Util.getDocument(rawResult);
        } catch (Exception e) {
            Logger.e(logTag, "Failed to parse reply of " + method, e);
        }
        if (document == null) {
            return new CMSResponse(this, GameError.ERR_CMS_GENERIC_ERROR);
        }

        // Only the screens without params are read back from the cache. Charts, campaigns and
        // nodes differ per id, so they are not cached under the bare method name.
        switch (method) {
            case GET_HOME_SCREEN:
            case GET_SHOP_SCREEN:
            case GET_COMING_SOON_SCREEN:
            case GET_TRADE_IN_SCREEN:
                GameCacheStore.cacheCmsResult(context, method.toString(), rawResult);
                break;
            default:
                break;
        }
        return new CMSResponse(this, rawResult, document.getDocumentElement());
    }

    @Override
    protected void onPostExecute(CMSResponse response) {
        if (listener == null) {
            return;
        }
        if (response.isError()) {
            listener.cmsResponseError(response);
        } else {
            listener.cmsResponseSuccess(response);
        }
    }
}
