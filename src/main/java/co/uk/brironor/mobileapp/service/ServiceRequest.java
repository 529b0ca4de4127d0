package co.uk.brironor.mobileapp.service;

import android.content.Context;
import android.os.AsyncTask;

import co.uk.brironor.mobileapp.util.Constants;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.GameError;

import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One SOAP call to a web service. The body is the operation element alone; it is wrapped in the
 * envelope of the method's MicroService and posted to that service's endpoint with the method's
 * SOAPAction. execute(context[, customData]) sends it on a background thread and calls the
 * listener back on the main thread; executeInThread sends it on the calling thread.
 *
 * Error replies carry an ErrorCode element (inside a SOAP Fault, with HTTP 500); its code is
 * mapped with GameError.getErrorFromCode, falling back to ERR_WEBSERVICE_ERR_UNKNOWN.
 */
public class ServiceRequest extends AsyncTask<Object, Void, ServiceResponse> {

    private static String logTag = "ServiceRequest";

    /**
     * Used for both connecting and reading.
     */
    private static final int TIMEOUT = 30000;

    private ServiceMethod method;
    private String body;
    private ServiceListener listener;
    private ServiceResultHandler handler;
    private Object requestData;
    /**
     * When true, the raw reply of a successful call is cached under the method's full name.
     */
    private boolean cacheResult;
    private boolean parseAsDom = true;
    /**
     * Travels with the request only; nothing reads it back.
     */
    private String customData;

    /**
     * A request that is never sent, used to carry the method of an error response.
     */
    public ServiceRequest(ServiceMethod method) {
        this(method, null, null, null, null, false);
    }

    public ServiceRequest(ServiceMethod method, String body, ServiceListener listener) {
        this(method, body, listener, null, null, false);
    }

    public ServiceRequest(ServiceMethod method, String body, ServiceListener listener, ServiceResultHandler handler) {
        this(method, body, listener, handler, null, false);
    }

    /**
     * @param handler     builds the response from the reply; when null the response holds the raw
     *                    reply and its root element with no result
     * @param requestData returned unchanged by getRequestData, for the handler and listener
     * @param cacheResult cache the raw reply when the call succeeds
     */
    public ServiceRequest(ServiceMethod method, String body, ServiceListener listener, ServiceResultHandler handler,
                          Object requestData, boolean cacheResult) {
        this.method = method;
        this.body = body;
        this.listener = listener;
        this.handler = handler;
        this.requestData = requestData;
        this.cacheResult = cacheResult;
    }

    public ServiceMethod getMethod() {
        return method;
    }

    public Object getRequestData() {
        return requestData;
    }

    /**
     * When false, the reply is not parsed: the handler gets a null root element and the response
     * only the raw text.
     */
    public void setParseAsDom(boolean parseAsDom) {
        this.parseAsDom = parseAsDom;
    }

    /**
     * Sends the request on the calling thread, which must not be the main thread, calls the
     * listener there and returns the response.
     */
    public ServiceResponse executeInThread(Context context, String customData) {
        this.customData = customData;
        Util.activeCalls++;
        ServiceResponse response;
        try {
            response = send(context);
        } finally {
            Util.activeCalls--;
        }
        notifyListener(response);
        return response;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the thread that called execute, before anything is sent.
        Util.activeCalls++;
    }

    /**
     * params[0] is the Context, params[1] the optional custom data.
     */
    @Override
    protected ServiceResponse doInBackground(Object... params) {
        if (params.length > 1) {
            customData = (String) params[1];
        }
        return send((Context) params[0]);
    }

    @Override
    protected void onPostExecute(ServiceResponse response) {
        Util.activeCalls--;
        notifyListener(response);
    }

    private void notifyListener(ServiceResponse response) {
        if (listener == null) {
            return;
        }
        if (response.isError()) {
            listener.serviceResponseError(response);
        } else {
            listener.serviceResponseSuccess(response);
        }
    }

    /**
     * Posts the envelope, maps failures to GameErrors, runs the handler and caches a successful
     * reply when asked to.
     */
    private ServiceResponse send(Context context) {
        int status;
        String rawResult;
        HttpURLConnection connection = null;
        try {
            String endpoint = method.getMicroService().getEndpoint(context);
            Logger.d(logTag, "Sending " + method.getFullName() + " to " + endpoint);
            byte[] envelope = method.getMicroService().createEnvelope(body).getBytes("UTF-8");

            connection = (HttpURLConnection) URLConnectionInstrumentation.openConnection(new URL(endpoint).openConnection());
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + method.getSoapAction() + "\"");
            if (Constants.USER_AGENT_STRING != null) {
                connection.setRequestProperty("User-Agent", Constants.USER_AGENT_STRING);
            }
            connection.setFixedLengthStreamingMode(envelope.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(envelope);
            } finally {
                out.close();
            }

            status = connection.getResponseCode();
            // Error statuses carry their body on the error stream.
            rawResult = Util.readStream(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
        } catch (SocketTimeoutException e) {
            Logger.e(logTag, "Timed out calling " + method.getFullName(), e);
            return new ServiceResponse(this, GameError.ERR_SERVICE_CONN_TIMED_OUT);
        } catch (IOException e) {
            Logger.e(logTag, "Failed to connect for " + method.getFullName(), e);
            return new ServiceResponse(this, GameError.ERR_SERVICE_CONN_FAILED);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        Logger.d(logTag, method.getFullName() + " returned " + status);
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            return new ServiceResponse(this, GameError.ERR_SERVICE_STATUS_CODE_401);
        }

        // Error replies are always parsed to read their code, whatever parseAsDom says.
        Element root = null;
        if (rawResult.length() > 0 && (parseAsDom || status != HttpURLConnection.HTTP_OK)) {
            try {
                Document document = Util.getDocument(rawResult);
                if (document != null) {
                    root = document.getDocumentElement();
                }
            } catch (Exception e) {
                Logger.e(logTag, "Failed to parse reply of " + method.getFullName(), e);
            }
        }

        if (root != null && (Util.getFirstElement(root, "Fault") != null || Util.getFirstElement(root, "ErrorCode") != null)) {
            return new ServiceResponse(this, getErrorFromReply(root));
        }
        if (status != HttpURLConnection.HTTP_OK) {
            return new ServiceResponse(this, GameError.ERR_SERVICE_STATUS_CODE_NOT_200);
        }
        if (rawResult.length() == 0) {
            return new ServiceResponse(this, GameError.ERR_SERVICE_NO_DATA_RETURNED);
        }
        if (parseAsDom && root == null) {
            return new ServiceResponse(this, GameError.ERR_SERVICE_GENERIC_ERROR);
        }

        ServiceResponse response;
        try {
            if (handler != null) {
                response = handler.processResult(this, rawResult, root);
            } else {
                response = new ServiceResponse(this, rawResult, root, null);
            }
        } catch (Exception e) {
            Logger.e(logTag, "Failed to process reply of " + method.getFullName(), e);
            return new ServiceResponse(this, GameError.ERR_SERVICE_GENERIC_ERROR);
        }

        // Cached before the listener runs, so it can read the new values back from the cache.
        if (cacheResult && !response.isError()) {
            GameCacheStore.cacheServiceResult(context, method, rawResult);
            if (method == ServiceMethod.GET_ACCOUNT_SUMMARY) {
                GameCacheStore.clearCachedWalletBalance();
            }
        }
        return response;
    }

    /**
     * The code in the reply's ErrorCode element; ERR_WEBSERVICE_ERR_UNKNOWN when it is missing,
     * not a number or not a known code.
     */
    private GameError getErrorFromReply(Element root) {
        String code = Util.getElementValue(root, "ErrorCode");
        Logger.e(logTag, method.getFullName() + " failed with error code " + code);
        GameError error = null;
        if (code != null) {
            try {
                error = GameError.getErrorFromCode(Integer.parseInt(code.trim()));
            } catch (NumberFormatException e) {
                // Not a number, reported as unknown
            }
        }
        return error != null ? error : GameError.ERR_WEBSERVICE_ERR_UNKNOWN;
    }
}
