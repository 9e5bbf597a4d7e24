/*
 * Supplies a fixed seven-page pager where each page is a single ImageView showing one drawable
 * from a scale, either the emotion set or the activity set, chosen once in the constructor.
 * instantiateItem builds the image and adds it to the container, and destroyItem removes it.
 * isViewFromObject matches pages by identity because the page object is the view itself.
 */
package com.braribex.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braribex.R;

public class SmilePagerAdapter extends PagerAdapter {
	private boolean isEmotion; 
	private Context context;
	/**
	 * Positions 0 to 6 map to the seven switch cases, so adding a drawable means raising this and
	 * adding a case in both branches.
	 */
	public static final int MAX_VIEWS = 7;
	
	public SmilePagerAdapter(Context context, boolean isEmotion) {
		this.context = context;
		this.isEmotion = isEmotion;	
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		
		// Position 0 gets the _3 drawable and position 6 gets the 3 drawable, so paging runs from
		// one end of the scale to the other, with the 0 drawable at position 3. A position outside
		// 0 to 6 falls to default and leaves the ImageView empty.
		if (isEmotion) {
			switch (position) {
			case 0:
				image.setImageResource(R.drawable.emotion_3);
				break;
			case 1:
				image.setImageResource(R.drawable.emotion_2);
				break;
			case 2:
				image.setImageResource(R.drawable.emotion_1);
				break;
			case 3:
				image.setImageResource(R.drawable.emotion0);
				break;
			case 4:
				image.setImageResource(R.drawable.emotion1);
				break;
			case 5:
				image.setImageResource(R.drawable.emotion2);
				break;
			case 6:
				image.setImageResource(R.drawable.emotion3);
				break;
			default:
				break;
			}
		} else {
			switch (position) {
			case 0:
				image.setImageResource(R.drawable.activity_3);
				break;
			case 1:
				image.setImageResource(R.drawable.activity_2);
				break;
			case 2:
				image.setImageResource(R.drawable.activity_1);
				break;
			case 3:
				image.setImageResource(R.drawable.activity0);
				break;
			case 4:
				image.setImageResource(R.drawable.activity1);
				break;
			case 5:
				image.setImageResource(R.drawable.activity2);
				break;
			case 6:
				image.setImageResource(R.drawable.activity3);
				break;
			default:
				break;
			}
		}

		container.addView(image);

		return image;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return MAX_VIEWS;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
