/*
 * Carries the outcome of one registration request together with the Context it ran in, so
 * callbacks can carry on work such as opening the browser.
 */
package co.uk.brironor.mobileapp.service.registration;

import android.content.Context;

import co.uk.brironor.mobileapp.util.error.GameError;

import java.util.HashMap;

public class RegistrationResponse {
    private Context context;
    private GameError error;
    private Throwable exception;
    private String rawResult;
    private HashMap<String, Object> values;

    /**
     * Success forms set rawResult and, optionally, values; error and exception stay null.
     */
    public RegistrationResponse(Context context, String rawResult) {
        this.context = context;
        this.rawResult = rawResult;
    }

    public RegistrationResponse(Context context, String rawResult, HashMap<String, Object> values) {
        this.context = context;
        this.rawResult = rawResult;
        this.values = values;
    }

    /**
     * Failure form; rawResult and values stay null, so getRawResult returns null on this path.
     */
    public RegistrationResponse(Context context, GameError error, Throwable exception) {
        this.context = context;
        this.error = error;
        this.exception = exception;
    }

    public String getRawResult() {
        return this.rawResult;
    }

    public Throwable getException() {
        return this.exception;
    }

    public GameError getError() {
        return this.error;
    }

    public Context getContext() {
        return this.context;
    }

    public HashMap<String, Object> getValues() {
        return this.values;
    }
}
