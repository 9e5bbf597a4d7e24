/*
 * Shows a list of search results as rows with a picture, a short name, a checkbox and, for venues,
 * a distance, and filters them by name. Two lists work together: originalObjects is the full set,
 * and searchObjects is what the list shows. The filter always searches originalObjects and writes
 * its matches back into searchObjects. The add and remove methods change both lists so that the
 * next filter pass stays consistent with them. For venue lists, an empty filter result also hides
 * a header view in a MergeAdapter.
 */
package com.braribex.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.braribex.R;
import com.braribex.model.SearchObject;
import com.braribex.model.Venue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class CheckinItemsAdapter extends BaseAdapter implements Filterable {

	/**
	 * These drawable ids serve two purposes: they are the placeholder image, and they are the
	 * value compared against type to choose the row layout. VENUES is the only one tested here.
	 */
	public static final int PERSONS = R.drawable.default_person;
	public static final int VENUES = R.drawable.default_venue;
	public static final int ACTIONS = R.drawable.default_action;

	/**
	 * This is the caller's own list, not a copy, so filtering clears and refills the list that the
	 * caller passed in.
	 */
	private ArrayList<SearchObject> searchObjects;
	private ArrayList<SearchObject> originalObjects;
	private ImageLoader il;
	private DisplayImageOptions opts;
	private int type;
	private final LayoutInflater inflater;
	private TextView textView;
	private MergeAdapter mergeAdapter;

	/**
	 * This constructor leaves textView and mergeAdapter null. publishResults uses both when type
	 * is VENUES, so venue lists need the five-argument constructor.
	 */
	public CheckinItemsAdapter(ArrayList<SearchObject> searchObjects, int type, LayoutInflater inflater) {
		this.searchObjects = searchObjects;
		this.originalObjects = new ArrayList<SearchObject>(searchObjects);
		il = ImageLoader.getInstance();
		this.type = type;
		this.inflater = inflater;
		// The type drawable is shown while an image loads, when the URI is empty, and when loading
		// fails.
		opts = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showStubImage(type)
				.showImageForEmptyUri(type).showImageOnFail(type).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
	}

	public CheckinItemsAdapter(ArrayList<SearchObject> searchObjects, int type, LayoutInflater inflater,
			TextView textView, MergeAdapter mergeAdapter) {
		this.searchObjects = searchObjects;
		this.originalObjects = new ArrayList<SearchObject>(searchObjects);
		il = ImageLoader.getInstance();
		this.type = type;
		this.inflater = inflater;
		this.textView = textView;
		this.mergeAdapter = mergeAdapter;
		opts = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showStubImage(type)
				.showImageForEmptyUri(type).showImageOnFail(type).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
	}

	public ArrayList<SearchObject> getSearchObjects() {
		return searchObjects;
	}

	/**
	 * The new list is displayed unfiltered, and a fresh copy becomes the full list that later
	 * filtering searches.
	 */
	public void setSearchObjects(ArrayList<SearchObject> searchObjects) {
		this.searchObjects = searchObjects;
		this.originalObjects = new ArrayList<SearchObject>(searchObjects);
		notifyDataSetChanged();
	}

	public void addSearchObject(SearchObject searchObject) {
		searchObjects.add(searchObject);
		originalObjects.add(searchObject);
		notifyDataSetChanged();
	}

	/**
	 * Here position is an index into the shown, possibly filtered, list. The object's own
	 * getPosition value is separate from it. Example: if the stored positions are 0 to 4 and the
	 * item at stored position 2 is removed, the items holding 3 and 4 become 2 and 3.
	 */
	public void removeSearchObject(int position) {
		// The caller takes the same item out of its full list, so the objects after it move up one
		// place there. Both lists share the objects, so renumbering originalObjects covers both.
		SearchObject removed = searchObjects.remove(position);
		originalObjects.remove(removed);
		for (SearchObject s : originalObjects) {
			if (s.getPosition() > removed.getPosition()) {
				s.setPosition(s.getPosition() - 1);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return searchObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return searchObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// filtrujemy po nazwie zawsze z pelnej listy originalObjects
	@Override
	public Filter getFilter() {
		// Android runs performFiltering off the main thread and then calls publishResults on it,
		// so searchObjects is only changed on the main thread.
		return new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// When the constraint is empty, results.values is originalObjects itself. The list
				// is copied element by element, so searchObjects stays a separate list.
				searchObjects.clear();
				for (SearchObject s : (ArrayList<SearchObject>) results.values) {
					searchObjects.add(s);
				}
				// przy akcjach i osobach nie robimy takiego sprawdzenia
				if (type == VENUES) {
					if (searchObjects.isEmpty()) {
						mergeAdapter.setActive(textView, false);
					} else {
						mergeAdapter.setActive(textView, true);
					}
				}
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// The match is case-insensitive and checks for a substring of getName, not of the
				// short name shown in the row. Example: "caf" matches "Old Cafe".
				constraint = constraint.toString().toLowerCase();
				FilterResults result = new FilterResults();

				ArrayList<SearchObject> found = new ArrayList<SearchObject>();
				if (constraint != null && constraint.toString().length() > 0) {
					for (SearchObject s : originalObjects) {
						if (s.getObject().getName().toLowerCase().contains(constraint)) {
							found.add(s);
						}
					}
					result.values = found;
					result.count = found.size();
				} else {
					result.values = originalObjects;
					result.count = originalObjects.size();
				}
				return result;
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckinItemViewHolder holder;

		// Rows are recycled through the holder. Visibility is set only when a row is inflated,
		// which works because one adapter always shows one type.
		if (convertView != null) {
			holder = (CheckinItemViewHolder) convertView.getTag();
		} else {
			holder = new CheckinItemViewHolder();
			convertView = inflater.inflate(R.layout.checkin_item_row, parent, false);
			convertView.setTag(holder);
			holder.checkinItemImage = (ImageView) convertView.findViewById(R.id.checkin_item_image);
			holder.checkinItemName = (TextView) convertView.findViewById(R.id.checkin_item_name);
			holder.checkinItemVenueDistance = (TextView) convertView.findViewById(R.id.checkin_item_venue_distance);
			holder.checkinItemCheckBox = (CheckBox) convertView.findViewById(R.id.checkin_item_checkbox);
			if (type == VENUES) {
				holder.checkinItemCheckBox.setVisibility(View.GONE);
			} else {
				holder.checkinItemVenueDistance.setVisibility(View.GONE);
			}
		}
		il.displayImage(searchObjects.get(position).getObject().getPicturePath(), holder.checkinItemImage, opts);

		holder.checkinItemName.setText(searchObjects.get(position).getObject().getShortName());

		// Both checked states are set explicitly, so a recycled row does not keep the tick from
		// the item it showed before.
		if (searchObjects.get(position).getObject().isSelected()) {
			holder.checkinItemCheckBox.setChecked(true);
		} else {
			holder.checkinItemCheckBox.setChecked(false);
		}

		// ustawiamy ile metrów do lokala (poza customowymi)
		if (type == VENUES && !searchObjects.get(position).getObject().isCustom()) {
			// The distance is written only for venues that are not custom, and it is read as an
			// integer number of meters.
			holder.checkinItemVenueDistance.setText(String.format("%d meters", ((Venue) searchObjects.get(position)
					.getObject()).getDistance()));
		}
		return convertView;
	}

	public static class CheckinItemViewHolder {
		ImageView checkinItemImage;
		TextView checkinItemName;
		TextView checkinItemVenueDistance;
		CheckBox checkinItemCheckBox;
	}
}
