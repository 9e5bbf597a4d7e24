/*
 * Lets the user pick a venue for a check-in and returns it to the caller as the result. One list
 * shows custom venues saved in the database and, once FoursquareService reports them, nearby or
 * searched venues. A MergeAdapter joins them with section headers and two action rows, and it is
 * rebuilt on each start and on each nearby result. The service runs on start, on pull-to-refresh
 * and from the search row, and its broadcast is received between onResume and onStop, where its
 * search flag picks the handler.
 */
package com.braribex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.braribex.R;
import com.braribex.model.Checkin;
import com.braribex.model.SearchObject;
import com.braribex.model.Venue;
import com.braribex.service.FoursquareService;
import com.braribex.ui.CheckinItemsAdapter;
import com.braribex.util.CheckinUtil;
import com.braribex.util.Finals.ServerFinals;
import com.braribex.util.NotificationsUtil;
import com.braribex.util.comparator.AlphabetCheckinItemComparator;
import com.braribex.util.comparator.CheckinCountComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VenueActivity extends InflowActivity {

	private EditText search;
	private ProgressDialog pd;
	private PullToRefreshListView venuesList;
	private CheckinItemsAdapter venuesAdapter;
	private CheckinItemsAdapter customAdapter;
	private MergeAdapter mergeAdapter;
	private View addVenueView, searchVenueView;
	private BroadcastReceiver fsqReceiver;
	private List<Venue> venues = new ArrayList<Venue>();
	private Checkin checkin;
	/**
	 * Last result code, read from the launching intent or from each service broadcast; it starts
	 * at 1 and feeds the service start flag and the delayed error toast.
	 */
	private int code = 1;
	/**
	 * Venues for the nearby section; when this is empty, onStart shows only the custom section.
	 */
	private List<Venue> nearbyVenues = new ArrayList<Venue>();
	/**
	 * Custom venues in display order; each custom SearchObject stores its index here, which the
	 * add and delete handlers depend on.
	 */
	private List<Venue> customVenues;
	private TextView customText, nearbyText;
	private boolean isLocationEnabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venue_checkin);
		checkin = getIntent().getParcelableExtra("checkin");
		// Views are set up before the listeners because the text watcher and click listeners look
		// up rows inside addVenueView and searchVenueView.
		initializeViews();
		setTextChangedListener();
		setClickListeners();

		Intent intent = getIntent();
		// A caller that already has venues passes them with its code, so the first onStart can
		// show the nearby section without waiting for the service.
		if (intent.hasExtra("code")) {
			code = intent.getIntExtra("code", 1);
			nearbyVenues = intent.getParcelableArrayListExtra("venues");
		}
	}

	protected void onStart() {
		super.onStart();
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only the network provider is checked; when it is off, the settings dialog is shown and
		// the service is not started.
		isLocationEnabled = lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
		if( !isLocationEnabled ) {
			showLocationDialog();
		} else {
			FoursquareService.startServiceIfNeeded(getApplicationContext(), code == ServerFinals.OK);
		}
		// A new receiver is made on each start; onResume registers it and onStop unregisters it.
		fsqReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				receiveVenues(intent);
			}
		};

		if (nearbyVenues.isEmpty()) {
			showCustomVenues(true);
		} else {
			showCustomVenues(false);
			showNearbyVenues();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(fsqReceiver, new IntentFilter(FoursquareService.ACTION));
		showErrorMessageIfNeeded();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver();
	}

	private void receiveVenues(Intent intent) {
		// The code is stored before branching so the delayed error check sees the latest outcome;
		// a missing extra counts as 1.
		code = intent.getIntExtra("code", 1);
		if (!intent.getBooleanExtra("search", false)) {
			receiveNearbyVenues(intent);
		} else {
			receiveSearchVenues(intent);
		}
	}

	private void receiveNearbyVenues(Intent intent) {
		switch (code) {
		case ServerFinals.NO_CONNECTION_ERROR:
			NotificationsUtil.showToast(this, getLayoutInflater(),
					ServerFinals.NO_CONNECTION_ERROR, null, false);
			break;
		case ServerFinals.OK:
			nearbyVenues = intent.getParcelableArrayListExtra("venues");
			showCustomVenues(false);
			showNearbyVenues();
			break;
		default:
			NotificationsUtil.showToast(this, getLayoutInflater(),
					ServerFinals.UNKNOWN_ERROR, null, false);
			break;
		}
		// Runs for every outcome, so the pull-to-refresh indicator stops even on error.
		venuesList.onRefreshComplete();
	}

	private void receiveSearchVenues(Intent intent) {
		switch (code) {
		case ServerFinals.NO_CONNECTION_ERROR:
			NotificationsUtil.showToast(this, getLayoutInflater(),
					ServerFinals.NO_CONNECTION_ERROR, null, false);
			break;
		case ServerFinals.OK:
			showSearchVenues(intent);
			break;
		default:
			NotificationsUtil.showToast(this, getLayoutInflater(),
					ServerFinals.UNKNOWN_ERROR, null, false);
			break;
		}
		// pd is null when no search was started from this screen.
		if (pd != null) {
			pd.dismiss();
		}
	}

	private void showNearbyVenues() {
		// createTextView appends the header to the merge adapter, so it must be made before the
		// adapter is added to get header-then-items order.
		nearbyText = createTextView("Nearby:");
		venuesAdapter = new CheckinItemsAdapter(
				CheckinUtil.convertCheckinItemToSearchObjects(nearbyVenues),
				R.drawable.default_venue, getLayoutInflater(), nearbyText, mergeAdapter);
		mergeAdapter.addAdapter(venuesAdapter);
		enableAdapter();
	}

	private void showCustomVenues(boolean isOnlyCustom) {
		// A fresh MergeAdapter replaces the old one, so a nearby section has to be added after
		// this call, as receiveNearbyVenues does.
		mergeAdapter = new MergeAdapter();
		customVenues = databaseManager.getCustomVenues();
		Collections.sort(customVenues, new AlphabetCheckinItemComparator());
		// Collections.sort is stable, so sorting by name and then by count keeps venues with equal
		// counts in alphabetical order.
		Collections.sort(customVenues, new CheckinCountComparator());
		venues.addAll(customVenues);
		customText = createTextView("Your places:");
		customAdapter = new CheckinItemsAdapter(CheckinUtil
				.convertCheckinItemToSearchObjects(customVenues),
				R.drawable.default_venue, getLayoutInflater(), customText, mergeAdapter);
		mergeAdapter.addAdapter(customAdapter);
		// The header is hidden when there are no custom venues, which moves every later row up one
		// position.
		mergeAdapter.setActive(customText, !customVenues.isEmpty());
		if( isOnlyCustom ) {
			// When a nearby section follows, showNearbyVenues calls enableAdapter instead, so the
			// action rows land after both sections.
			enableAdapter();
		}
	}

	private void showSearchVenues(Intent intent) {
		ArrayList<Venue> searchVenues = intent
				.getParcelableArrayListExtra("venues");
		if (searchVenues != null) {
			// Without a nearby section yet, it is built as a nearby result builds it.
			if (venuesAdapter == null) {
				nearbyVenues = searchVenues;
				showCustomVenues(false);
				showNearbyVenues();
			}
			// Search results replace the nearby rows in place; the nearby header is shown and the
			// search row hidden because the search is done.
			venuesAdapter.setSearchObjects(CheckinUtil
					.convertCheckinItemToSearchObjects(searchVenues));
			mergeAdapter.setActive(nearbyText, true);
			mergeAdapter.setActive(searchVenueView, false);
		}
	}

	private void enableAdapter() {
		// The action rows go last and are added as enabled so they can be clicked, but they stay
		// hidden until the search box has text.
		mergeAdapter.addView(addVenueView, true);
		mergeAdapter.addView(searchVenueView, true);
		mergeAdapter.setActive(addVenueView, false);
		mergeAdapter.setActive(searchVenueView, false);
		venuesList.getRefreshableView().setAdapter(mergeAdapter);
		venuesList.setEnabled(true);
	}

	private TextView createTextView(String text) {
		TextView textView = new TextView(this);
		textView.setText(text);
		// getDimension already returns pixels, so the size is set with COMPLEX_UNIT_PX to avoid
		// scaling it a second time.
		textView.setPadding((int) getResources().getDimension(R.dimen.margin_20dp), 0, 0, 0);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen.text_size_18sp));
		textView.setTextColor(Color.WHITE);
		mergeAdapter.addView(textView);
		return textView;
	}

	private void showErrorMessageIfNeeded() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checked one second after resume; a toast appears only if the last code is not
				// OK, the service has stopped and location is on.
				if (code != ServerFinals.OK && !FoursquareService.isServiceRunning(getApplicationContext()) && isLocationEnabled) {
					switch (code) {
					case ServerFinals.NO_CONNECTION_ERROR:
						NotificationsUtil.showToast(
								VenueActivity.this,
								getLayoutInflater(),
								ServerFinals.NO_CONNECTION_ERROR, null, false);
						break;
					default:
						NotificationsUtil.showToast(
								VenueActivity.this,
								getLayoutInflater(),
								ServerFinals.UNKNOWN_ERROR, null, false);
						break;
					}
				}
			}
		}, 1000);

	}

	/**
	 * This no-argument wrapper differs from Activity.unregisterReceiver, which the inner call
	 * reaches because it passes the receiver.
	 */
	private void unregisterReceiver() {
		// The receiver is not registered when the screen stops before it resumed, which makes
		// the call throw IllegalArgumentException.
		try {
			if (fsqReceiver != null) {
				unregisterReceiver(fsqReceiver);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	private void initializeViews() {
		search = (EditText) findViewById(R.id.searchVenues);
		venuesList = (PullToRefreshListView) findViewById(R.id.venuesList);
		venuesList.getRefreshableView().setTextFilterEnabled(true);
		venuesList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// With location on, the service restarts and receiveNearbyVenues ends the refresh;
				// with it off, the refresh ends at once.
				if( isLocationEnabled ) {
					Intent i = new Intent(VenueActivity.this, FoursquareService.class);
					startService(i);
				} else {
					venuesList.onRefreshComplete();
				}
			}
		});
		addVenueView = getLayoutInflater().inflate(
				R.layout.checkin_add_element, null);
		searchVenueView = getLayoutInflater().inflate(
				R.layout.checkin_venue_search_element, null);
	}

	private void setTextChangedListener() {
		final TextView addVenueText = (TextView) addVenueView.findViewById(R.id.checkin_add_element_text);
		final TextView searchVenueText = (TextView) searchVenueView.findViewById(R.id.checkin_search_element_text);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Null checks cover text typed before a section exists; both sections are filtered
				// with the same text.
				if (venuesAdapter != null) {
					venuesAdapter.getFilter().filter(s);
				}
				if (customAdapter != null) {
					customAdapter.getFilter().filter(s);
				}
				// Typing cafe shows the rows as Add "cafe" and Search "cafe"; clearing the box
				// hides both again.
				if (search.getText().length() != 0) {
					mergeAdapter.setActive(addVenueView, true);
					mergeAdapter.setActive(searchVenueView, true);
					addVenueText.setText(String.format("Add \"%s\" ", search.getText().toString()));
					searchVenueText.setText(String.format("Search \"%s\" ", search.getText().toString()));
				} else {
					mergeAdapter.setActive(addVenueView, false);
					mergeAdapter.setActive(searchVenueView, false);
				}
			}
		});
	}

	private void setClickListeners() {
		findViewById(R.id.venues_actionbar_dashboard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dashboardIntent = new Intent(VenueActivity.this, DashboardActivity.class);
				dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboardIntent);
			}
		});

		venuesList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Objects are gathered in list order, custom first and then nearby, so the index
				// from getIndex points into this combined list.
				ArrayList<SearchObject> resultObjects = new ArrayList<SearchObject>();
				resultObjects.addAll(customAdapter.getSearchObjects());
				if (venuesAdapter != null)
					resultObjects.addAll(venuesAdapter.getSearchObjects());
				int index = getIndex(position,
						customAdapter.getSearchObjects().size(),
						venuesAdapter == null ? 0 : venuesAdapter.getSearchObjects().size());
				// The chosen venue is set on the passed-in checkin, which is returned under
				// "checkin" with RESULT_OK before the screen closes.
				Venue selectedVenue = (Venue) resultObjects.get(index).getObject();

				checkin.setVenue(selectedVenue);
				Intent intent = new Intent();
				intent.putExtra("checkin", checkin);
				setResult(RESULT_OK, intent);
				finish();
				EasyTracker.getTracker().sendEvent("/venue_list", "onSelectObject", null, null);
				FlurryAgent.logEvent("/venue_list_onSelectObject");
			}
		});

		venuesList.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only positions within the custom section offer deletion. As in getIndex, position
				// - 2 is the row in the custom adapter, whose object holds the index into
				// customVenues; the database, the list and the adapter are changed together.
				if (position >= 2 && position < customAdapter.getCount() + 2) {
					final CharSequence[] items = {"Delete Item"};

					AlertDialog.Builder builder = new AlertDialog.Builder(VenueActivity.this);
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
							case 0:
								int index = customAdapter.getSearchObjects().get(position - 2).getPosition();
								databaseManager.deleteVenue(customVenues.get(index));
								customVenues.remove(index);
								customAdapter.removeSearchObject(position - 2);
								mergeAdapter.setActive(customText, customAdapter.getCount() > 0);
								break;
							}
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					EasyTracker.getTracker().sendEvent("/venue_list", "onClickDeleteButton", null, null);
					FlurryAgent.logEvent("/venue_list_onClickDeleteButton");
				}
				// Returning true consumes every long press, so no item click follows it, even
				// outside the custom section.
				return true;
			}
		});


		addVenueView.findViewById(R.id.checkin_add_element_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new venue is built from the search text and appended, and its SearchObject
				// records its index in customVenues for a later delete.
				Venue venue = new Venue(search.getText().toString(), null, true);
				customVenues.add(venue);
				venues.add(customVenues.size() - 1, venue);
				customAdapter.addSearchObject(new SearchObject(venue, customVenues.size() - 1));
				// Clearing the text fires the watcher, which clears both filters and hides the
				// action rows.
				search.setText("");
				// Selection waits 150 ms for the list to take in the new row; the target is the
				// venue's index in customVenues.
				venuesList.postDelayed(new Runnable() {
					@Override
					public void run() {
						venuesList.getRefreshableView().setSelection(customVenues.size() - 1);
					}
				}, 150);
				databaseManager.createVenue(venue);
				EasyTracker.getTracker().sendEvent("/venue_list", "onClickAddButton", null, null);
				FlurryAgent.logEvent("/venue_list_onClickAddButton");
			}
		});

		searchVenueView.findViewById(R.id.checkin_search_element_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is kept in pd and dismissed by receiveSearchVenues when a broadcast
				// with a true search flag arrives.
				pd = ProgressDialog.show(VenueActivity.this, null, "Please wait...");
				Intent i = new Intent(VenueActivity.this, FoursquareService.class);
				i.putExtra("search", search.getText().toString());
				startService(i);
			}
		});

	}

	// Maps a list position to an index in the combined custom and nearby objects, skipping header rows
	private int getIndex(int position, int custom, int nearby) {
		// With custom=3 and nearby=5, custom items sit at positions 2 to 4 and the nearby header
		// at 5, so position 6 is past custom+1=4 and gives 6-3=3, the first nearby object.
		if (custom > 0 && nearby > 0 && position > custom + 1) {
			return position - 3;
		} else if (custom > 0 && nearby > 0) {
			return position - 2;
		} else if (custom != 0 && nearby != 0) {
			return 1;
		} else {
			// With one section empty, items still begin at position 2; for example custom=0,
			// nearby=4 and position 2 gives index 0.
			return position - 2;
		}
	}

	private void showLocationDialog() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					// The positive button opens the system location settings; the negative one
					// only closes the dialog.
					Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(settingsIntent);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog));
		builder.setMessage(getResources().getString(R.string.text_asklocation))
				.setPositiveButton(getResources().getString(R.string.text_asklocation_yes), dialogClickListener)
				.setNegativeButton(getResources().getString(R.string.text_asklocation_no), dialogClickListener).show();
	}
}
