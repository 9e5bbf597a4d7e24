/*
 * Checked exception that carries a message and, optionally, the cause it wraps.
 */
package com.braribex.util.exception;

public class ConflictRequestException extends Exception {
	
	public ConflictRequestException(String message) {
        super(message);
    }

    public ConflictRequestException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
