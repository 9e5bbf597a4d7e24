// Stand-in for the Facebook SDK's Session: none is open unless a test opens one (openForTest).
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {
    private static Session active;

    private String accessToken;
    private final List<String> permissions;
    private boolean opened = true;
    final GraphUser user;
    final List<GraphUser> friends;

    private Session(String accessToken, GraphUser user, List<GraphUser> friends, List<String> permissions) {
        this.accessToken = accessToken;
        this.user = user;
        this.friends = friends;
        this.permissions = permissions;
    }

    /** For tests only: makes an open session the active one; requests on it deliver user and friends. */
    public static Session openForTest(String accessToken, GraphUser user, List<GraphUser> friends,
                                      String... permissions) {
        active = new Session(accessToken, user, friends, new ArrayList<String>(Arrays.asList(permissions)));
        return active;
    }

    public static Session getActiveSession() {
        return active;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isClosed() {
        // Exactly the opposite of isOpened here; a real session can be neither, as while it is
        // created or opening.
        return !opened;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    /** No permission screen exists here: the request ends with nothing granted. */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Always false; the real session returns true when the result belongs to its own log-in or
        // permission request.
        return false;
    }

    public void closeAndClearTokenInformation() {
        opened = false;
        accessToken = null;
        permissions.clear();
    }

    public static class NewPermissionsRequest {

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
        }
    }
}
