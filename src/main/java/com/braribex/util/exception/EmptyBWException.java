/*
 * Checked exception that carries a message and, optionally, the cause it wraps.
 */
package com.braribex.util.exception;

public class EmptyBWException extends Exception {
    
    public EmptyBWException(String message) {
        super(message);
    }

    public EmptyBWException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
