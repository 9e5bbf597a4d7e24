/*
 * Checked exception that carries a message and, optionally, the underlying cause that triggered
 * it.
 */
package com.braribex.util.exception;

public class UnauthorizedRequestException extends Exception {

    public UnauthorizedRequestException(String message) {
        super(message);
    }

    public UnauthorizedRequestException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
