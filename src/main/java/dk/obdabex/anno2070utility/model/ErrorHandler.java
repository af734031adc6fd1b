/*
 * Logs the exception's stack trace with the message as tag, then throws an Error with that
 * message, so callers never continue.
 */
package dk.obdabex.anno2070utility.model;

import android.util.Log;

public class ErrorHandler {
    
    /**
     * Give up
     * @param ex
     * @param message
     */
    public static void fatalException(Exception ex, String message) {
        Log.e(message, Log.getStackTraceString(ex));
        throw new Error(message);
    }
}
