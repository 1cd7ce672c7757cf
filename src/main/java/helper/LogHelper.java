/*
 * Formats a message with String.format and logs it as a warning, tagged with the caller's simple
 * class name.
 */
package helper;

import android.util.Log;

public final class LogHelper {

    /** Logs a formatted warning under the caller's class name. */
    public static void log(Object caller, String format, Object... args) {
        Log.w(caller.getClass().getSimpleName(), String.format(format, args));
    }
}
