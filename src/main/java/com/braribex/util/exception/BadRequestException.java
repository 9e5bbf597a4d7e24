/*
 * A checked exception with a message and, through the second constructor, a cause, which is kept
 * for chained stack traces.
 */
package com.braribex.util.exception;

/**
 * Checked exception for an HTTP 400 answer; callers must catch or declare it.
 */
public class BadRequestException extends Exception {

    public BadRequestException(String message) {
        super(message);
    }

    public BadRequestException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
