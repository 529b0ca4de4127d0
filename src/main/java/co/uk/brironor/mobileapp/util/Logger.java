/*
 * Wraps android.util.Log so that a null message is logged as "[null]" instead of being passed on.
 * v, d and i write only when Constants.TEST is set, while w, e and f write in every build. Only v
 * uses Log.v; every other method writes through Log.d whatever its name.
 */
package co.uk.brironor.mobileapp.util;

import android.util.Log;

public class Logger
{

    ///////////
    // DEBUG //
    ///////////
    public static void v(String tag, String message)
    {
        if (Constants.TEST) Log.v(tag, message == null ? "[null]" : message);
    }

    public static void d(String tag, String message)
    {
        if (Constants.TEST) Log.d(tag, message == null ? "[null]" : message);
    }

    public static void i(String tag, String message)
    {
        // Logs at debug priority, exactly like d.
        if (Constants.TEST) Log.d(tag, message == null ? "[null]" : message);
    }

    //////////////
    // WARNINGS //
    //////////////
    public static void w(String tag, String message)
    {
        if (message == null) message = "[null]";
        // Not gated by Constants.TEST, so warnings reach the log in every build, at debug
        // priority.
        Log.d(tag, message);
    }

    public static void w(String tag, String message, Throwable t)
    {
        if (message == null) message = "[null]";
        Log.d(tag, message, t);
    }

    ////////////
    // ERRORS //
    ////////////
    public static void e(String tag, String message)
    {
        if (message == null) message = "[null]";
        Log.d(tag, message);
    }

    public static void e(String tag, String message, Throwable t)
    {
        if (message == null) message = "[null]";
        // The Throwable overloads pass t to Log, which appends its stack trace to the message.
        Log.d(tag, message, t);
    }

    ////////////
    // FATALS //
    ////////////
    public static void f(String tag, String message)
    {
        if (message == null) message = "[null]";
        Log.d(tag, message);
    }

    public static void f(String tag, String message, Throwable t)
    {
        if (message == null) message = "[null]";
        Log.d(tag, message, t);
    }
}
