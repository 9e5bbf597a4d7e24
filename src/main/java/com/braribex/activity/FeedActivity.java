/*
 * Shows a friend feed in a pull-to-refresh list, fetching items from the server and keeping them
 * in one shared list that the adapter renders as either check-in rows or plain rows. The first
 * fetch starts in onCreate under a cache key behind a progress dialog, and onResume attaches the
 * result listener to it if it is still pending. Pulling down resets the offset to zero so the next
 * success replaces the list, while pulling up moves the offset forward by ten so results are
 * appended. Check-in rows send like or unlike requests on tap, and results coming back from
 * another screen patch one check-in in place.
 */
package com.braribex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.braribex.R;
import com.braribex.model.FeedCheckin;
import com.braribex.model.ServerObject;
import com.braribex.model.support.Feed;
import com.braribex.server.FeedGetRequest;
import com.braribex.server.LikeDeleteRequest;
import com.braribex.server.LikePostRequest;
import com.braribex.util.FeedUtil;
import com.braribex.util.Finals.ServerFinals;
import com.braribex.util.NotificationsUtil;
import com.braribex.util.ServerUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.util.ArrayList;
import java.util.List;

public class FeedActivity extends InflowActivity {

	public static final String FEED_REQUEST_KEY = "feed_key";

	private PullToRefreshListView listFeed = null;
	/**
	 * Item offset sent with every feed request, moved in steps of ten. Zero also tells the success
	 * handler to clear the list first. For example, after two pull-ups it is 20, and a failure at
	 * that point brings it back to 10.
	 */
	private int offset = 0;
	/**
	 * Read by the adapter and written by the request listener, all on the main thread. It holds
	 * FeedCheckin items and other ServerObject items in server order.
	 */
	private List<ServerObject> feed = new ArrayList<ServerObject>();
	private FeedAdapter adapter;
	/**
	 * Created only in onCreate and dismissed by the success, failure and not-found handlers,
	 * including those for later refreshes.
	 */
	private ProgressDialog pd;

	public static final int CHECKIN_REQUEST_CODE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feed);
		initViews();

		pd = ProgressDialog.show(this, null, "Please wait...");
		// Run with a null listener and the FEED_REQUEST_KEY key, so the result is delivered to the
		// listener that onResume attaches by the same key.
		spiceManager.execute(new FeedGetRequest(user, offset), FEED_REQUEST_KEY, -1L, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// addListenerIfPending attaches only to a request still pending under this key. Refresh
		// requests are started without a key, so they are not reattached here.
		spiceManager.addListenerIfPending(Feed.class, FEED_REQUEST_KEY, new FeedRequestListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result with this request code is applied. A missing index falls back
		// to 0, and updateCheckin rejects it if that slot holds a different item.
		if (resultCode == RESULT_OK && requestCode == CHECKIN_REQUEST_CODE) {
			adapter.updateCheckin((FeedCheckin) data.getParcelableExtra("checkin"), data.getIntExtra("checkin_index", 0));
		}
	}

	private void initViews() {
		listFeed = (PullToRefreshListView) findViewById(R.id.listViewFriendFeed);
		adapter = new FeedAdapter();
		listFeed.getRefreshableView().setAdapter(adapter);

		listFeed.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Going back to zero makes onRequestSuccess clear the list, so the new first page
				// replaces the old items.
				offset = 0;
				spiceManager.execute(new FeedGetRequest(user, offset), new FeedRequestListener());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Moves on to the next ten items. A failed request undoes this step in
				// onRequestFailure.
				offset += 10;
				spiceManager.execute(new FeedGetRequest(user, offset), new FeedRequestListener());
			}
		});

		ImageButton toPossibleFriends = (ImageButton) findViewById(R.id.feed_actionbar_friends);
		toPossibleFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FeedActivity.this, FriendRequestsActivity.class);
				startActivity(i);

				EasyTracker.getTracker().sendEvent("/friendfeed", "onClickFriendsButton", null, null);
				FlurryAgent.logEvent("/friendfeed_onClickFriendsButton");
			}
		});

		findViewById(R.id.feed_actionbar_dashboard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dashboardIntent = new Intent(FeedActivity.this, DashboardActivity.class);
				// CLEAR_TOP brings back a dashboard already in the task and closes the activities
				// above it, rather than stacking a new one.
				dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboardIntent);
			}
		});
	}

	// //////////////////////////////////////////////////////////////////////
	// Adapter
	// //////////////////////////////////////////////////////////////////////
	private class FeedAdapter extends BaseAdapter {

		/**
		 * Row type ids must stay in the range 0 to VIEW_TYPE_COUNT-1 so the list can recycle each
		 * kind of row separately.
		 */
		private static final int FEED_ROW_CHECKIN_ID = 0;
		private static final int FEED_ROW_ID = 1;
		private static final int VIEW_TYPE_COUNT = 2;

		/**
		 * Each image kind has its own placeholder. Only personsOpts also uses that placeholder for
		 * failed loads and empty URIs.
		 */
		private DisplayImageOptions photoOpts = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showStubImage(R.drawable.feed_default_photo).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		private DisplayImageOptions avatarOpts = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showStubImage(R.drawable.feed_default_avatar).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		private DisplayImageOptions personsOpts = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showStubImage(R.drawable.feed_custom_person).showImageOnFail(R.drawable.feed_custom_person)
				.showImageForEmptyUri(R.drawable.feed_custom_person).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		private DisplayImageOptions commentOpts = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showStubImage(R.drawable.one_feed_comment_default).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();

		private LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount() {

			return feed.size();
		}

		@Override
		public Object getItem(int position) {
			return feed.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			// Check-ins get type 0 and every other item gets type 1, so a recycled row always
			// comes from the same layout.
			return (feed.get(position) instanceof FeedCheckin) ? FEED_ROW_CHECKIN_ID : FEED_ROW_ID;
		}

		private View getCheckinView(final int position, View row, ViewGroup parent) {
			final ServerObject oneFeed = feed.get(position);

			CheckinViewHolder holder;
			// A recycled row already carries the holder set as its tag when it was first inflated,
			// so its subviews are not looked up again.
			if (row != null) {
				holder = (CheckinViewHolder) row.getTag();
			} else {
				holder = new CheckinViewHolder();
				row = inflater.inflate(R.layout.feed_checkin_row, parent, false);
				row.setTag(holder);
				FeedUtil.createCheckinViewHolder(row, holder);
			}
			FeedUtil.setUpCheckinViewHolder(holder, (FeedCheckin) oneFeed, photoOpts, avatarOpts, personsOpts, getResources(),
					false);

			final ImageView smile = holder.smile;
			final ImageView hugSpot = holder.hugSpot;
			final TextView hugCount = holder.hugCount;

			// The user's own check-ins get no hug action. The else branch clears the listeners
			// because a recycled row may still carry one from another check-in.
			if (!((FeedCheckin) oneFeed).isMine()) {
				View.OnClickListener hugClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FeedUtil.animateHug((FeedCheckin) oneFeed, user, getResources(), FeedActivity.this, smile, hugSpot,
								hugCount, null);

						// Calling server
						if (((FeedCheckin) oneFeed).isLiked()) {
							// Liked check-ins send a delete and other check-ins send a post. The
							// listener gets the same views and check-in so it can update them when
							// the server answers.
							spiceManager.execute(new LikeDeleteRequest(user, oneFeed.getServerID()), new FeedUtil.LikeRequestListener(
									FeedActivity.this, user, smile, hugSpot, hugCount, (FeedCheckin) oneFeed));
						} else {
							spiceManager.execute(new LikePostRequest(user, oneFeed.getServerID()), new FeedUtil.LikeRequestListener(
									FeedActivity.this, user, smile, hugSpot, hugCount, (FeedCheckin) oneFeed));
						}

						if (((FeedCheckin) oneFeed).isHug()) {
							EasyTracker.getTracker().sendEvent("/friendfeed", "hugCheckin", null, null);
							FlurryAgent.logEvent("/friendfeed_hugCheckin");
						} else {
							EasyTracker.getTracker().sendEvent("/friendfeed", "highFiveCheckin", null, null);
							FlurryAgent.logEvent("/friendfeed_highFiveCheckin");
						}

						// The unlike event is logged in addition to the hug or high-five event
						// above, not instead of it.
						if (((FeedCheckin) oneFeed).isLiked()) {
							EasyTracker.getTracker().sendEvent("/friendfeed", "unlikeCheckin", null, null);
							FlurryAgent.logEvent("/friendfeed_unlikeCheckin");
						}
					}
				};
				holder.hugSpot.setOnClickListener(hugClickListener);
				holder.smile.setOnClickListener(hugClickListener);
			} else {
				holder.hugSpot.setOnClickListener(null);
				holder.smile.setOnClickListener(null);
			}

			FeedUtil.clickOnFeedRow(row, FeedActivity.this, oneFeed, position);
			return row;
		}

		private View getRowView(final int position, View row, ViewGroup parent) {
			final ServerObject oneFeed = feed.get(position);

			RowViewHolder holder;
			if (row != null) {
				holder = (RowViewHolder) row.getTag();
			} else {
				holder = new RowViewHolder();
				row = inflater.inflate(R.layout.feed_row, parent, false);
				row.setTag(holder);
				FeedUtil.createRowViewHolder(row, holder);
			}
			// Plain rows only show text, a user picture and a time, so they have no tap action
			// besides the row click below.
			FeedUtil.setUpRowViewHolder(holder, oneFeed, commentOpts);

			FeedUtil.clickOnFeedRow(row, FeedActivity.this, oneFeed, position);
			return row;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			// Picks the builder by row type, so a convertView from the other layout is never
			// passed in.
			return (getItemViewType(position) == FEED_ROW_CHECKIN_ID) ? getCheckinView(position, row, parent) : getRowView(
					position, row, parent);
		}

		public void updateCheckin(FeedCheckin updatedCheckin, int index) {
			// The feed may have been reloaded while the other screen was open; an index past the end,
			// or one that now holds another item, is ignored.
			if (feed.size() <= index || !(feed.get(index) instanceof FeedCheckin)
					|| !feed.get(index).getServerID().equals(updatedCheckin.getServerID())) {
				return;
			}
			// Fields are copied onto the existing object rather than replacing it, so the list
			// keeps its own instance.
			FeedCheckin checkin = (FeedCheckin) feed.get(index);
			checkin.setComments(updatedCheckin.getComments());
			checkin.setLikes(updatedCheckin.getLikes());
			// Uses the count without the owner's comment, not the raw comment count.
			checkin.setCommentsCount(updatedCheckin.getCommentsCountWithoutOwnerComment());
			checkin.setLikesCount(updatedCheckin.getLikesCount());
			checkin.setLiked(updatedCheckin.isLiked());
			// Redraws the visible rows so the new counts and liked state appear.
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Holds the plain row's subviews, stored as the row's tag and filled by FeedUtil.
	 */
	public static class RowViewHolder {
		public TextView text;
		public ImageView userpic;
		public TextView time;
	}

	/**
	 * Holds the check-in row's subviews, stored as the row's tag. The hug click handler uses
	 * smile, hugSpot and hugCount.
	 */
	public static class CheckinViewHolder {
		public ImageView userpic;
		public TextView username;
		public TextView with;
		public TextView date;
		public TextView comment;
		public TextView comments;
		public ImageView photo;
		public ImageView smile;
		public ImageView hugSpot;
		public TextView hugCount;
		public ImageView firstPerson;
		public ImageView secondPerson;
		public TextView moreNumber;
		public ImageView privateCheckin;
		public FrameLayout moreLayout;
		public RelativeLayout rl;
	}

	// //////////////////////////////////////////////////////////////////////
	// Requests
	// //////////////////////////////////////////////////////////////////////
	private class FeedRequestListener implements PendingRequestListener<Feed> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ServerUtil.requestFailure(FeedActivity.this, spiceException, getLayoutInflater());
			// the failed page was not loaded, so step the offset back
			if (offset != 0) offset -= 10;
			// Ends the pull indicator so the list can be pulled again.
			listFeed.onRefreshComplete();

			if (pd != null)
				pd.dismiss();
		}

		@Override
		public void onRequestSuccess(Feed result) {

			// With offset zero the page replaces the list; otherwise it is added after the items
			// already shown.
			if (offset == 0) {
				feed.clear();
			}

			feed.addAll(result.getFeed());

			// Checks the whole list, not just the page, so an empty later page shows no toast
			// while items remain.
			if (feed.isEmpty()) {
				NotificationsUtil.showToast(FeedActivity.this, getLayoutInflater(), ServerFinals.DEFAULT,
						"Sorry, your feed is empty right now", false);
			}
			adapter.notifyDataSetChanged();
			listFeed.onRefreshComplete();

			if (pd != null)
				pd.dismiss();
		}

		@Override
		public void onRequestNotFound() {
			if (pd != null)
				pd.dismiss();
		}
	}

}
