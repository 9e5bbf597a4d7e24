/*
 * Shows the signed-in user's social lists in one pull-to-refresh list with three tabs: a paged
 * friends list, incoming and outgoing friend requests, and Facebook friends split into those
 * already on the service and those to invite. Each tab builds a fresh MergeAdapter of header
 * TextViews and row adapters. The requests and Facebook tabs fetch their two sections one after
 * the other, and the second response puts the merged adapter on the list. Loaded flags keep the
 * row adapters, so returning to a tab reuses them until a pull-down clears the flags. Row buttons
 * change the model at once and post to the server, and listeners undo the change if the post
 * fails.
 */
package com.braribex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.commonsware.cwac.merge.MergeAdapter;
import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.facebook.widget.WebDialog.RequestsDialogBuilder;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.braribex.R;
import com.braribex.model.CheckinItem;
import com.braribex.model.FriendRequest;
import com.braribex.model.InflowUser;
import com.braribex.model.Person;
import com.braribex.model.PossibleFriend;
import com.braribex.model.support.FriendRequests;
import com.braribex.model.support.Persons;
import com.braribex.model.support.PossibleFriends;
import com.braribex.server.FacebookFriendInvitePostRequest;
import com.braribex.server.FriendRequestPostRequest;
import com.braribex.server.FriendRequestsGetRequest;
import com.braribex.server.FriendsGetRequest;
import com.braribex.server.PossibleFriendPostRequest;
import com.braribex.server.PossibleFriendsGetRequest;
import com.braribex.util.Finals.ServerFinals;
import com.braribex.util.NotificationsUtil;
import com.braribex.util.PhotoUtil;
import com.braribex.util.ServerUtil;
import com.braribex.util.exception.UnauthorizedRequestException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.parse.ParseFacebookUtils;

import java.util.List;

/**
 * Tab switching, row clicks and every server callback go through this activity's fields. user and
 * spiceManager are used unqualified and come from InflowActivity.
 */
public class FriendRequestsActivity extends InflowActivity implements OnClickListener {
	/**
	 * Tab indices held in currentTab, which the pull-down handler switches on. FACEBOOK_TAB is the
	 * tab opened by the possible toggle button.
	 */
	private static final int FACEBOOK_TAB = 2;
	private static final int REQUESTS_TAB = 1;
	private static final int FRIENDS_TAB = 0;
	
	/**
	 * Row kinds for PossibleFriendsAdapter. FRIENDS rows hide the action button, POSSIBLE rows
	 * send or cancel a friend request, and INVITE rows open a Facebook invite dialog and take
	 * their photo from the Facebook id.
	 */
	public static final int FRIENDS_TYPE = 0;
	public static final int POSSIBLE_TYPE = 1;
	public static final int INVITE_TYPE = 2;
	
	/**
	 * Row kinds for FriendRequestsAdapter. INCOMING rows show the sender and approve on click,
	 * while OUTCOMING rows show the recipient and cancel on click.
	 */
	public static final int INCOMING_TYPE = 0;
	public static final int OUTCOMING_TYPE = 1;
	
	
	private PullToRefreshListView list;
	/**
	 * One shared progress dialog. Each load that shows a dialog overwrites this field, and the
	 * callbacks dismiss whatever it holds when they run.
	 */
	private ProgressDialog pd;
	private ToggleButton friends, requests, possible;
	
	/**
	 * Each flag turns true only after a non-empty response for its section and is cleared by
	 * pull-down. While a flag is set, the tab is rebuilt from the stored adapter without a
	 * request.
	 */
	private boolean isFriendsLoaded, isIncomingLoaded, isOutcomingLoaded, isPossibleLoaded, isInviteLoaded;
	
	private FriendRequestsAdapter incomingFriendRequestsAdapter, outcomingFriendRequestsAdapter;
	private PossibleFriendsAdapter possibleFriendsAdapter, inviteFriendsAdapter, friendsAdapter;
	
	private TextView incomingRequestsText, outcomingRequestsText, possibleFriendsText, inviteFriendsText;
	
	/**
	 * Kept so that a tab switch can cancel the other tabs' requests that are still in flight.
	 */
	private FriendsGetRequest friendsRequest;
	private FriendRequestsGetRequest incomingRequestsRequest, outcomingRequestsRequest;
	private PossibleFriendsGetRequest possibleFriendsRequest, inviteFriendsRequest;
	
	/**
	 * Replaced by every load. Asynchronous callbacks add sections to whatever instance is here
	 * when they run.
	 */
	private MergeAdapter mergeAdapter;
	/**
	 * currentTab starts at 0, the friends tab that onCreate loads. friendsOffset is the paging
	 * start sent to the server and moves in steps of 10.
	 */
	private int currentTab, friendsOffset = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_requests);

		initViews();
		// Opens on the friends tab with a progress dialog, matching the initial currentTab.
		loadFriends(true, false);
		
		// Analytics only: the extra marks a launch from a push notification.
		if (getIntent().getBooleanExtra("notification", false)) {
			EasyTracker.getTracker().sendEvent("app/", "openOnRemoteNotification", null, null);
            FlurryAgent.logEvent("/app_openOnRemoteNotification");
		}
	}

	/**
	 * Binds the three tab toggles and the two action-bar buttons to onClick. The list's refresh
	 * listener reloads according to currentTab.
	 */
	private void initViews() {
		list = (PullToRefreshListView) findViewById(R.id.possible_friends_list);
		friends = (ToggleButton) findViewById(R.id.possible_friends_friends);
		requests = (ToggleButton) findViewById(R.id.possible_friends_requests);
		possible = (ToggleButton) findViewById(R.id.possible_friends_possible);
		
		findViewById(R.id.possible_friends_actionbar_dashboard).setOnClickListener(this);
		findViewById(R.id.possible_friends_actionbar_search_email).setOnClickListener(this);
		
		friends.setOnClickListener(this);
		requests.setOnClickListener(this);
		possible.setOnClickListener(this);
		
		list.setOnRefreshListener(new OnRefreshListener2() {
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				switch (currentTab) {
				case FRIENDS_TAB:
					// Starts again from the first page. Clearing the flag makes the success
					// callback build a new friendsAdapter instead of appending to the old one.
					friendsOffset = 0;
					isFriendsLoaded = false;
					loadFriends(false, false);
					break;
				case REQUESTS_TAB:
					// Both sections are refetched, because loadRequests skips the network while
					// either flag is set.
					isIncomingLoaded = false;
					isOutcomingLoaded = false;
					loadRequests(false);
					break;
				case FACEBOOK_TAB:
					isPossibleLoaded = false;
					isInviteLoaded = false;
					loadFacebook(false);
					break;
				}
			}
			// Pull-up is enabled only in Mode.BOTH, which only the friends tab sets, so this
			// always pages friends. Example: after the first page (offset 0), a pull-up asks for
			// offset 10 and the next for 20; if the 20 request fails, the failure handler returns
			// the offset to 10, and a failed first page stays at 0.
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				friendsOffset += 10;
				loadFriends(false, true);
			}
		});
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.possible_friends_friends:
			clickOnFriendsTab();
			
			EasyTracker.getTracker().sendEvent("/friends_list", "friends", null, null);
			FlurryAgent.logEvent("/friends_list_friends");
			
			break;
			
		case R.id.possible_friends_requests:
			clickOnRequestsTab();
			
			EasyTracker.getTracker().sendEvent("/friends_list", "requests", null, null);
			FlurryAgent.logEvent("/friends_list_requests");
			
			break;

		case R.id.possible_friends_possible:
			clickOnPossibleTab();
			
			EasyTracker.getTracker().sendEvent("/friends_list", "possible", null, null);
			FlurryAgent.logEvent("/friends_list_possible");
			
			break;
			
		case R.id.possible_friends_actionbar_dashboard:
			Intent intent = new Intent(this, DashboardActivity.class);
			// NEW_TASK together with CLEAR_TASK clears the current task, so the dashboard starts
			// as its only activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			
			startActivity(intent);
			break;
			
		case R.id.possible_friends_actionbar_search_email:
			startActivity(new Intent( this, SearchFriendsActivity.class));
			
			EasyTracker.getTracker().sendEvent("/friends_list", "onClickFindByEmail", null, null);
			FlurryAgent.logEvent("/friends_list_onFindByEmail");
			
			break;
		}
	}
	
	/**
	 * Every call replaces mergeAdapter. The response callbacks add to whatever mergeAdapter holds
	 * when they run, which is why the tab handlers cancel the other tabs' requests before loading.
	 * With addFriends set, the server is always queried and the rows are appended to
	 * friendsAdapter. A cached list is not reused in that case.
	 */
	private void loadFriends(boolean showPd, final boolean addFriends) {
		mergeAdapter = new MergeAdapter();
		
		// Only a plain tab switch reuses friendsAdapter. It shows the stored rows, including any
		// pages appended earlier, without a request.
		if (isFriendsLoaded && !addFriends) {
			mergeAdapter.addAdapter(friendsAdapter);
			
			list.getRefreshableView().setAdapter(mergeAdapter);
		} else {
			// Pull-to-refresh passes false, because the list shows its own refresh indicator.
			if (showPd) pd = ProgressDialog.show(FriendRequestsActivity.this , null, "Please wait...");
			friendsRequest = new FriendsGetRequest(user, friendsOffset, this);
			spiceManager.execute(friendsRequest, new RequestListener<Persons>() {

				public void onRequestFailure(SpiceException spiceException) {
					// NoNetworkException is checked on the exception itself and an unauthorized
					// response on its cause. A cancellation caused by a tab switch shows no toast.
					if (spiceException instanceof NoNetworkException)
						NotificationsUtil.showToast(FriendRequestsActivity.this, getLayoutInflater(), 
								ServerFinals.NO_CONNECTION_ERROR, null, false);
					else if (spiceException.getCause() instanceof UnauthorizedRequestException) {
						// A rejected session removes the stored user from the "app" preferences
						// and opens the sign-in screen.
						InflowUser.removeInflowUser(getSharedPreferences("app", MODE_PRIVATE));
						NotificationsUtil.showToast(FriendRequestsActivity.this, getLayoutInflater(), 
									ServerFinals.DEFAULT, "Access denied", false);
						startActivity(new Intent(FriendRequestsActivity.this, WelcomeSignInUpActivity.class));
					} else if (!(spiceException instanceof RequestCancelledException))
						NotificationsUtil.showToast(FriendRequestsActivity.this, getLayoutInflater(), ServerFinals.UNKNOWN_ERROR, 
							null, false);
					// the failed page was not loaded, so step the offset back
					if (friendsOffset != 0) friendsOffset -= 10;
					
					list.onRefreshComplete();
					
					// A cancelled request comes from a tab switch, which may already have put its
					// own dialog in pd. Dismissing here would close the new tab's dialog.
					if (!(spiceException instanceof RequestCancelledException))
						if (pd != null) pd.dismiss();
				}

				public void onRequestSuccess(Persons result) {
					if (result != null && !result.getPersons().isEmpty()) {
						// On the first page after a reset or tab open, the adapter is created and
						// attached. Otherwise the page is appended in place, and the list, which
						// still holds the earlier merge adapter, redraws through friendsAdapter's
						// change notice.
						if (!isFriendsLoaded) {
							friendsAdapter = new PossibleFriendsAdapter(result.getPersons(), FRIENDS_TYPE);
							mergeAdapter.addAdapter(friendsAdapter);
							list.getRefreshableView().setAdapter(mergeAdapter);
						} else {
							friendsAdapter.addFriends(result.getPersons());
						}
						
						isFriendsLoaded = true;
					} else {
						// With nothing loaded yet, the empty merge adapter replaces the previous
						// tab's rows before the toast.
						if (!isFriendsLoaded) {
							list.getRefreshableView().setAdapter(mergeAdapter);
							
							NotificationsUtil.showToast(FriendRequestsActivity.this, getLayoutInflater(), 
									ServerFinals.DEFAULT, "Sorry there is no friends right now :(", false);
						} else {
							// End of the paged list. The rows already shown stay.
							list.onRefreshComplete();
							NotificationsUtil.showToast(FriendRequestsActivity.this, getLayoutInflater(), 
									ServerFinals.DEFAULT, "Sorry there is no more friends right now :(", false);
						}
					}
					list.onRefreshComplete();
					if (pd != null) pd.dismiss();
				}
			});
		}
	}
	
	/**
	 * Cancels all four requests of the other two tabs before loading, so their late callbacks
	 * cannot add sections to this tab's merge adapter.
	 */
	private void clickOnFriendsTab() {
		currentTab = FRIENDS_TAB;
		list.onRefreshComplete();
		
		if (incomingRequestsRequest != null) spiceManager.cancel(incomingRequestsRequest);
		if (outcomingRequestsRequest != null) spiceManager.cancel(outcomingRequestsRequest);
		if (possibleFriendsRequest != null) spiceManager.cancel(possibleFriendsRequest);
		if (inviteFriendsRequest != null) spiceManager.cancel(inviteFriendsRequest);
		
		loadFriends(true, false);
		// BOTH enables pull-up paging, and only this tab sets it.
		list.setMode(Mode.BOTH);
		
		requests.setChecked(false);
		possible.setChecked(false);
		
		// The active tab's label takes 0xFF93B606 and the other two take 0xFFB756CD. Each tab
		// handler uses the same pair.
		friends.setTextColor(0xFF93B606);
		possible.setTextColor(0xFFB756CD);
		requests.setTextColor(0xFFB756CD);
	}
	
	private void clickOnRequestsTab() {
		currentTab = REQUESTS_TAB;
		list.onRefreshComplete();
		
		// Cancels the friends and Facebook requests but not this tab's own two fetches.
		// loadRequests starts a fresh chain unless a flag is set.
		if (friendsRequest != null) spiceManager.cancel(friendsRequest);
		if (inviteFriendsRequest != null) spiceManager.cancel(inviteFriendsRequest);
		if (possibleFriendsRequest != null) spiceManager.cancel(possibleFriendsRequest);
		
		// Pull-up paging applies only to friends, so this tab allows pull-down only.
		list.setMode(Mode.PULL_FROM_START);
		loadRequests(true);
		
		possible.setChecked(false);
		friends.setChecked(false);
		
		requests.setTextColor(0xFF93B606);
		possible.setTextColor(0xFFB756CD);
		friends.setTextColor(0xFFB756CD);
	}
	
	private void clickOnPossibleTab() {
		currentTab = FACEBOOK_TAB;

		list.onRefreshComplete();
		
		// Cancels the friends and requests-tab fetches but not this tab's own two.
		if (friendsRequest != null) spiceManager.cancel(friendsRequest);
		if (incomingRequestsRequest != null) spiceManager.cancel(incomingRequestsRequest);
		if (outcomingRequestsRequest != null) spiceManager.cancel(outcomingRequestsRequest);

		list.setMode(Mode.PULL_FROM_START);
		loadFacebook(true);
		
		requests.setChecked(false);
		friends.setChecked(false);
		
		possible.setTextColor(0xFF93B606);
		requests.setTextColor(0xFFB756CD);
		friends.setTextColor(0xFFB756CD);
	}
	
	private void loadRequests(boolean showPd) {
		mergeAdapter = new MergeAdapter();
		
		// Either flag is enough to skip the network. For example, with only incoming loaded,
		// outgoing is not asked for again until a pull-down. Each header goes in before its
		// adapter so that it heads that section.
		if (isIncomingLoaded || isOutcomingLoaded) {
			if (isIncomingLoaded) {
				mergeAdapter.addView(incomingRequestsText);
				mergeAdapter.addAdapter(incomingFriendRequestsAdapter);
			}
			
			if (isOutcomingLoaded) {
				mergeAdapter.addView(outcomingRequestsText);
				mergeAdapter.addAdapter(outcomingFriendRequestsAdapter);
			}
			
			list.getRefreshableView().setAdapter(mergeAdapter);
		} else {
			if (showPd) pd = ProgressDialog.show(FriendRequestsActivity.this , null, "Please wait...");
			// Incoming is fetched first. Its success starts the outgoing fetch, and only that
			// second success attaches the merge adapter to the list.
			loadIncomingRequests();
		}
	}
	
	private void loadIncomingRequests() {
		incomingRequestsRequest = new FriendRequestsGetRequest(user, "incoming");
		spiceManager.execute(incomingRequestsRequest, new RequestListener<FriendRequests>() {

			public void onRequestFailure(SpiceException spiceException) {
				// Shared error handling. The chain stops here, so outgoing requests are not
				// fetched and the list keeps its current adapter.
				ServerUtil.requestFailure(FriendRequestsActivity.this, spiceException, getLayoutInflater());
				
				list.onRefreshComplete();

				if (!(spiceException instanceof RequestCancelledException))
					if (pd != null) pd.dismiss();
			}

			public void onRequestSuccess(FriendRequests result) {
				// Set when incoming is empty. It is passed on so that the toast shows only when
				// both sections are empty.
				boolean showErrorMessage = false;
				if (result != null && !result.getRequests().isEmpty()) {
					// A new header is made on each load. The field is reused by the cached path
					// and by row clicks that hide it.
					incomingRequestsText = createTitleTextView("Friend requests to me:");
					mergeAdapter.addView(incomingRequestsText);
					
					incomingFriendRequestsAdapter = new FriendRequestsAdapter(result.getRequests(), INCOMING_TYPE);
					
					mergeAdapter.addAdapter(incomingFriendRequestsAdapter);
					
					isIncomingLoaded = true;
				} else
					showErrorMessage = true;
				
				// Called for empty and non-empty results alike. The dialog stays up until the
				// outgoing callback.
				loadOutcomingRequests(showErrorMessage);
			}
		});
	}

	private void loadOutcomingRequests(final boolean showErrorMessage) {
		outcomingRequestsRequest = new FriendRequestsGetRequest(user, "outgoing");
		spiceManager.execute(outcomingRequestsRequest, new RequestListener<FriendRequests>() {

			public void onRequestFailure(SpiceException spiceException) {
				ServerUtil.requestFailure(FriendRequestsActivity.this, spiceException, getLayoutInflater());

				list.onRefreshComplete();

				if (!(spiceException instanceof RequestCancelledException))
					if (pd != null) pd.dismiss();
			}

			public void onRequestSuccess(FriendRequests result) {
				if (result != null && !result.getRequests().isEmpty()) {
					outcomingRequestsText = createTitleTextView("Friend requests from me:");
					mergeAdapter.addView(outcomingRequestsText);
					
					outcomingFriendRequestsAdapter = new FriendRequestsAdapter(result.getRequests(), OUTCOMING_TYPE);
					
					mergeAdapter.addAdapter(outcomingFriendRequestsAdapter);
					
					isOutcomingLoaded = true;
				} else if (showErrorMessage) 
					NotificationsUtil.showToast(FriendRequestsActivity.this, getLayoutInflater(), 
							ServerFinals.DEFAULT, "Sorry there is no incoming friend requests now", false);
				
				// Attached whatever the outcome, so two empty sections still clear the previous
				// tab's rows from the list.
				list.getRefreshableView().setAdapter(mergeAdapter);

				list.onRefreshComplete();
				
				if (pd != null) pd.dismiss();
			}
		});
	}
	
	private void loadFacebook(boolean showPd) {
		mergeAdapter = new MergeAdapter();
		
		// Without an open Facebook session, the tab shows an empty list and nothing is fetched.
		// The flags stay as they are.
		if (ParseFacebookUtils.getSession() == null || !ParseFacebookUtils.getSession().isOpened()) {
			list.getRefreshableView().setAdapter(mergeAdapter);
			NotificationsUtil.showToast(FriendRequestsActivity.this, getLayoutInflater(), 
					ServerFinals.DEFAULT, "There is no connected Facebook account", false);
		} else if (isPossibleLoaded || isInviteLoaded) {
			
			if (isPossibleLoaded) {
				mergeAdapter.addView(possibleFriendsText);
				mergeAdapter.addAdapter(possibleFriendsAdapter);
			}

			if (isInviteLoaded) {
				mergeAdapter.addView(inviteFriendsText);
				mergeAdapter.addAdapter(inviteFriendsAdapter);
			}
			
			list.getRefreshableView().setAdapter(mergeAdapter);
		} else {
			if (showPd) pd = ProgressDialog.show(FriendRequestsActivity.this , null, "Please wait...");
			// Fetches possible friends and then invites, the same two-step chain as the requests
			// tab.
			loadPossible();
		}
	}

	private void loadPossible() {
		possibleFriendsRequest = new PossibleFriendsGetRequest(user, "possible");
		spiceManager.execute(possibleFriendsRequest, new RequestListener<PossibleFriends>() {

			public void onRequestFailure(SpiceException spiceException) {
				ServerUtil.requestFailure(FriendRequestsActivity.this, spiceException, getLayoutInflater());
				list.onRefreshComplete();
				
				if (!(spiceException instanceof RequestCancelledException))
					if (pd != null) pd.dismiss();
			}

			public void onRequestSuccess(PossibleFriends result) {
				boolean showMessage = false;
				if (result != null && !result.getPersons().isEmpty()) {
					// The header is created per load and kept in a field so that the cached path
					// can add it again.
					possibleFriendsText = createTitleTextView("Facebook friends, already using InFlow:");
					mergeAdapter.addView(possibleFriendsText);
					possibleFriendsAdapter = new PossibleFriendsAdapter(result.getPersons(), POSSIBLE_TYPE);
					
					mergeAdapter.addAdapter(possibleFriendsAdapter);
					mergeAdapter.notifyDataSetChanged();
					
					isPossibleLoaded = true;
				} else 
					showMessage = true;
				
				// showMessage is passed on so that the toast appears only when both Facebook
				// sections are empty.
				loadInvites(showMessage);
			}
		});
	}
	
	private void loadInvites(final boolean showMessage) {
		inviteFriendsRequest = new PossibleFriendsGetRequest(user, "invite");
		spiceManager.execute(inviteFriendsRequest, new RequestListener<PossibleFriends>() {

			public void onRequestFailure(SpiceException spiceException) {
				ServerUtil.requestFailure(FriendRequestsActivity.this, spiceException, getLayoutInflater());

				list.onRefreshComplete();
				
				if (!(spiceException instanceof RequestCancelledException))
					if (pd != null) pd.dismiss();
			}

			public void onRequestSuccess(PossibleFriends result) {
				if (result != null && !result.getPersons().isEmpty()) {
					inviteFriendsText = createTitleTextView("Facebook friends to invite:");
					mergeAdapter.addView(inviteFriendsText);
					inviteFriendsAdapter = new PossibleFriendsAdapter(result.getPersons(), INVITE_TYPE);

					mergeAdapter.addAdapter(inviteFriendsAdapter);
					mergeAdapter.notifyDataSetChanged();
					
					isInviteLoaded = true;
				} else if (showMessage)
					NotificationsUtil.showToast(FriendRequestsActivity.this, getLayoutInflater(), 
							ServerFinals.DEFAULT, "Sorry there is no possible friends now :(", false);

				// As on the requests tab, the merge adapter reaches the list only here, after both
				// sections are in.
				list.getRefreshableView().setAdapter(mergeAdapter);
				
				list.onRefreshComplete();
				if (pd != null) pd.dismiss();
			}
		});
	}

	/**
	 * Builds a section header row for MergeAdapter.addView. PhotoUtil converts the 20dp left
	 * padding to pixels, and the text is 16sp and white.
	 */
	private TextView createTitleTextView(String title) {
		TextView textView = new TextView(this);
		textView.setText(title);
		textView.setPadding(PhotoUtil.pixelsFromDPI(20, getResources()), 0, 0, 0);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setTextColor(Color.WHITE);
		return textView;
	}
	
	/**
	 * Opens a Facebook requests dialog aimed at one friend's Facebook id, using the session that
	 * ParseFacebookUtils holds.
	 */
	private void sendFacebookInvite(final PossibleFriend friend) {
		Bundle params = new Bundle();
		params.putString("message","invites you to check out In Flow");
		
		final WebDialog requestsDialog = (new RequestsDialogBuilder(FriendRequestsActivity.this, ParseFacebookUtils.getSession(), params))
		.setOnCompleteListener(new OnCompleteListener() {
			
			public void onComplete(Bundle values,
					FacebookException error) {
				// Only acts when the dialog returns values, and the error argument is not read.
				// The friend gets a local FriendRequest so that its row shows the cross icon, and
				// the invite post is sent with no listener, so its result is not handled.
				if (values != null) {
					FriendRequest request = new FriendRequest();
					friend.addFriendRequest(request);
					inviteFriendsAdapter.notifyDataSetChanged();
								
					spiceManager.execute(new FacebookFriendInvitePostRequest(user, friend.getFacebookId()), null);
					
				}
			}
		})
		.setTo(friend.getFacebookId()).build();
		requestsDialog.show();
	}
	
	/**
	 * Row adapter for plain friends and both Facebook sections, where type picks the photo source
	 * and the button behaviour. Items must be CheckinItem for the name and, outside FRIENDS_TYPE,
	 * PossibleFriend for the button.
	 */
	private class PossibleFriendsAdapter extends BaseAdapter {
		private ImageLoader il = ImageLoader.getInstance();
		/**
		 * Uses memory and disk caching, shows the default person drawable while loading, for an
		 * empty URI and on failure, and downsamples by powers of two.
		 */
		private DisplayImageOptions opts = new DisplayImageOptions.Builder().
				cacheInMemory(true).
				cacheOnDisc(true).
				showStubImage(R.drawable.feed_custom_person).
				showImageForEmptyUri(R.drawable.feed_custom_person).
				showImageOnFail(R.drawable.feed_custom_person).
				imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).
				build();
		
		private List<Person> friends;
		private int type;
		
		public PossibleFriendsAdapter(List<? extends Person> friends, int type) {
			// Unchecked cast. The caller's list is kept rather than copied, so addFriends grows
			// the response's list in place.
			this.friends = (List<Person>) friends;
			this.type = type;
		}
		
		/**
		 * Appends a page after the rows already held and notifies the list to redraw.
		 */
		public void addFriends(List<Person> persons) {
			friends.addAll(persons);
			notifyDataSetChanged();
		}

		/**
		 * Reuses the holder tagged on a recycled row. Only a freshly inflated row looks up its
		 * views.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			PossibleFriendViewHolder holder = null;
			if (convertView != null) {
				holder = (PossibleFriendViewHolder) convertView.getTag();
			} else {
				holder = new PossibleFriendViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.friend_request_row, parent, false);
				convertView.setTag(holder);
				holder.userpic = ((ImageView)convertView.findViewById(R.id.request_friend_userpic));
				holder.username = ((TextView)convertView.findViewById(R.id.request_friend_username));
				holder.button = ((ImageView)convertView.findViewById(R.id.request_friend_button));
			}

			holder.username.setText(((CheckinItem) friends.get(position)).getName());
			
			// Invite rows take their photo URL from the Facebook id, while other rows use the
			// item's picture path.
			if (type == INVITE_TYPE)
				il.displayImage(PhotoUtil.getFacebookPersonsUrl(friends.get(position).getFacebookId()), holder.userpic, opts);
			else
				il.displayImage(((CheckinItem) friends.get(position)).getPicturePath(), holder.userpic, opts);

			// Friends rows have no action. Any other row is cast to PossibleFriend, and its icon
			// is the cross when a request exists and the plus otherwise.
			if (type == FRIENDS_TYPE) holder.button.setVisibility(View.GONE);
			else {
				final PossibleFriend friend = (PossibleFriend) friends.get(position);
				holder.button.setImageResource(friend.isRequestExists() ? R.drawable.krestik : R.drawable.plus);
				
				// Possible rows toggle a friend request. Both branches change the model and redraw
				// before posting, and they hand the affected request to PossibleFriendListener so
				// that a failure can undo it.
				if (type == POSSIBLE_TYPE) {
					holder.button.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (friend.isRequestExists()) {
								// The request is read before removal so that its server id can be
								// sent with "canceled".
								FriendRequest request = friend.getFriendRequest();
								
								friend.removeFriendRequest();
								notifyDataSetChanged();
								
								spiceManager.execute(new FriendRequestPostRequest(user, 
										request.getServerID(), "canceled"), new PossibleFriendListener(friend, request, PossibleFriendsAdapter.this));
								
								EasyTracker.getTracker().sendEvent("/friends_list", "onClickCancelFriendRequest", "possible", null);
								FlurryAgent.logEvent("/friends_list_onClickCancelFriendRequest");
							} else {
								// A new local request marks the row at once.
								// PossibleFriendPostRequest then sends it to the server, keyed by
								// the friend's server id.
								FriendRequest request = new FriendRequest();
								friend.addFriendRequest(request);
								notifyDataSetChanged();
								
								spiceManager.execute(new PossibleFriendPostRequest(user, friend.getServerID(), request), 
										new PossibleFriendListener(friend, request, PossibleFriendsAdapter.this));
								
								EasyTracker.getTracker().sendEvent("/friends_list", "onClickSendFriendRequest", null, null);
								FlurryAgent.logEvent("/friends_list_onClickSendFriendRequest");
							}
						}
					});
				} else {
					// Invite rows cancel the same way as possible rows. A new invite goes through
					// the Facebook dialog and marks the friend only when the dialog completes.
					holder.button.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (friend.isRequestExists()) {
								FriendRequest request = friend.getFriendRequest();
								
								friend.removeFriendRequest();
								notifyDataSetChanged();
								
								spiceManager.execute(new FriendRequestPostRequest(user, 
										request.getServerID(), "canceled"), new PossibleFriendListener(friend, request, PossibleFriendsAdapter.this));
								
								EasyTracker.getTracker().sendEvent("/friends_list", "onClickCancelInviteFriend", null, null);
								FlurryAgent.logEvent("/friends_list_onClickCancelInviteFriend");
							} else {
								sendFacebookInvite(friend);
								
								EasyTracker.getTracker().sendEvent("/friends_list", "onClickinviteFriend", null, null);
								FlurryAgent.logEvent("/friends_list_onClickInviteFriend");
							}
						}
					});
				}
			}

			return convertView;
		}

		public int getCount() {
			return friends.size();
		}

		public Object getItem(int position) {
			return friends.get(position);
		}

		/**
		 * Positions serve as ids.
		 */
		public long getItemId(int position) {
			return position;
		}
	}
	
	/**
	 * View lookups cached on each inflated row. Both adapters share it because they inflate the
	 * same layout.
	 */
	private static class PossibleFriendViewHolder {
		ImageView userpic, button;
		TextView username;
	}
	
	/**
	 * Rows for one direction of friend requests. A click removes the row at once and posts
	 * approval or cancellation.
	 */
	private class FriendRequestsAdapter extends BaseAdapter {
		private ImageLoader il = ImageLoader.getInstance();
		private DisplayImageOptions opts = new DisplayImageOptions.Builder().
				cacheInMemory(true).
				cacheOnDisc(true).
				showStubImage(R.drawable.feed_custom_person).
				showImageForEmptyUri(R.drawable.feed_custom_person).
				showImageOnFail(R.drawable.feed_custom_person).
				imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).
				build();
				
		private List<FriendRequest> requests;
		private int type;
		
		public FriendRequestsAdapter(List<FriendRequest> requests, int type) {
			this.requests = requests;
			this.type = type;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			PossibleFriendViewHolder holder = null;
			if (convertView != null) {
				holder = (PossibleFriendViewHolder) convertView.getTag();
			} else {
				holder = new PossibleFriendViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.friend_request_row, parent, false);
				convertView.setTag(holder);
				holder.userpic = ((ImageView)convertView.findViewById(R.id.request_friend_userpic));
				holder.username = ((TextView)convertView.findViewById(R.id.request_friend_username));
				holder.button = ((ImageView)convertView.findViewById(R.id.request_friend_button));
			}
			
			// Incoming rows show the sender with a plus icon, and outgoing rows show the recipient
			// with a cross.
			if (type == INCOMING_TYPE) {
				holder.username.setText(requests.get(position).getFrom().getName());
				il.displayImage(requests.get(position).getFrom().getPicturePath(), holder.userpic, opts);
				holder.button.setImageResource(R.drawable.plus);
			} else {
				holder.username.setText(requests.get(position).getTo().getName());
				il.displayImage(requests.get(position).getTo().getPicturePath(), holder.userpic, opts);
				holder.button.setImageResource(R.drawable.krestik);
			}
			
			// The position is captured at bind time. A failure restores the request at this index
			// (see addRequest).
			final FriendRequest request = requests.get(position);
			holder.button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Removes the row optimistically by its bound position. The same position goes
					// to the listener for re-insertion.
					requests.remove(position);
					
					// When the last row is gone, this section's header is hidden.
					// FriendRequestListener shows it again if the post fails.
					if (FriendRequestsAdapter.this.isEmpty()) {
						if (type == INCOMING_TYPE)
							incomingRequestsText.setVisibility(View.GONE);
						else outcomingRequestsText.setVisibility(View.GONE);
					}
					
					notifyDataSetChanged();
					
					// Incoming rows are approved and outgoing rows cancelled. The listener gets
					// the adapter and header from the activity fields for that direction.
					if (type == INCOMING_TYPE) {
						spiceManager.execute(new FriendRequestPostRequest(user, 
								request.getServerID(), "approved"), 
								new FriendRequestListener(request, position, incomingFriendRequestsAdapter, incomingRequestsText));

						EasyTracker.getTracker().sendEvent("/friends_list", "onClickApproveFriendRequest", null, null);
						FlurryAgent.logEvent("/friends_list_onClickApproveFriendRequest");
					} else {
						spiceManager.execute(new FriendRequestPostRequest(user, 
								request.getServerID(), "canceled"),
								new FriendRequestListener(request, position, outcomingFriendRequestsAdapter, outcomingRequestsText));

						EasyTracker.getTracker().sendEvent("/friends_list", "onClickCancelFriendRequest", "requests", null);
						FlurryAgent.logEvent("/friends_list_onClickCancelFriendRequest");
					}
				}
			});
			
			return convertView;
		}
		
		private void addRequest(FriendRequest request, int position) {
			// Rows taken out since may have shortened the list; the request then goes back at its end.
			requests.add(Math.min(position, requests.size()), request);
			notifyDataSetChanged();
		}

		/**
		 * Overridden so that emptiness follows the list. The click handler and
		 * FriendRequestListener use it to toggle the header.
		 */
		@Override
		public boolean isEmpty() {
			return requests.isEmpty();
		}

		public int getCount() {
			return requests.size();
		}

		public Object getItem(int position) {
			return requests.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
	}
	
	/**
	 * Undoes a failed approve or cancel on a request row. Success needs nothing because the row is
	 * already gone.
	 */
	private class FriendRequestListener implements RequestListener<Void> {
		private FriendRequest request;
		private int position;
		private FriendRequestsAdapter adapter;
		private TextView textView;
		
		public FriendRequestListener(FriendRequest request, int position, 
				FriendRequestsAdapter adapter, TextView textView) {
			this.request = request;
			this.position = position;
			this.adapter = adapter;
			this.textView = textView;
		}
		
		public void onRequestSuccess(Void result) {}
		
		public void onRequestFailure(SpiceException spiceException) {
			ServerUtil.requestFailure(FriendRequestsActivity.this, spiceException, getLayoutInflater());
			
			// put the removed request back into the list
			new Handler().postDelayed(new Runnable() {
				// Runs 500 ms after the failure, on a Handler bound to the looper of the thread
				// that delivered the callback.
				public void run() {
					// Checked before re-insertion, because an empty adapter means the header was
					// hidden.
					if (adapter.isEmpty())
						textView.setVisibility(View.VISIBLE);
					// Example: with rows [A,B,C], clicking B at position 1 leaves [A,C]; on
					// failure B returns at min(1,2)=1, giving [A,B,C]. If C was also removed in
					// the meantime, [A] gets B at min(1,1)=1, giving [A,B].
					adapter.addRequest(request, position);
					adapter.notifyDataSetChanged();
				}
			}, 500);	
		}
	}
	
	/**
	 * Undoes a failed send or cancel on possible and invite rows. Success keeps the optimistic
	 * state.
	 */
	private class PossibleFriendListener implements RequestListener<Void> {
		private PossibleFriend friend;
		private FriendRequest request;
		private PossibleFriendsAdapter adapter;
		
		public PossibleFriendListener(PossibleFriend friend, FriendRequest request, PossibleFriendsAdapter adapter) {
			this.friend = friend;
			this.request = request;
			this.adapter = adapter;
		}
		public void onRequestSuccess(Void result) {}
		
		public void onRequestFailure(SpiceException spiceException) {
			ServerUtil.requestFailure(FriendRequestsActivity.this, spiceException, getLayoutInflater());
			
			// revert the optimistic change of the request state
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// Flips the state back. A request that was added is dropped, and a removed one
					// is re-attached as the same FriendRequest object, so the icon returns to plus
					// or cross.
					if (friend.isRequestExists())
						friend.removeFriendRequest();
					else friend.addFriendRequest(request);
					adapter.notifyDataSetChanged();
				}
			}, 500);
		}
	}
}
