/*
 * Shows a ranked list of check-in items passed in by the launching intent, one row per item with a
 * picture, a short name, a rank number with a badge background and a common check-in count. The
 * activity reads the parcelable list once in onCreate and hands it to BWAdapter, which builds
 * every row. The image options are chosen once from the first item's type and reused for all rows.
 * A dashboard button in the action bar returns to DashboardActivity.
 */
package com.braribex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braribex.R;
import com.braribex.model.Action;
import com.braribex.model.CheckinItem;
import com.braribex.model.Person;
import com.braribex.util.PhotoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class BWDetailedActivity extends InflowActivity {

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.bw_detailed);

        // The list comes from the "bw_items" parcelable array extra; BWAdapter reads its first
        // element in the constructor, so the launching intent must supply a non-empty list.
        final List<CheckinItem> items = getIntent ().getParcelableArrayListExtra ("bw_items");
        final ListView listView = (ListView) findViewById (R.id.bwList);
        listView.setAdapter (new BWAdapter (items));

        findViewById (R.id.dbw_actionbar_dashboard).setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                final Intent dashboardIntent = new Intent (BWDetailedActivity.this, DashboardActivity.class);
                // With CLEAR_TOP, an existing DashboardActivity in the task is brought forward and
                // the activities above it are finished, rather than stacking a new dashboard on
                // top.
                dashboardIntent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity (dashboardIntent);
            }
        });

    }

    /**
     * Adapts the item list to dbw_row views, recycling rows through DbwViewHolder so each row's
     * child views are looked up only when the row is first inflated.
     */
    private class BWAdapter extends BaseAdapter {

        /**
         * Receives the item's check-in count through %s, so a count of 4 renders as "4 common
         * check-ins".
         */
        private static final String COMMON_CHECKINS_STRING = "%s common check-ins";
        private final LayoutInflater inflater = getLayoutInflater ();
        private List<CheckinItem> items;
        private ImageLoader il;
        private DisplayImageOptions opts;

        public BWAdapter (List<CheckinItem> items) {
            this.items = items;
            il = ImageLoader.getInstance ();

            // Only the first item's type picks the placeholder images, so every row uses the same
            // options. A list that starts with a Person gets person placeholders for all of its
            // rows, even if later items are of another type.
            if (items.get (0) instanceof Person) {
                // People get rounded corners of 6 dp, converted to pixels for the current screen
                // density, on top of the shared caching and power-of-two downsampling.
                opts = new DisplayImageOptions.Builder ()
                        .cacheInMemory (true)
                        .cacheOnDisc (true)
                        .showStubImage (R.drawable.default_person)
                        .showImageForEmptyUri (R.drawable.default_person)
                        .showImageOnFail (R.drawable.default_person)
                        .imageScaleType (ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .displayer (new RoundedBitmapDisplayer (PhotoUtil.pixelsFromDPI (6, getResources ())))
                        .build ();
            } else if (items.get (0) instanceof Action) {
                opts = new DisplayImageOptions.Builder ()
                        .cacheInMemory (true)
                        .cacheOnDisc (true)
                        .showStubImage (R.drawable.default_action)
                        .showImageForEmptyUri (R.drawable.default_action)
                        .showImageOnFail (R.drawable.default_action)
                        .imageScaleType (ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .build ();
            } else {
                opts = new DisplayImageOptions.Builder ()
                        .cacheInMemory (true)
                        .cacheOnDisc (true)
                        .showStubImage (R.drawable.default_venue)
                        .showImageForEmptyUri (R.drawable.default_venue)
                        .showImageOnFail (R.drawable.default_venue)
                        .imageScaleType (ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .build ();
            }
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {

            final DbwViewHolder holder;
            // A recycled row already carries its holder as a tag, so only a fresh inflate has to
            // run the four findViewById lookups.
            if (convertView != null) {
                holder = (DbwViewHolder) convertView.getTag ();
            } else {
                holder = new DbwViewHolder ();
                convertView = inflater.inflate (R.layout.dbw_row, parent, false);
                convertView.setTag (holder);

                holder.icon = (ImageView) convertView.findViewById (R.id.dbw_element_icon);
                holder.name = (TextView) convertView.findViewById (R.id.dbw_element_name);
                holder.number = (TextView) convertView.findViewById (R.id.dbw_element_number);
                holder.count = (TextView) convertView.findViewById (R.id.dbw_element_count);
            }

            // Picture loading is handed to the image loader with the shared options, and its
            // placeholder covers the row while the image is missing, loading or failed.
            il.displayImage (items.get (position).getPicturePath (), holder.icon, opts);
            holder.name.setText (items.get (position).getShortName ());
            // Ranks are one-based, so position 0 shows "1".
            holder.number.setText (String.valueOf (position + 1));
            holder.count.setText (String.format (COMMON_CHECKINS_STRING, items.get (position).getCheckinCount ()));

            // Rank 1 gets its own badge, ranks 2 and 3 share one, and every later rank uses the
            // general badge.
            switch (position) {
                case 0:
                    holder.number.setBackgroundResource (R.drawable.bw_1);
                    break;
                case 1:
                case 2:
                    holder.number.setBackgroundResource (R.drawable.bw_2_3);
                    break;
                default:
                    holder.number.setBackgroundResource (R.drawable.bw_etc);
                    break;
            }

            return convertView;
        }

        @Override
        public int getCount () {
            return items.size ();
        }

        @Override
        public Object getItem (int position) {
            return items.get (position);
        }

        @Override
        public long getItemId (int position) {
            // Row ids are just positions, because the items provide no stable id here.
            return position;
        }
    }

    /**
     * Caches a row's four child views so getView can rebind a recycled row without searching its
     * view tree again.
     */
    static class DbwViewHolder {
        TextView name;
        TextView number;
        ImageView icon;
        TextView count;
    }
}
