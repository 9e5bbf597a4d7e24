/*
 * Searches for users by email and lets the user send or cancel friend requests from the results.
 * Pressing Enter in the email field sends SearchFriendsGetRequest with the typed text and the
 * inherited user. A non-empty result replaces friends and binds a new PossibleFriendsAdapter to
 * the list. Each row's button changes the friend's request locally and refreshes the list first,
 * then posts the change; PossibleFriendListener reverts the local change if the server call fails.
 * The friends and adapter fields are shared by the activity, the adapter and the listener, and
 * they stay null until a search returns at least one user.
 */
package com.braribex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;
import com.braribex.model.FriendRequest;
import com.braribex.model.PossibleFriend;
import com.braribex.model.support.PossibleFriends;
import com.braribex.server.FriendRequestPostRequest;
import com.braribex.server.PossibleFriendPostRequest;
import com.braribex.server.SearchFriendsGetRequest;
import com.braribex.util.Finals.ServerFinals;
import com.braribex.util.NotificationsUtil;
import com.braribex.util.ServerUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

public class SearchFriendsActivity extends InflowActivity {

    private EditText email;

    private ListView list;
    /**
     * Null until the first non-empty search; the adapter reads it with no null check, so the
     * adapter is only created after this is assigned.
     */
    private List<PossibleFriend> friends;

    /**
     * Row click listeners and PossibleFriendListener refresh rows through this field, so after a
     * new search they use the newest adapter.
     */
    private PossibleFriendsAdapter adapter;

    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_friends);

        list = (ListView) findViewById(R.id.search_friends_list);

        email = (EditText) findViewById(R.id.search_friends_email_edit);
        findViewById(R.id.search_friends_actionbar_dashboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dashboard = new Intent(SearchFriendsActivity.this, DashboardActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing DashboardActivity in the back stack is
                // brought forward and the activities above it, this one included, are finished.
                dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dashboard);
            }
        });
        email.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key listeners get both the down and the up event; acting only on ACTION_DOWN
                // sends one search per Enter press.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER: {
                            // toString() does not return null, so in effect this only rejects
                            // empty text; any other text, even without an @, is searched.
                            if (email.getText().toString() != null && !email.getText().toString().equals("")) {
                                pd = ProgressDialog.show(SearchFriendsActivity.this, null, "Please wait...");
                                spiceManager.execute(
                                        new SearchFriendsGetRequest(email.getText().toString(), user), new RequestListener<PossibleFriends>() {
                                            @Override
                                            public void onRequestFailure(SpiceException spiceException) {
                                                ServerUtil.requestFailure(SearchFriendsActivity.this, spiceException, getLayoutInflater());
                                                if (pd!=null) pd.dismiss();
                                            }

                                            @Override
                                            public void onRequestSuccess(PossibleFriends possibleFriends) {
                                                // An empty result leaves the previous results and
                                                // adapter on screen unchanged.
                                                if (possibleFriends.getPersons().isEmpty()) {
                                                    NotificationsUtil.showToast(SearchFriendsActivity.this, getLayoutInflater(), ServerFinals.DEFAULT, "There is no such user", false);
                                                    
                                                    EasyTracker.getTracker().sendEvent("/friends_list", "emailSearchResults_no", null, null);
                                                FlurryAgent.logEvent("/friends_list_emailSearchResults_no");
                                                } else {
                                                    friends = possibleFriends.getPersons();
                                                    adapter = new PossibleFriendsAdapter();
                                                    list.setAdapter(adapter);
                                                    
                                                    EasyTracker.getTracker().sendEvent("/friends_list", "emailSearchResults_yes", null, null);
                                                FlurryAgent.logEvent("/friends_list_emailSearchResults_yes");
                                                }
                                                if (pd!=null) pd.dismiss();
                                            }
                                        }
                                );
                            } else {
                                Toast.makeText(SearchFriendsActivity.this, "Invalid email", Toast.LENGTH_SHORT).show();
                            }
                            // Returning true consumes Enter so the field does not handle it
                            // itself.
                            return true;
                        }
                    }
                }
                // Other keys and key-up events return false so normal typing still works.
                return false;
            }
        });
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyTracker.getTracker().sendEvent("/friends_list", "eneterEmail", null, null);
                FlurryAgent.logEvent("/friends_list_enterEmail");
            }
        });
    }

    /**
     * Caches a row's child views in its tag, so a recycled row skips the findViewById lookups.
     */
    private static class PossibleFriendViewHolder {
        ImageView userpic;
        TextView username;
        ImageView button;
    }
    private class PossibleFriendsAdapter extends BaseAdapter {
        private ImageLoader il = ImageLoader.getInstance();
        /**
         * Images are cached in memory and on disk, the person placeholder shows while loading, for
         * an empty URI and on failure, and decoding downsamples by powers of two.
         */
        private DisplayImageOptions opts = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showStubImage(R.drawable.feed_custom_person)
                .showImageForEmptyUri(R.drawable.feed_custom_person)
                .showImageOnFail(R.drawable.feed_custom_person)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
        
        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PossibleFriendViewHolder holder;
            // A non-null convertView is a recycled row whose holder was stored as its tag when it
            // was inflated.
            if (convertView != null) {
                holder = (PossibleFriendViewHolder) convertView.getTag();
            } else {
                holder = new PossibleFriendViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.friend_request_row, parent, false);
                convertView.setTag(holder);

                holder.userpic = (ImageView) convertView.findViewById(R.id.request_friend_userpic);
                holder.username = (TextView) convertView.findViewById(R.id.request_friend_username);
                holder.button = (ImageView) convertView.findViewById(R.id.request_friend_button);
            }

            holder.username.setText(friends.get(position).getName());

            il.displayImage(friends.get(position).getPicturePath(), holder.userpic, opts);

            // Three states: no request shows plus, a pending request shows krestik, and any other
            // status shows no icon, and tapping that button does nothing.
            if (!friends.get(position).isRequestExists()) {
                holder.button.setImageResource(R.drawable.plus);
            } else {
                if (friends.get(position).getFriendRequest().getStatus().equals("pending")) {
                    holder.button.setImageResource(R.drawable.krestik);
                } else {
                    // Clearing the bitmap removes an icon a recycled row may still show from its
                    // previous friend.
                    holder.button.setImageBitmap(null);
                }
            }

            // A new listener is set on every bind, replacing the one a recycled row carried, and
            // it looks up the friend by position when clicked.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PossibleFriend f = friends.get(position);

                    if (!f.isRequestExists()) {
                        // The request is attached and the list redrawn before the server answers;
                        // the same object goes to the listener so a failure can undo it.
                        final FriendRequest request = new FriendRequest("pending");
                        f.addFriendRequest(request);
                        adapter.notifyDataSetChanged();
                        
                        spiceManager.execute(
                                new PossibleFriendPostRequest(user, f.getServerID(), request),
                                new PossibleFriendListener(f, request));
                        
                        EasyTracker.getTracker().sendEvent("/friends_list", "sendRequestToEmailFriend", null, null);
                FlurryAgent.logEvent("/friends_list_sendRequestToEmailFriend");
                    } else {
                        if (f.getFriendRequest().getStatus().equals("pending")) {
                            final FriendRequest request = f.getFriendRequest();
                            // The request's server ID is kept in the local request variable before
                            // the request is removed from the friend, so the cancel can still name
                            // it.
                            f.removeFriendRequest();
                            adapter.notifyDataSetChanged();
                            
                            spiceManager.execute(
                                    new FriendRequestPostRequest(user, request.getServerID(), "canceled"),
                                    new PossibleFriendListener(f, request));
                        }
                    }
                }
            });

            return convertView;
        }
    }
    /**
     * Both sending and canceling use this listener; on failure it decides how to revert from the
     * friend's current state, not from which action was taken.
     */
    private class PossibleFriendListener implements RequestListener<Void> {
        private PossibleFriend friend;
        private FriendRequest request;

        public PossibleFriendListener(PossibleFriend friend, FriendRequest request) {
            this.friend = friend;
            this.request = request;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ServerUtil.requestFailure(SearchFriendsActivity.this, spiceException, getLayoutInflater());
            // Undo the change already shown in the list, since the server did not accept it
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (friend.isRequestExists()) {
                        friend.removeFriendRequest();
                    } else {
                        friend.addFriendRequest(request);
                    }
                    adapter.notifyDataSetChanged();
                }
            }, 500);
        }

        /**
         * Nothing to do on success, because the list already shows the new state.
         */
        @Override public void onRequestSuccess(Void aVoid) {}
    }
}
