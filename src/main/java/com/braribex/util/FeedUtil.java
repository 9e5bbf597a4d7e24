/*
 * Binds feed data to Android list-row views and handles taps and the hug or hi 5 like toggle for a
 * feed of check-ins, friend requests and notification-style rows. View-holder builders look up
 * child views once, and the setUp methods then fill those cached views from model objects.
 * setUpCheckinViewHolder hands tagged persons and the like controls to two private helpers. Images
 * go through the shared ImageLoader singleton, and timestamps become relative text. animateHug
 * flips a check-in's like state behind a short animation, and LikeRequestListener calls it again
 * when a like request fails, so the flip is undone.
 */
package com.braribex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;
import com.braribex.activity.FeedActivity;
import com.braribex.activity.FeedCheckinActivity;
import com.braribex.activity.FriendRequestsActivity;
import com.braribex.model.Comment;
import com.braribex.model.FeedCheckin;
import com.braribex.model.FeedRowInterface;
import com.braribex.model.FriendRequest;
import com.braribex.model.InflowUser;
import com.braribex.model.ServerObject;
import com.braribex.util.Finals.IntentFinals;
import com.braribex.util.Finals.ServerFinals;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public abstract class FeedUtil {

	/**
	 * Takes a time in seconds since the epoch and returns how long ago it was, in whole minutes:
	 * current millis are divided by 60000 and the argument by 60 before subtracting. For example,
	 * a time 150 minutes old gives 150 / 60 = 2, so "2 hours ago". A time in the future gives a
	 * negative difference and falls into "A moment ago".
	 */
	public static String unixTimeToString(final long time) {

		final Calendar cal = Calendar.getInstance();

		final long timeDiff = (cal.getTimeInMillis() / 60000) - (time / 60);

		String result = "";

		// minutes
		if (timeDiff <= 1)
			result = "A moment ago";
		else if (timeDiff <= 60)
			result = timeDiff + (timeDiff == 1 ? " minute ago" : " minutes ago");
		// hours
		else if (timeDiff / 60 <= 24)
			result = timeDiff / 60 + (timeDiff / 60 == 1 ? " hour ago" : " hours ago");
		// days
		else
			result = timeDiff / (60 * 24) + (timeDiff / (60 * 24) == 1 ? " day ago" : " days ago");

		return result;
	}

	/**
	 * Writes a two-line label, with hug or hi 5 wording chosen by isHug(). Zero shows an
	 * invitation instead of a number and one uses the singular. Every other count, including any
	 * negative, goes to the default branch, which prints the number with the plural.
	 */
	public static void updateLikesCount(final TextView likesCount, final FeedCheckin oneCheckin) {
		switch (oneCheckin.getLikesCount()) {
		case 0:
			if (oneCheckin.isHug())
				likesCount.setText("hug\nme");
			else
				likesCount.setText("hi 5\nme");
			break;

		case 1:
			if (oneCheckin.isHug())
				likesCount.setText("1\nhug");
			else
				likesCount.setText("1\nhi 5");
			break;

		default:
			if (oneCheckin.isHug())
				likesCount.setText(oneCheckin.getLikesCount() + "\nhugs");
			else
				likesCount.setText(oneCheckin.getLikesCount() + "\nhi 5s");
			break;
		}
	}

	/**
	 * Caches each child view of a recycled row in the holder so later bindings skip findViewById;
	 * an id absent from the row layout leaves its field null.
	 */
	public static void createCheckinViewHolder(final View convertView, final  FeedActivity.CheckinViewHolder holder) {

		holder.userpic = (ImageView) convertView.findViewById(R.id.feed_user);
		holder.smile = (ImageView) convertView.findViewById(R.id.feed_smile);
		holder.photo = (ImageView) convertView.findViewById(R.id.feed_photo);
		holder.comment = (TextView) convertView.findViewById(R.id.feed_comment);
		holder.username = (TextView) convertView.findViewById(R.id.feed_username);
		holder.date = (TextView) convertView.findViewById(R.id.feed_time);
		holder.firstPerson = (ImageView) convertView.findViewById(R.id.feed_first_person);
		holder.secondPerson = (ImageView) convertView.findViewById(R.id.feed_second_person);
		holder.rl = (RelativeLayout) convertView.findViewById(R.id.feed_layout);
		holder.moreLayout = (FrameLayout) convertView.findViewById(R.id.feed_more_person);
		holder.moreNumber = (TextView) convertView.findViewById(R.id.feed_more_person_number);
		holder.hugSpot = (ImageView) convertView.findViewById(R.id.feed_hug);
		holder.hugCount = (TextView) convertView.findViewById(R.id.feed_hug_count);
		holder.with = (TextView) convertView.findViewById(R.id.feed_text_with);
		holder.comments = (TextView) convertView.findViewById(R.id.feed_comments_count);
		holder.privateCheckin = (ImageView) convertView.findViewById(R.id.feed_hug_private);
	}
	
	/**
	 * Searches the whole Activity window rather than a row, so context must be an Activity or each
	 * cast throws ClassCastException. holder.comments is not looked up here, and
	 * setUpCheckinViewHolder writes to it only when isOneCheckin is false. The one_feed_main
	 * container is made visible before the holder is returned.
	 */
	public static FeedActivity.CheckinViewHolder createOneCheckinViewHolder(Context context) {

		final FeedActivity.CheckinViewHolder holder = new FeedActivity.CheckinViewHolder();
		
		holder.userpic = (ImageView) ((Activity)context).findViewById(R.id.feed_user);
		holder.smile = (ImageView) ((Activity)context).findViewById(R.id.feed_smile);
		holder.photo = (ImageView) ((Activity)context).findViewById(R.id.feed_photo);
		holder.comment = (TextView) ((Activity)context).findViewById(R.id.feed_comment);
		holder.username = (TextView) ((Activity)context).findViewById(R.id.feed_username);
		holder.date = (TextView) ((Activity)context).findViewById(R.id.feed_time);
		holder.firstPerson = (ImageView) ((Activity)context).findViewById(R.id.feed_first_person);
		holder.secondPerson = (ImageView) ((Activity)context).findViewById(R.id.feed_second_person);
		holder.rl = (RelativeLayout) ((Activity)context).findViewById(R.id.feed_layout);
		holder.moreLayout = (FrameLayout) ((Activity)context).findViewById(R.id.feed_more_person);
		holder.moreNumber = (TextView) ((Activity)context).findViewById(R.id.feed_more_person_number);
		holder.hugSpot = (ImageView) ((Activity)context).findViewById(R.id.feed_hug);
		holder.hugCount = (TextView) ((Activity)context).findViewById(R.id.feed_hug_count);
		holder.with = (TextView) ((Activity)context).findViewById(R.id.feed_text_with);
		holder.privateCheckin = (ImageView) ((Activity)context).findViewById(R.id.feed_hug_private);

		((Activity)context).findViewById(R.id.one_feed_main).setVisibility(View.VISIBLE);
		
		return holder;
	}

	public static void createRowViewHolder(final View convertView, final FeedActivity.RowViewHolder holder) {

		holder.userpic = (ImageView) convertView.findViewById(R.id.feed_row_userpic);
		holder.text = (TextView) convertView.findViewById(R.id.feed_row_body);
		holder.time = (TextView) convertView.findViewById(R.id.feed_row_time);

	}

	public static void createCommentViewHolder(final View convertView, final FeedCheckinActivity.CommentViewHolder holder) {

		holder.userpic = (ImageView) convertView.findViewById(R.id.one_feed_comment_userpic);
		holder.text = (TextView) convertView.findViewById(R.id.one_feed_comment_body);
		holder.username = (TextView) convertView.findViewById(R.id.one_feed_comment_username);

	}

	/**
	 * oneFeed must implement FeedRowInterface, or the casts throw ClassCastException; getTime()
	 * goes through unixTimeToString, so it is read as seconds.
	 */
	public static void setUpRowViewHolder(final FeedActivity.RowViewHolder holder, final ServerObject oneFeed, final DisplayImageOptions opt) {

		ImageLoader.getInstance().displayImage(((FeedRowInterface) oneFeed).getPicturePath(), holder.userpic, opt);

		holder.text.setText(((FeedRowInterface) oneFeed).getFeedText());

		holder.time.setText(unixTimeToString(((FeedRowInterface) oneFeed).getTime()));
	}

	public static void setUpCommentViewHolder(final FeedCheckinActivity.CommentViewHolder holder, final Comment comment, final DisplayImageOptions opt) {

		ImageLoader.getInstance().displayImage(comment.getFrom().getPicturePath(), holder.userpic, opt);

		holder.text.setText(comment.getText());
		holder.username.setText(comment.getFrom().getShortName());

	}
	 
	/**
	 * Binds one check-in in order: avatar, emotion face, optional photo, text, author and relative
	 * time, then tagged persons and like controls. isOneCheckin is passed to getText and also
	 * decides whether the comments count is written.
	 */
	public static void setUpCheckinViewHolder(final FeedActivity.CheckinViewHolder holder, final FeedCheckin oneCheckin, final DisplayImageOptions photosOpt,
			final DisplayImageOptions avatarOpt, final DisplayImageOptions personsOpt, final Resources res, boolean isOneCheckin) {

		final ImageLoader il = ImageLoader.getInstance();

		il.displayImage(oneCheckin.getUserPhotoPath(), holder.userpic, avatarOpt);
		// The face URL is built by inserting the check-in's emotion and energy numbers with %d,
		// and is shown without display options.
		il.displayImage(String.format("http://api.example/smile/%d/%d", oneCheckin.getEmotion(), oneCheckin.getEnergy()), holder.smile);

		// A photo switches the row to the photo background. Without one, the photo view is hidden
		// and its bitmap cleared, so a reused row does not keep the image of an earlier check-in.
		if (oneCheckin.getPhotoPath() != null) {
			holder.photo.setVisibility(View.VISIBLE);
			il.displayImage(oneCheckin.getPhotoPath(), holder.photo, photosOpt);
			holder.rl.setBackgroundResource(R.drawable.feed_spot);
		} else {
			holder.photo.setVisibility(View.GONE);
			holder.rl.setBackgroundResource(R.drawable.feed_comment_spot);
			holder.photo.setImageBitmap(null);
		}

		holder.comment.setText(oneCheckin.getText(isOneCheckin));
		if(!isOneCheckin)
			holder.comments.setText(String.valueOf(oneCheckin.getCommentsCount()));
		holder.username.setText(oneCheckin.getName());
		holder.date.setText(unixTimeToString(oneCheckin.getTime()));

		setUpPersonsForFeedCheckin(holder, oneCheckin, personsOpt);

		setUpLikesForFeedCheckin(holder, oneCheckin, res);

	}

	/**
	 * Every persons view is hidden and cleared first, so a recycled holder starts blank, and a
	 * null or empty list leaves it so. One person shows the first avatar; two show both; more than
	 * two show the first two plus a counter of the rest, e.g. five persons give two avatars and
	 * "3".
	 */
	private static void setUpPersonsForFeedCheckin(final FeedActivity.CheckinViewHolder holder, final FeedCheckin oneCheckin, final DisplayImageOptions opt) {
		
		final ImageLoader il = ImageLoader.getInstance();
		
		holder.firstPerson.setVisibility(View.GONE);
		holder.secondPerson.setVisibility(View.GONE);
		holder.moreLayout.setVisibility(View.GONE);
		
		holder.with.setVisibility(View.GONE);
		
		holder.firstPerson.setImageBitmap(null);
		holder.secondPerson.setImageBitmap(null);
		
		if ((oneCheckin.getPersons() != null) && (oneCheckin.getPersons().size() == 1)) {
			il.displayImage(oneCheckin.getPersons().get(0).getPicturePath(), holder.firstPerson, opt);
			
			holder.with.setVisibility(View.VISIBLE);
			holder.firstPerson.setVisibility(View.VISIBLE);
			holder.secondPerson.setVisibility(View.GONE);
			
		} else if ((oneCheckin.getPersons() != null) && (oneCheckin.getPersons().size() == 2)) {
			il.displayImage(oneCheckin.getPersons().get(0).getPicturePath(), holder.firstPerson, opt);
			il.displayImage(oneCheckin.getPersons().get(1).getPicturePath(), holder.secondPerson, opt);
			
			holder.with.setVisibility(View.VISIBLE);
			holder.firstPerson.setVisibility(View.VISIBLE);
			holder.secondPerson.setVisibility(View.VISIBLE);
			
		} else if ((oneCheckin.getPersons() != null) && (oneCheckin.getPersons().size() > 2)) {
			il.displayImage(oneCheckin.getPersons().get(0).getPicturePath(), holder.firstPerson, opt);
			il.displayImage(oneCheckin.getPersons().get(1).getPicturePath(), holder.secondPerson, opt);
			
			holder.with.setVisibility(View.VISIBLE);
			holder.moreLayout.setVisibility(View.VISIBLE);
			holder.firstPerson.setVisibility(View.VISIBLE);
			holder.secondPerson.setVisibility(View.VISIBLE);
			
			holder.moreNumber.setText(String.valueOf(oneCheckin.getPersons().size() - 2));
		}
	}

	/**
	 * Chooses one of three looks. The user's own public check-in hides spot, count and private
	 * marker; INVISIBLE keeps their layout space. The user's own private check-in shows the spot
	 * and private marker but no count. Anyone else's shows spot and count: the done drawable with
	 * white text when already liked, the plain spot otherwise, and the label from
	 * updateLikesCount.
	 */
	private static void setUpLikesForFeedCheckin(final FeedActivity.CheckinViewHolder holder, final FeedCheckin oneCheckin, final Resources res) {

		if (oneCheckin.isMine() && oneCheckin.isPublic()) {
			holder.hugSpot.setVisibility(View.INVISIBLE);
			holder.hugCount.setVisibility(View.INVISIBLE);
			holder.privateCheckin.setVisibility(View.INVISIBLE);
			holder.hugSpot.setImageDrawable(res.getDrawable(R.drawable.feed_hug_spot));
		} else if (oneCheckin.isMine() && (!oneCheckin.isPublic())) {
			holder.hugSpot.setVisibility(View.VISIBLE);
			holder.hugCount.setVisibility(View.INVISIBLE);
			holder.privateCheckin.setVisibility(View.VISIBLE);
			holder.hugSpot.setImageDrawable(res.getDrawable(R.drawable.feed_hug_spot));
		} else {
			holder.hugSpot.setVisibility(View.VISIBLE);
			holder.hugCount.setVisibility(View.VISIBLE);
			holder.privateCheckin.setVisibility(View.INVISIBLE);
			if (oneCheckin.isLiked()) {
				holder.hugSpot.setImageDrawable(res.getDrawable(R.drawable.feed_hug_spot_done));
				holder.hugCount.setTextColor(Color.WHITE);
			} else {
				holder.hugSpot.setImageDrawable(res.getDrawable(R.drawable.feed_hug_spot));
				holder.hugCount.setTextColor(Color.parseColor("#70268D"));
			}

			FeedUtil.updateLikesCount(holder.hugCount, oneCheckin);
		}
	}

	/**
	 * Opens a screen chosen by the runtime type of feed. A check-in is sent whole, for a result. A
	 * friend request opens the requests list only while its status is "pending", and a tap on any
	 * other status does nothing. Any other row must implement FeedRowInterface and is opened by
	 * its check-in ID without a result.
	 */
	public static void clickOnFeedRow(final View convertView, final Context context, final ServerObject feed, final int index) {

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (feed instanceof FeedCheckin) {
					final Intent oneFeedIntent = new Intent(context, FeedCheckinActivity.class);
					// The whole check-in is passed as an extra along with its list position.
					// CHECKIN_REQUEST_CODE routes the result back to the calling Activity.
					oneFeedIntent.putExtra(IntentFinals.CHECKIN, (FeedCheckin) feed);
					oneFeedIntent.putExtra(IntentFinals.CHECKIN_INDEX, index);
					((Activity) context).startActivityForResult(oneFeedIntent, FeedActivity.CHECKIN_REQUEST_CODE);

					// The tracker gets the context before the event is sent, and the same event is
					// also logged to Flurry.
					EasyTracker.getInstance().setContext(context);
					EasyTracker.getTracker().sendEvent("/friendfeed", "onClickDetailCheckin", null, null);
					FlurryAgent.logEvent("/friendfeed_onClickDetailCheckin");
				} else if (feed instanceof FriendRequest) {

					final FriendRequest friendRequest = (FriendRequest) feed;
					if (friendRequest.getStatus().equals("pending")) {
						Intent friendRequestsIntent = new Intent(context, FriendRequestsActivity.class);
						context.startActivity(friendRequestsIntent);
					}
				} else {
					final Intent oneCheckinIntent = new Intent(context, FeedCheckinActivity.class);
					oneCheckinIntent.putExtra(IntentFinals.CHECKIN_ID, ((FeedRowInterface) feed).getCheckinID());
					context.startActivity(oneCheckinIntent);

					EasyTracker.getInstance().setContext(context);
					EasyTracker.getTracker().sendEvent("/friendfeed", "onClickNotificationRow", null, null);
					FlurryAgent.logEvent("/friendfeed_onClickNotificationRow");
				}
			}
		});
	}

	/**
	 * Flips the check-in's hug state with an animation. Both views stop taking clicks at once, so
	 * a second tap cannot start another flip. At 250 ms hug_out plays and clicks come back. At 500
	 * ms the like is removed or added for user, the spot and count colours follow, and the label
	 * is refreshed. Two calls on the same check-in therefore restore its first state. adapter may
	 * be null, and then no list update is asked for.
	 */
	public static void animateHug(final FeedCheckin oneCheckin, final InflowUser user, final Resources res, final Context context, final ImageView smile,
			final ImageView hugSpot, final TextView hugCount, final FeedCheckinActivity.HugAdapter adapter) {

		smile.setClickable(false);
		hugSpot.setClickable(false);

		Animation hugIn = AnimationUtils.loadAnimation(context, R.drawable.hug_in);
		smile.startAnimation(hugIn);

		// Timer tasks run on a background thread, so each hands its view work to runOnUiThread;
		// context must be an Activity for that cast.
		Timer hugTimer = new Timer();
		hugTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						smile.setClickable(true);
						hugSpot.setClickable(true);

						final Animation hugOut = AnimationUtils.loadAnimation(context, R.drawable.hug_out);
						smile.startAnimation(hugOut);
					}
				});
			}
		}, 250);

		hugTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (oneCheckin.isLiked()) {
							oneCheckin.removeLike(user);

							hugSpot.setImageDrawable(res.getDrawable(R.drawable.feed_hug_spot));
							hugCount.setTextColor(Color.parseColor("#70268D"));

							if (adapter != null)
								adapter.updateLikes();
						} else {
							oneCheckin.addLike(user);

							hugSpot.setImageDrawable(res.getDrawable(R.drawable.feed_hug_spot_done));
							hugCount.setTextColor(Color.WHITE);

							if (adapter != null)
								adapter.updateLikes();
						}

						FeedUtil.updateLikesCount(hugCount, oneCheckin);
					}
				});

			}
		}, 500);
	}

	/**
	 * Keeps the check-in, user and views that were toggled, so a failed request can toggle them
	 * back.
	 */
	public static class LikeRequestListener implements RequestListener<Void> {

		ImageView smile;
		TextView hugCount;
		ImageView hugSpot;
		FeedCheckin checkin;
		Context context;
		InflowUser user;

		public LikeRequestListener(Context context, InflowUser user, ImageView smile, ImageView hugSpot, TextView hugCount, FeedCheckin checkin) {
			this.context = context;
			this.user = user;
			this.smile = smile;
			this.hugSpot = hugSpot;
			this.hugCount = hugCount;
			this.checkin = checkin;
		}

		/**
		 * Waits 500 ms, then calls animateHug on the same check-in, flipping the like state back,
		 * and shows a toast: the no-connection message for NoNetworkException, the unknown-error
		 * message otherwise. new Handler() binds to the calling thread's Looper, so this must run
		 * on a thread that has one.
		 */
		@Override
		public void onRequestFailure(final SpiceException spiceException) {

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					FeedUtil.animateHug(checkin, user, context.getResources(), context, smile, hugSpot, hugCount, null);

					if (spiceException instanceof NoNetworkException)
						NotificationsUtil.showToast(context, ((Activity) context).getLayoutInflater(), ServerFinals.NO_CONNECTION_ERROR, null, false);

					else
						NotificationsUtil.showToast(context, ((Activity) context).getLayoutInflater(), ServerFinals.UNKNOWN_ERROR, null, false);

				}
			}, 500);
		}

		/**
		 * Success changes nothing in the views.
		 */
		@Override
		public void onRequestSuccess(Void result) {

		}

	}

	/**
	 * When empty is true the label is hidden whatever isHug is; otherwise it is shown with wording
	 * for the hug or hi 5 kind.
	 */
	public static void setCheckinHugText(final TextView hugsText, final boolean isHug, final boolean empty) {

		if (empty)
			hugsText.setVisibility(View.GONE);
		else {
			hugsText.setVisibility(View.VISIBLE);
			hugsText.setText(isHug ? "Hugs:" : "Hi 5's:");
		}
	}
}
