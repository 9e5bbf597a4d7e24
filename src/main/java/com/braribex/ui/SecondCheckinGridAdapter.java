/*
 * Fills a grid with one image cell per check-in item. Each cell loads the item's picture through
 * the shared ImageLoader and uses the type drawable as the placeholder while loading, for an empty
 * URI and on failure. Cells are recycled through a view holder, so a reused view only gets a new
 * image request.
 */
package com.braribex.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.braribex.R;
import com.braribex.model.CheckinItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class SecondCheckinGridAdapter extends BaseAdapter {

	private List<? extends CheckinItem> items;
	private LayoutInflater inflater;
	private ImageLoader il;
	private DisplayImageOptions opts;

	public SecondCheckinGridAdapter(List<? extends CheckinItem> items, LayoutInflater inflater, int type) {
		il = ImageLoader.getInstance();
		this.items = items;
		this.inflater = inflater;
		 opts = new DisplayImageOptions.Builder()
         .cacheInMemory(true)
         .cacheOnDisc(true)
         .showStubImage(type)
         .showImageForEmptyUri(type)
         .showImageOnFail(type)
         .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
         .build();
	}

	@Override
	public int getCount() {
		// getCount reads items directly, so the list must not be null even though getItem checks
		// for null.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder holder;

		if (convertView != null) {
			holder = (GridViewHolder) convertView.getTag();
		} else {
			holder = new GridViewHolder();
			convertView = inflater.inflate(R.layout.second_checkin_grid_cell, parent, false);
			convertView.setTag(holder);
			holder.cell = (ImageView) convertView.findViewById(R.id.second_checkin_grid_icon);
		}

		// Because the image is requested on every bind, a recycled cell shows the new item's
		// picture, or the placeholder until it loads.
		il.displayImage(items.get(position).getPicturePath(), holder.cell, opts);

		return convertView;
	}

	private static class GridViewHolder {
		private ImageView cell;
	}
}
