/*
 * Sends a GameError to the log, to a reporting hook and to a popup dialog. error() always logs
 * first and then calls reportError only when the constant's report flag is set; the shorter
 * overloads pass null for any title or throwable they lack. displayError() fills each blank
 * argument from the constant's own title and message, or with a localized OK label, before handing
 * everything to Util.showPopupMessage. displayIfNetworkError() shows only the connection-type
 * errors and returns whether it did.
 */
package co.uk.brironor.mobileapp.util.error;

import android.content.Context;
import android.content.DialogInterface;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;

public class ErrorManager {

    /**
     * The simple class name, so every log line from here is tagged "ErrorManager".
     */
    final private static String logTag = ErrorManager.class.getSimpleName();

    public static void error(Context context, GameError error) {
        error(context, error, null, null);
    }


    public static void error(Context context, GameError error, String title) {
        error(context, error, title, null);
    }

    public static void error(Context context, GameError error, Throwable throwable) {
        error(context, error, null, throwable);
    }

    /**
     * Logging runs before the report check, so every error is logged even when it is not reported.
     */
    public static void error(Context context, GameError error, String title, Throwable throwable) {
        logError(error, title, throwable);
        if (error.isReport()) {
            reportError(context, error, title);
        }
    }

    public static void reportError(Context context, GameError error, String title) {
    }

    public static void logError(GameError error, String title, Throwable throwable) {

        StringBuilder log = new StringBuilder();
        // A null title is appended as the text "null" by StringBuilder, e.g.
        // ERR_SERVICE_CONN_FAILED with no title logs "701 : null".
        log.append(error.getCode()).append(" : ").append(title);

        if (throwable == null) {
            // A fresh Throwable records the stack at this point, so the log still shows where
            // logError was called when the caller passed no exception.
            throwable = new Throwable();
        }

        Logger.e(logTag, log.toString(), throwable);
    }



    public static void displayError(Context context, GameError error) {
        displayError(context, error, true, null);
    }

    public static void displayError(Context context, GameError error, String errTitle, String errMessage, String buttonText) {
        displayError(context, error, errTitle, errMessage, buttonText, null, null, true, null);
    }

    public static void displayError(Context context, GameError error, boolean cancelable, DialogInterface.OnClickListener onClickListener) {
        displayError(context, error, null, null, null, null, null, cancelable, onClickListener);
    }

    public static void displayError(Context context, GameError error, String errTitle, String errMessage, String buttonText,
                                    String negativeText, String neutralText,
                                    boolean cancelable,
                                    DialogInterface.OnClickListener onClickListener) {

        // Returns without showing anything when there is no context to build the dialog from, or
        // when neither the argument nor the constant supplies a message.
        if (context == null ||
                (Util.isNullOrEmpty(errMessage) && Util.isNullOrEmpty(error.getMessage()))) {
            return;
        }

        if (Util.isNullOrEmpty(errTitle)) {
            errTitle = error.getTitle();
        }

        if (Util.isNullOrEmpty(errMessage)) {
            errMessage = error.getMessage();
        }

        if (Util.isNullOrEmpty(buttonText)) {
            // The label is resolved through the context, which the guard above has already checked
            // for null.
            buttonText = context.getString(R.string.ok);
        }

        Util.showPopupMessage(context, errTitle, errMessage, buttonText, negativeText, neutralText, cancelable, onClickListener);
    }

    /***
     * Used for displaying the no network and error service generic error messages
     * @param context
     * @param error
     * @return returns true if build an display popup message
     */
    public static boolean displayIfNetworkError(Context context, GameError error){
        // Matches only 901, 701 and 702 by identity, so a null error returns false and the
        // content-server codes 601 and 602 are not shown here; a match opens a cancelable dialog
        // with no click listener.
        if ( (error != null && error == GameError.ERR_GENERIC_NO_NETWORK)
                || error == GameError.ERR_SERVICE_CONN_FAILED
                || error == GameError.ERR_SERVICE_CONN_TIMED_OUT ) {

            ErrorManager.displayError(context, error);
            return true;
        }

        return false;
    }

}
