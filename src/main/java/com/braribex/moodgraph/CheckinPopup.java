/*
 * Shows a floating card for one check-in near a tapped point on the mood graph. A caller first
 * fills it with setNewContent, which picks either a face built from the energy and emotion
 * drawables plus an optional venue line, or a photo loaded through the shared ImageLoader, and
 * sets a click that opens the check-in screen. The caller then calls show, which measures whatever
 * content is visible, places the arrow and the window inside the screen, and sets isShown. The
 * dismiss callback clears isShown again.
 */
package com.braribex.moodgraph;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;
import com.braribex.activity.FeedCheckinActivity;
import com.braribex.model.Checkin;
import com.braribex.model.FeedCheckin;
import com.braribex.model.InflowUser;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CheckinPopup implements PopupWindow.OnDismissListener {
	
	/**
	 * Set to true by show and to false by onDismiss, so callers can tell whether the card is on
	 * screen.
	 */
	public boolean isShown = false;
	protected Drawable mBackgroundDrawable = null;
	protected Context mContext;
	protected PopupWindow mWindow;
	protected View mView;
	protected WindowManager mWindowManager;

	/**
	 * Pixel width of the arrow image, cached across calls to show; gotWidth records whether a
	 * non-zero width has been read yet.
	 */
	private float arrowWidth;
	private boolean gotWidth = false;

	private TextView whereTV;
	private LinearLayout content;

	private ImageView upArrow;
	private ImageView downArrow;

	private ImageView eyes;
	private ImageView mouth;
	private ImageView photo;

	/**
	 * Builds the window once and reuses it for every check-in; this object registers itself as the
	 * window's dismiss listener.
	 */
	public CheckinPopup(Context context) {
		mContext = context;
		mWindow = new PopupWindow(context);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent, so the view has no layout params until show gives it
		// WRAP_CONTENT params before measuring.
		mView = inflater.inflate(R.layout.moodgraph_popup, null);
		mWindow.setContentView(mView);

		content = (LinearLayout) mView.findViewById(R.id.moodgraph_popup_content);
		whereTV = (TextView) mView.findViewById(R.id.moodgraph_popup_where);

		eyes = (ImageView) mView.findViewById(R.id.moodgraph_popup_eyes);
		mouth = (ImageView) mView.findViewById(R.id.moodgraph_popup_mouth);
		photo = (ImageView) mView.findViewById(R.id.moodgraph_popup_photo);
		upArrow = (ImageView) mView.findViewById(R.id.arrow_up);
		downArrow = (ImageView) mView.findViewById(R.id.arrow_down);

		mWindow.setOnDismissListener(this);

	}

	/**
	 * xPos is used as a screen x coordinate, while yPos is measured from the parent's top on
	 * screen, because only the parent's y location is added at the end.
	 */
	public void show(float xPos, float yPos, View parent) {
		int[] parentLocation = new int[2];
		parent.getLocationOnScreen(parentLocation);

		mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// UNSPECIFIED specs let the view report its natural size, which every offset below is
		// computed from.
		mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		mWindow.setBackgroundDrawable(null);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		float density = mContext.getResources().getDisplayMetrics().density;
		float popupWidth = mView.getMeasuredWidth();

		float popupHeight = mView.getMeasuredHeight();
		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();

		// Extra right margin for the on-screen navigation bar when there is no hardware menu key
		int commonMargin = (int) (16f * density);
		// Example at density 2: the margin is 32 px, and 116 px on a device without a hardware
		// menu key.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (!ViewConfiguration.get(mContext).hasPermanentMenuKey()) {
				commonMargin = (int) (commonMargin + 42f * density);
			}
		}

		// The arrow width is read once, on the first show that measured the arrow (a photo popup
		// hides it), and reused. Later changes to the arrow drawable are not picked up.
		if (!gotWidth) {
			arrowWidth = downArrow.getMeasuredWidth();
			gotWidth = arrowWidth > 0;
		}

		// Default puts the arrow under the popup's centre: popupWidth 200 and arrowWidth 20 give a
		// left padding of 90.
		float arrowOffset = popupWidth / 2f - arrowWidth / 2f;

		// Near the left edge the arrow is moved so its centre sits xPos pixels from the popup's
		// left edge: xPos 50 gives 50 - 100 - 10 < 0, so the padding becomes 40.
		if ((xPos - (popupWidth / 2f) - (arrowWidth / 2f)) < 0) {
			arrowOffset = xPos - arrowWidth / 2f;
		} else {
			if (xPos > screenWidth - (popupWidth / 2f)) {
				arrowOffset = popupWidth - screenWidth + xPos - arrowWidth / 2f;
			}
		}

		downArrow.setPadding((int) arrowOffset, 0, 0, 0);
		upArrow.setPadding((int) arrowOffset, 0, 0, 0);

		// If the card would reach past the parent's top, it flips below the point: yPos 100 with
		// height 150 gives -50, yPos becomes 250, and the window's top lands at parent top + 250 -
		// 150, that is, at the point itself.
		if (yPos - popupHeight <= 0) {
			downArrow.setVisibility(View.GONE);
			upArrow.setVisibility(View.VISIBLE);
			yPos = yPos + mView.getMeasuredHeight();
		} else {
			upArrow.setVisibility(View.GONE);
			downArrow.setVisibility(View.VISIBLE);
		}
		float xOffset;
		// Near the right edge the window is pinned at the margin and the arrow is re-aimed:
		// screenWidth 1080, margin 116, popupWidth 200 and xPos 900 give xOffset 764 and an arrow
		// padding of 900 - 764 - 10 = 126.
		if (xPos + popupWidth / 2f > screenWidth - commonMargin) {
			xOffset = screenWidth - commonMargin - popupWidth;

			arrowOffset = xPos - xOffset - arrowWidth / 2f;
			downArrow.setPadding((int) arrowOffset, 0, 0, 0);
			upArrow.setPadding((int) arrowOffset, 0, 0, 0);

		} else {
			xOffset = xPos - popupWidth / 2f;

		}
		// Subtracting the height puts the card's bottom, which holds the down arrow, at the tapped
		// point.
		mWindow.showAtLocation(parent, Gravity.NO_GRAVITY, (int) xOffset, (int) (parentLocation[1] + yPos
				- popupHeight));
		isShown = true;
	}

	/**
	 * Must run before show, since show measures the content and the arrows whose visibility this
	 * method sets.
	 */
	public void setNewContent(final Checkin checkin, final InflowUser user) {

		if (checkin.getPhotoPath() == null || checkin.getPhotoPath().equals("")) {

			// Both arrows are made visible here so both are measured; show then hides the one not
			// needed.
			upArrow.setVisibility(View.VISIBLE);
			downArrow.setVisibility(View.VISIBLE);

			content.setVisibility(View.VISIBLE);

			photo.setImageBitmap(null);
			photo.setVisibility(View.GONE);

			setUpPopupSmile(checkin.getEnergy(), checkin.getEmotion());

			if (checkin.getVenue() == null) {
				whereTV.setVisibility(View.GONE);
			} else {
				whereTV.setVisibility(View.VISIBLE);
				whereTV.setText(String.format("At %s", checkin.getVenue().getName()));
			}
		} else {
			checkin.setPhotoPath(String.format("file://%s", checkin.getPhotoPath()));

			upArrow.setVisibility(View.GONE);
			downArrow.setVisibility(View.GONE);

			content.setVisibility(View.GONE);
			photo.setVisibility(View.VISIBLE);

			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(checkin.getPhotoPath(), photo);

		}

		// Replaced on each call, so a click always opens the check-in and user from the latest
		// call.
		mView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, FeedCheckinActivity.class);
				i.putExtra("checkin", new FeedCheckin(checkin, user));
				mContext.startActivity(i);
			}
		});

		// The event name depends on whether the check-in has a photo path, using the same test as
		// the branch above.
		EasyTracker.getInstance().setContext(mContext);
		if (checkin.getPhotoPath() == null || checkin.getPhotoPath().equals("")) {
			EasyTracker.getTracker().sendEvent("/moodgraph", "tapCheckinSmile", null, null);
			FlurryAgent.logEvent("/moodgraph_tapCheckinSmile");

		} else {
			EasyTracker.getTracker().sendEvent("/moodgraph", "tapCheckinPhoto", null, null);
			FlurryAgent.logEvent("/moodgraph_tapCheckinPhoto");

		}
	}

	/**
	 * Called by PopupWindow once the window is dismissed, whether by a touch outside or by code.
	 */
	@Override
	public void onDismiss() {
		mWindow.dismiss();
		isShown = false;
	}

	/**
	 * Energy picks the eyes and emotion picks the mouth, each from -3 to 3; any other value leaves
	 * that image as it was from the previous check-in.
	 */
	private void setUpPopupSmile(int energy, int emotion) {
		switch (energy) {
		case -3:
			eyes.setImageResource(R.drawable.eyes_3);
			break;

		case -2:
			eyes.setImageResource(R.drawable.eyes_2);
			break;

		case -1:
			eyes.setImageResource(R.drawable.eyes_1);
			break;

		case 0:
			eyes.setImageResource(R.drawable.eyes0);
			break;

		case 1:
			eyes.setImageResource(R.drawable.eyes1);
			break;

		case 2:
			eyes.setImageResource(R.drawable.eyes2);
			break;

		case 3:
			eyes.setImageResource(R.drawable.eyes3);
			break;
		}

		switch (emotion) {
		case -3:
			mouth.setImageResource(R.drawable.mouth_3);
			break;

		case -2:
			mouth.setImageResource(R.drawable.mouth_2);
			break;

		case -1:
			mouth.setImageResource(R.drawable.mouth_1);
			break;

		case 0:
			mouth.setImageResource(R.drawable.mouth0);
			break;

		case 1:
			mouth.setImageResource(R.drawable.mouth1);
			break;

		case 2:
			mouth.setImageResource(R.drawable.mouth2);
			break;

		case 3:
			mouth.setImageResource(R.drawable.mouth3);
			break;

		}
	}

}
