// Stand-in for the Parse SDK's ParseACL: no Parse service, so access lists go nowhere.
package com.parse;

public class ParseACL {

    public static void setDefaultACL(ParseACL acl, boolean withAccessForCurrentUser) {
    }
}
