/*
 * Shows one check-in in full: its header and photo, a list of comments, a grid of the users who
 * liked it, a like/unlike control and a comment box. The check-in comes either parceled in the
 * launching intent or from a CheckinGetRequest by id, and in both cases initAndSetViews must run
 * before loadLikesAndComments, because the response listeners write into commentsLayout and
 * adapter, which it creates. A single FeedCheckin object is shared by the views, HugAdapter, the
 * like listener and the comment and list requests, and each of them reads or changes it in place.
 * On back, the changed check-in is handed back to the caller when an index was supplied.
 */
package com.braribex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;
import com.braribex.model.Comment;
import com.braribex.model.FeedCheckin;
import com.braribex.model.InflowUser;
import com.braribex.model.Like;
import com.braribex.model.support.Comments;
import com.braribex.model.support.Likes;
import com.braribex.server.CheckinGetRequest;
import com.braribex.server.CommentPostRequest;
import com.braribex.server.CommentsGetRequest;
import com.braribex.server.LikeDeleteRequest;
import com.braribex.server.LikePostRequest;
import com.braribex.server.LikesGetRequest;
import com.braribex.ui.ExpandableHeightGridView;
import com.braribex.util.FeedUtil;
import com.braribex.util.Finals.ServerFinals;
import com.braribex.util.NotificationsUtil;
import com.braribex.util.ServerUtil;
import com.braribex.util.exception.UnauthorizedRequestException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

public class FeedCheckinActivity extends InflowActivity {
	
	/**
	 * The check-in on screen; null until the intent parcel or the CheckinGetRequest response
	 * supplies it, and every view and request reads it.
	 */
	private FeedCheckin checkin;
	/**
	 * Views filled by FeedUtil; the hug click listener passes its smile, hugSpot and hugCount to
	 * both the animation and the like request listener.
	 */
	private FeedActivity.CheckinViewHolder holder;
	private LinearLayout commentsLayout;
	/**
	 * Shared by the initial load and comment posting; each callback dismisses whichever dialog the
	 * field holds at that moment.
	 */
	private ProgressDialog pd;
	/**
	 * Created in setUpLikes; LikesGetRequestListener calls updateLikes on it, which is why the
	 * likes request is only sent after the views are set up.
	 */
	private HugAdapter adapter;
	private EditText editComment;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.feed_checkin);
        
        // Two launch modes: a full parceled check-in, or only a "checkin_id" that must be fetched
        // first.
        if (getIntent().hasExtra("checkin")) {
        	checkin = getIntent().getParcelableExtra("checkin");
    		initAndSetViews();
    		
    		loadLikesAndComments();
        } else {
        	pd = ProgressDialog.show(this, null, "Please wait...", false);
        	// If this fetch fails, initAndSetViews never runs, so the screen stays unpopulated
        	// after the error is reported.
        	this.spiceManager.execute(new CheckinGetRequest(getIntent().getStringExtra("checkin_id"), user), new RequestListener<FeedCheckin>() {
        		
        		@Override
        		public void onRequestFailure(SpiceException spiceException) {
        			ServerUtil.requestFailure(FeedCheckinActivity.this, spiceException, getLayoutInflater());
        			if (pd != null) {
        	    		pd.dismiss();
        	    	}
        		}
        		
        		@Override
        		public void onRequestSuccess(FeedCheckin result) {
        			// Must be stored before initAndSetViews, which reads checkin throughout.
        			checkin = result;
        			
        			initAndSetViews();
        			loadLikesAndComments();
        			
        			if (pd != null) {
        				pd.dismiss();
        			}
        		}
        	});
        }
        
        // Logged in either launch mode, independently of whether the load succeeds.
        if (getIntent().getBooleanExtra("notification", false)) {
        	EasyTracker.getTracker().sendEvent("app/", "openOnRemoteNotification", null, null);
        	FlurryAgent.logEvent("/app_openOnRemoteNotification");
        }
    }
	
	@Override
	public void onBackPressed() {
		// The caller's index is returned with the check-in so the caller can replace its own copy,
		// whose likes or comments may have changed here.
		if (getIntent().hasExtra("checkin_index")) {
			Intent i = new Intent();
			i.putExtra("checkin", checkin);
			i.putExtra("checkin_index", getIntent().getIntExtra("checkin_index", 0));
			setResult(RESULT_OK, i);
			finish();
		} else {
			super.onBackPressed();
		}
	}
	
	private void initAndSetViews() {
		// Three option sets for photo, author avatar and liker pictures; only the liker set also
		// supplies a fallback for failed loads and empty URIs.
		DisplayImageOptions photoOpts = 
        		new DisplayImageOptions.Builder()
        			.cacheInMemory(true).cacheOnDisc(true)
        			.showStubImage(R.drawable.feed_default_photo)
        			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        			.build();
        DisplayImageOptions avatarOpts = 
        		new DisplayImageOptions.Builder()
        			.cacheInMemory(true).cacheOnDisc(true)
        			.showStubImage(R.drawable.feed_default_avatar)
        			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        			.build();
        DisplayImageOptions personsOpts = 
        		new DisplayImageOptions.Builder()
        			.cacheInMemory(true).cacheOnDisc(true)
        			.showStubImage(R.drawable.feed_custom_person)
        			.showImageOnFail(R.drawable.feed_custom_person)
        			.showImageForEmptyUri(R.drawable.feed_custom_person)
        			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        			.build();
        
        // The holder must exist before setUpCheckinViewHolder fills it from checkin.
        holder = FeedUtil.createOneCheckinViewHolder(this);
        commentsLayout = (LinearLayout) findViewById(R.id.one_feed_comments);
        editComment = (EditText) findViewById(R.id.one_feed_edit_comment);
        
    	FeedUtil.setUpCheckinViewHolder(holder, checkin, photoOpts, avatarOpts, personsOpts, getResources(), true);
    	
    	// Shows the comments carried in the check-in at once; CommentsGetRequestListener later
    	// rebuilds the list from the server copy.
    	setUpComments(checkin.getComments());
    	
    	setUpLikes();
    	
    	// No click handler is attached for the user's own check-in, so it cannot be hugged from
    	// here.
    	if (!checkin.isMine()) {
    		View.OnClickListener hugClickListener = new View.OnClickListener() {
    			
        		@Override
        		public void onClick(View v) {
        	    	// The animation runs first; the request chosen below depends on
        	    	// checkin.isLiked() as it stands after this call.
        	    	FeedUtil.animateHug(
        	    			checkin, 
        	    			user,
        	    			getResources(), 
        	    			FeedCheckinActivity.this, 
        	    			FeedCheckinActivity.this.holder.smile, 
        	    			FeedCheckinActivity.this.holder.hugSpot, 
        	    			FeedCheckinActivity.this.holder.hugCount, 
        	    			adapter);
        	    	
        	    	// isHug only selects which analytics event name is logged, hug or high five.
        	    	if (checkin.isHug()) {
        	    		EasyTracker.getTracker().sendEvent("/detail_checkin", "checkin_hugCheckin", null, null);
        				FlurryAgent.logEvent("/detail_checkin_hugCheckin");
        	    	} else {
        	    		EasyTracker.getTracker().sendEvent("/detail_checkin", "checkin_highFiveCheckin", null, null);
        				FlurryAgent.logEvent("/detail_checkin_highFiveCheckin");
        	    	}
        			
        			// Liked means send a delete, otherwise a post; both go to the same
        			// LikeRequestListener with the same views and check-in.
        			if (checkin.isLiked()) {
        				spiceManager.execute(
        						new LikeDeleteRequest(
        								user, 
        								checkin.getServerID()), 
        								new FeedUtil.LikeRequestListener(
        										FeedCheckinActivity.this,
        										user,
        										FeedCheckinActivity.this.holder.smile,
        										FeedCheckinActivity.this.holder.hugSpot,
        										FeedCheckinActivity.this.holder.hugCount, 
        										checkin));
        				
        				EasyTracker.getTracker().sendEvent("/detail_checkin", "unlikeCheckin", null, null);
        				FlurryAgent.logEvent("/detail_checkin_unlikeCheckin");
        			} else {
        				spiceManager.execute(
        						new LikePostRequest(
        								user, 
        								checkin.getServerID()), 
        								new FeedUtil.LikeRequestListener(
        										FeedCheckinActivity.this,
        										user,
        										FeedCheckinActivity.this.holder.smile,
        										FeedCheckinActivity.this.holder.hugSpot,
        										FeedCheckinActivity.this.holder.hugCount, 
        										checkin));
        			}
        		}
        	};
        	
        	// Tapping either the smile or the hug spot triggers the same toggle.
        	holder.smile.setOnClickListener(hugClickListener);
        	holder.hugSpot.setOnClickListener(hugClickListener);
    	}
    	
    	editComment.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
			    // Only the Enter key-down sends; returning true consumes it, and every other key
			    // returns false so normal typing is unaffected.
			    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			    	pd = ProgressDialog.show(FeedCheckinActivity.this, null, "Please wait...", true);
			    	
		            InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		            in.hideSoftInputFromWindow(editComment.getApplicationWindowToken(),
		                                      InputMethodManager.HIDE_NOT_ALWAYS);
		            
		            // The text is read here for the request, and the field is cleared only on
		            // success, so after a failure the text stays for another try.
		            spiceManager.execute(
		            		new CommentPostRequest(
		            				user, 
		            				checkin.getServerID(), 
		            				editComment.getText().toString()), 
		            				new RequestListener<Void>() {
		            	
				        @Override
				        public void onRequestSuccess(Void result) {
				        	// The new comment is appended to the check-in locally, and the last
				        	// element of the list is then taken as the one to render.
				        	checkin.addComment(user, editComment.getText().toString());
				        	
				        	addComment(checkin.getComments().get(checkin.getComments().size() - 1));
				        	
				        	editComment.setText("");
				        	
				        	if (pd != null) {
				        		pd.dismiss();
				        	}
				        }

				        @Override
				        public void onRequestFailure(SpiceException spiceException) {
				        	// No network gives a toast; an unauthorized cause clears the stored
				        	// user from the "app" preferences and opens the sign-in screen;
				        	// anything else shows a generic error.
				        	if (spiceException instanceof NoNetworkException) {
        	    				NotificationsUtil.showToast(FeedCheckinActivity.this, getLayoutInflater(), ServerFinals.NO_CONNECTION_ERROR, null, false);
        	    			} else if (spiceException.getCause() instanceof UnauthorizedRequestException) {
        	    				InflowUser.removeInflowUser(getSharedPreferences("app", Context.MODE_PRIVATE));
        	    				NotificationsUtil.showToast(FeedCheckinActivity.this, getLayoutInflater(), ServerFinals.DEFAULT, "Access denied", false);
        	    				startActivity(new Intent(FeedCheckinActivity.this, WelcomeSignInUpActivity.class));
        	    			} else {
        	    				NotificationsUtil.showToast(FeedCheckinActivity.this, getLayoutInflater(), ServerFinals.UNKNOWN_ERROR, null, false);
        	    			}
				        	
				        	if (pd != null) {
				        		pd.dismiss();
				        	}
				        }
					});
		            
		            EasyTracker.getTracker().sendEvent("/detail_checkin", "onClickSendComment", null, null);
					FlurryAgent.logEvent("/detail_checkin_onClickSendComment");
			        return true;
			    }
			    return false;
			}
		});
		
		findViewById(R.id.one_feed_actionbar_dashboard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dashboardIntent = new Intent(FeedCheckinActivity.this, DashboardActivity.class);
				// CLEAR_TOP finishes activities above an existing dashboard in the task instead of
				// stacking a new one.
				dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboardIntent);
			}
		});
	}
	
	/**
	 * Both requests run independently, and each listener replaces only its own list, so the order
	 * in which they return does not matter.
	 */
	private void loadLikesAndComments() {
		spiceManager.execute(
				new CommentsGetRequest(
						checkin.getServerID(), user), 
				new CommentsGetRequestListener());
    	spiceManager.execute(
    			new LikesGetRequest(
    					checkin.getServerID(), user), 
    					new LikesGetRequestListener());
	}
	
	private View getCommentView(Comment comment, LayoutInflater inflater) {
		// Inflated against commentsLayout for layout parameters but not attached; callers add it
		// themselves.
		View view = inflater.inflate(R.layout.comment_row, commentsLayout, false);
    	CommentViewHolder holder = new CommentViewHolder();
    	FeedUtil.createCommentViewHolder(view, holder);
    	FeedUtil.setUpCommentViewHolder(
    			holder, 
    			comment, 
    			new DisplayImageOptions.Builder()
    				.cacheInMemory(true).cacheOnDisc(true)
    				.showStubImage(R.drawable.one_feed_comment_default)
    				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
    				.build());
    	
    	return view;
	}
	
	/**
	 * Clearing first lets this run twice, once from the parcel and once from the server, without
	 * duplicating rows.
	 */
	private void setUpComments(List<Comment> comments) {
    	LayoutInflater inflater = getLayoutInflater();
    	
    	commentsLayout.removeAllViews();
    	
    	for (Comment comment : comments) {
    		commentsLayout.addView(getCommentView(comment, inflater));
    	}
    }
	
	private void setUpLikes() {
    	ExpandableHeightGridView grid = (ExpandableHeightGridView) findViewById(R.id.one_feed_hugs);
    	
    	// The adapter holds the same check-in object, so setLikes on it changes what the grid
    	// shows.
    	adapter = new HugAdapter(checkin);
    	
    	grid.setAdapter(adapter);
    	grid.setExpanded(true);
    	
    	// The first caption uses the stored likes count; after the server list arrives,
    	// updateLikes bases it on whether the list is empty.
    	FeedUtil.setCheckinHugText((TextView) findViewById(R.id.one_feed_hugs_text), checkin.isHug(), checkin.getLikesCount() == 0);
    }
	
	/**
	 * Appends a single row without rebuilding, used after a successful post.
	 */
	private void addComment(Comment comment) {
		LayoutInflater inflater = getLayoutInflater();
		commentsLayout.addView(getCommentView(comment, inflater));
	}
	
	/**
	 * One grid cell per like, showing the liker's picture; it reads checkin.getLikes() on every
	 * call, so it always reflects the current list.
	 */
	public class HugAdapter extends BaseAdapter {
		
		private FeedCheckin checkin;
		private ImageLoader il = ImageLoader.getInstance();
		private DisplayImageOptions opts = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showStubImage(R.drawable.feed_custom_person).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		
		public HugAdapter(FeedCheckin checkin) {
			this.checkin = checkin;
		}
		
		/**
		 * Must be called after the like list changes, to redraw the grid and refresh the caption.
		 */
		public void updateLikes() {
			this.notifyDataSetChanged();
			FeedUtil.setCheckinHugText((TextView) findViewById(R.id.one_feed_hugs_text), checkin.isHug(), checkin.getLikes().isEmpty());
		}

		@Override
		public int getCount() {
			return checkin.getLikes().size();
		}

		@Override
		public Object getItem(int position) {
			return checkin.getLikes().get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift whenever the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells carry their HugViewHolder as a tag; new ones are inflated and tagged
			// once.
			HugViewHolder tag = null;
        	
        	if (convertView != null) {
    			tag = (HugViewHolder) convertView.getTag();
        	} else {
        		tag = new HugViewHolder();
        		convertView = getLayoutInflater().inflate(R.layout.hug_cell, parent, false);
        		convertView.setTag(tag);
        		tag.hug = (ImageView) convertView.findViewById(R.id.hug_icon);
        	}
            
            // Loads the liker's picture into the cell, showing the stub image while it loads.
            il.displayImage(checkin.getLikes().get(position).getFrom().getPicturePath(), tag.hug, opts);
            
            return convertView;
		}
	}
	
	private class LikesGetRequestListener implements RequestListener<Likes> {
		
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Unlike the comments listener, an unauthorized cause here falls through to the
			// generic error toast.
			if (spiceException instanceof NoNetworkException) {
				NotificationsUtil.showToast(FeedCheckinActivity.this, getLayoutInflater(), ServerFinals.NO_CONNECTION_ERROR, null, false);
			} else {
				NotificationsUtil.showToast(FeedCheckinActivity.this, getLayoutInflater(), ServerFinals.UNKNOWN_ERROR, null, false);
			}
		}

		@Override
		public void onRequestSuccess(Likes result) {
			// Overwrites the list the adapter reads; updateLikes refreshes the grid and the caption.
			checkin.setLikes(result.getLikes());
        	
			adapter.updateLikes();
		}
	}
	
	private class CommentsGetRequestListener implements RequestListener<Comments> {
		
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			if (spiceException instanceof NoNetworkException) {
				NotificationsUtil.showToast(FeedCheckinActivity.this, getLayoutInflater(), ServerFinals.NO_CONNECTION_ERROR, null, false);
			} else if (spiceException.getCause() instanceof UnauthorizedRequestException) {
				InflowUser.removeInflowUser(getSharedPreferences("app", Context.MODE_PRIVATE));
				NotificationsUtil.showToast(FeedCheckinActivity.this, getLayoutInflater(), ServerFinals.DEFAULT, "Access denied", false);
				startActivity(new Intent(FeedCheckinActivity.this, WelcomeSignInUpActivity.class));
			} else {
				NotificationsUtil.showToast(FeedCheckinActivity.this, getLayoutInflater(), ServerFinals.UNKNOWN_ERROR, null, false);
			}
		}

		@Override
		public void onRequestSuccess(Comments result) {
			// Replaces the local comments with the server's list, then rebuilds every row.
			checkin.setComments(result.getComments());
        	
			setUpComments(checkin.getComments());
		}
	}
	
	/**
	 * Filled by FeedUtil.createCommentViewHolder for each comment row.
	 */
	public static class CommentViewHolder {
		public ImageView userpic;
		public TextView username;
		public TextView time;
		public TextView text;
	}
	
	public static class HugViewHolder {
		private ImageView hug;
	}

}
