/*
 * Turns the result of a Facebook friends request into Person objects and hands them to a
 * background service as a parcelable list under the "friends" extra. The firstLaunch flag given at
 * construction decides whether SaveFacebookFriendsService or FacebookSyncService receives them.
 */
package com.braribex.facebook;

import android.content.Context;
import android.content.Intent;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.braribex.model.Person;
import com.braribex.service.FacebookSyncService;
import com.braribex.service.SaveFacebookFriendsService;

import java.util.ArrayList;
import java.util.List;

public class BaseFriendsRequestCallback implements Request.GraphUserListCallback {

    private Context context;
    private boolean firstLaunch;

    private ArrayList<Person> friends = new ArrayList<Person>();

    public BaseFriendsRequestCallback(Context context, boolean firstLaunch) {
        this.context = context;
        this.firstLaunch = firstLaunch;
    }

    @Override
    public void onCompleted(List<GraphUser> users, Response response) {
        Intent service;

        // When the request yields no user list, no service is started and nothing is reported.
        if (users != null) {
            friends.addAll(FacebookHelper.parseFacebookFriends(users));

            if (firstLaunch) {
                service = new Intent(context, SaveFacebookFriendsService.class);
            } else {
                service = new Intent(context, FacebookSyncService.class);
            }

            service.putParcelableArrayListExtra("friends", friends);

            context.startService(service);
        }
    }
}
