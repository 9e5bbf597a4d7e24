// Stand-in for the Parse SDK's ParseException, the error a log-in callback may be handed.
package com.parse;

/**
 * Has no code or message, unlike the SDK's ParseException with getCode.
 */
public class ParseException extends Exception {
}
