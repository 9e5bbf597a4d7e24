/*
 * Shows a list of Tip records as pager pages, each inflated from the tip layout with a caption, a
 * description and an image loaded through the shared ImageLoader. Tapping the image opens the
 * tip's action URL with an ACTION_VIEW intent and reports the tap to both analytics services.
 * getCount reads the list size, and binding and taps read the list by index, so the list must keep
 * its entries while pages are shown.
 */
package com.braribex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;
import com.braribex.model.Tip;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class TipsPagerAdapter extends PagerAdapter {
	private List<Tip> tips;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions opts;
	
	public TipsPagerAdapter(Context context, List<Tip> tips) {
		this.context = context;
		this.tips = tips;
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		this.inflater = ((Activity) context).getLayoutInflater();
		
		// Images are cached in memory and on disc and decoded with a power-of-two subsample, so a
		// large image is shrunk by a factor of 2, 4, 8 and so on.
		opts = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.build();
		
		EasyTracker.getInstance().setContext(context);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated with a null parent, so the view is not attached here; it is added to the
		// container explicitly below.
		View pagerItem = inflater.inflate(R.layout.tip, null);
		
		ImageView image = (ImageView) pagerItem.findViewById(R.id.tips_image);
		TextView title = (TextView) pagerItem.findViewById(R.id.tips_title);
		TextView description = (TextView) pagerItem.findViewById(R.id.tips_description);
		
		title.setText(tips.get(position).getCaption());
		description.setText(tips.get(position).getDescription());
		
		ImageLoader.getInstance().displayImage(tips.get(position).getImageURL(), image, opts);
		
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured as final, so the tip is looked up by that index when the
				// tap happens, not when the page is built.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tips.get(position).getActionURL())));
				
				EasyTracker.getTracker().sendEvent("/advice", "tapOnPicture", null, null);
				FlurryAgent.logEvent("/tapOnPicture");
			}
		});
		
		container.addView(pagerItem);
		
		return pagerItem;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return tips.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
