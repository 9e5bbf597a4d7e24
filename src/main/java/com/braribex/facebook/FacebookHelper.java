/*
 * Static entry points that tie Parse's Facebook login to the Graph requests and permission checks
 * the app uses. Both authorizeFacebook variants log in with the "email" permission through a
 * BaseLoginCallback subclass, which records analytics first. On success they queue a friends
 * request whose callback starts the save service; on failure they uncheck the given toggle.
 * updateFacebookFriends reuses that callback to start the sync service instead, and
 * parseFacebookFriends builds the Person list it sends.
 */
package com.braribex.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.ToggleButton;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.braribex.model.Person;
import com.braribex.util.PhotoUtil;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookHelper {

    public static void authorizeFacebook(final Context outerContext, final int analyticsScreen, final ToggleButton facebook) {
        List<String> permissions = Arrays.asList("email");
        // The context is cast to Activity, so callers must pass one; the login callback itself
        // receives the application context.
        ParseFacebookUtils.logIn(permissions, (Activity) outerContext, new BaseLoginCallback(
                outerContext.getApplicationContext(), analyticsScreen) {
            @Override
            public void done(ParseUser user, ParseException err) {
                // super.done logs the analytics event before the success or failure handling
                // below.
                super.done(user, err);
                if (user != null) {
                    Request friendsRequest = Request.newMyFriendsRequest(ParseFacebookUtils.getSession(),
                            new BaseFriendsRequestCallback(outerContext.getApplicationContext(), true));
                    friendsRequest.executeAsync();
                    
                    // Unlike the Handler overload, this variant goes on to request publish
                    // permissions after starting the friends fetch.
                    FacebookHelper.askPublishPermissions(outerContext, facebook);
                } else {
                	facebook.setChecked(false);
                }
            }
        });
    }
    
    public static void authorizeFacebook(final Context outerContext, final int analyticsScreen, final Handler handler, final ToggleButton facebook) {
        List<String> permissions = Arrays.asList("email");
        ParseFacebookUtils.logIn(permissions, (Activity) outerContext, new BaseLoginCallback(
                outerContext.getApplicationContext(), analyticsScreen) {
            @Override
            public void done(ParseUser user, ParseException err) {
                super.done(user, err);
                if (user != null) {
                	
                    // The me and friends requests run in one asynchronous batch. Profile fields
                    // reach the handler through BaseMeRequestCallback, while friends go to the
                    // save service.
                    Request meRequest = Request.newMeRequest(ParseFacebookUtils.getSession(),
                            new BaseMeRequestCallback(handler));
                    
                    Request friendsRequest = Request.newMyFriendsRequest(ParseFacebookUtils.getSession(),
                            new BaseFriendsRequestCallback(outerContext.getApplicationContext(), true));
                    
                    Request.executeBatchAsync(meRequest, friendsRequest);
                } else {
                	facebook.setChecked(false);
                }
            }
        });
    }

    public static void askPublishPermissions(final Context context, final ToggleButton facebook) {
        // A new permissions request is made only when the session lacks either publish permission.
        if (!arePublishPermissionsEnabled(ParseFacebookUtils.getSession())) {
            Session.NewPermissionsRequest permissions = new Session.NewPermissionsRequest((Activity) context, Arrays.asList("publish_actions", "publish_stream"));
            ParseFacebookUtils.getSession().requestNewPublishPermissions(permissions);
        }
    }
    
    public static void updateFacebookFriends(Context context) {

        Request friendsRequest = Request.newMyFriendsRequest(ParseFacebookUtils.getSession(),
                new BaseFriendsRequestCallback(context, false));

        Request.executeBatchAsync(friendsRequest);
    }

    public static boolean arePublishPermissionsEnabled(Session session) {
        if (session != null) {
            if (session.isOpened()) {
                // Both permissions must be granted; a null or unopened session counts as not
                // enabled.
                return session.getPermissions().contains("publish_actions") && session.getPermissions().contains("publish_stream");
            }
        }
        return false;
    }

    public static List<Person> parseFacebookFriends (List<GraphUser> users) {
        List<Person> friends = new ArrayList<Person>();

        for (GraphUser user : users) {
            // Each friend becomes a Person built from the name, a photo URL derived from the
            // Facebook id, the id itself, and false. An empty input yields an empty list.
            friends.add(new Person(user.getName(), PhotoUtil.getFacebookPersonsUrl(user.getId()), user.getId(), false));
        }

        return friends;
    }
}
