package com.zalrirel.common.utilities;

/**
 * Base of the classes that keep the last error they met: the message is kept for
 * getErrorMessage() and printed, as the library prints its own errors.
 */
public class ErrorManager {
    protected String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Only the latest message is kept: each call overwrites the previous one and also prints it to
     * standard output.
     */
    public void registerError(String where, Exception e) {
        errorMessage = where + ": " + e.toString();
        System.out.println(errorMessage);
    }

    public void registerError(String where, Exception e, String hint) {
        errorMessage = where + ": " + e.toString() + " " + hint;
        System.out.println(errorMessage);
    }
}
