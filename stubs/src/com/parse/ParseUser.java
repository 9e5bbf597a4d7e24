// Stand-in for the Parse SDK's ParseUser: the user a log-in callback is handed.
package com.parse;

public class ParseUser {

    public static void enableAutomaticUser() {
    }
}
