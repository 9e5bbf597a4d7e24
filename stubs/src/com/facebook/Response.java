// Stand-in for the Facebook SDK's Response, handed to request callbacks; callers read nothing from it.
package com.facebook;

/**
 * Has none of the real Response's getters, such as getError.
 */
public class Response {
}
