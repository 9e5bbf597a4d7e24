// Stand-in for the Parse SDK's LogInCallback: a cancelled log-in is done(null, null).
package com.parse;

public abstract class LogInCallback {

    public abstract void done(ParseUser user, ParseException err);
}
