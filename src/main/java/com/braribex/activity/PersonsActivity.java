/*
 * Lets the user pick persons for a checkin received as an intent extra, and returns that checkin
 * with RESULT_OK. Persons load from the local database through the spice manager into friends, the
 * master list. The list adapter holds search objects that each point to an index in friends, so
 * row positions from a filtered list must be mapped before touching friends. A merge adapter shows
 * the person rows, an add-row visible only while search text exists, and a Facebook login row when
 * no session is open. Facebook login appends friends and rebuilds the adapters; a broadcast
 * reloads from the database.
 */
package com.braribex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;
import com.braribex.db.PersonsLoader;
import com.braribex.facebook.BaseFriendsRequestCallback;
import com.braribex.facebook.BaseLoginCallback;
import com.braribex.facebook.FacebookHelper;
import com.braribex.model.Checkin;
import com.braribex.model.Person;
import com.braribex.model.SearchObject;
import com.braribex.model.support.Persons;
import com.braribex.service.OfflineRobospiceService;
import com.braribex.ui.CheckinItemsAdapter;
import com.braribex.util.CheckinUtil;
import com.braribex.util.Finals.ServerFinals;
import com.braribex.util.NotificationsUtil;
import com.braribex.util.comparator.AlphabetCheckinItemComparator;
import com.braribex.util.comparator.CheckinCountPersonsComparator;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PersonsActivity extends InflowActivity {
    /**
     * Received as the "checkin" extra; selectPersons writes the chosen persons into it and returns
     * it.
     */
    private Checkin checkin;

    /**
     * Combines person rows, the add-row and possibly the Facebook row; setAdapters rebuilds it,
     * and it is null until the first successful load.
     */
    private MergeAdapter mergeAdapter;
    /**
     * Holds search objects whose getPosition() is an index into friends, not a row number in the
     * possibly filtered list.
     */
    private CheckinItemsAdapter friendsAdapter;
    private ListView personsList;
    private EditText search;
    private ImageButton selectButton;

    private View facebookView;
    private View addPersonView;
    private ProgressDialog pd;

    /**
     * Replaced on each successful load; Facebook login and addNewPerson append to it.
     */
    private List<Person> friends = new ArrayList<Person>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.persons_checkin);
        spiceManager = new SpiceManager(OfflineRobospiceService.class);

        checkin = getIntent().getParcelableExtra("checkin");

        initializeViews();
        setClickListeners();
        setTextListeners();
        // The load is asynchronous, so the adapters exist only after it succeeds. The search and
        // list handlers rely on that.
        showFriends();
    }

    private BroadcastReceiver facebookServiceReceiver;

    @Override
    protected void onStart() {
        super.onStart();


        // A matching broadcast reloads persons from the database with the same listener as the
        // first load, so the adapters are rebuilt.
        facebookServiceReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                spiceManager.execute(new PersonsLoader(databaseManager), new PersonsLoaderRequestListener());
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver listens only while the activity is resumed.
        registerReceiver(facebookServiceReceiver, new IntentFilter("com.empatika.inflow.facebook.READY"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (facebookServiceReceiver != null) {
            unregisterReceiver(facebookServiceReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Completes the Facebook login started from the Facebook row's button.
        ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
    }

    private void initializeViews() {
        personsList = (ListView) findViewById(R.id.personsList);
        personsList.setTextFilterEnabled(true);
        selectButton = (ImageButton) findViewById(R.id.persons_actionbar_done);
        search = (EditText) findViewById(R.id.searchPersons);
        // Both extra rows are inflated once and reused every time setAdapters builds a new merge
        // adapter.
        addPersonView = getLayoutInflater().inflate(R.layout.checkin_add_element, null);
        facebookView = getLayoutInflater().inflate(R.layout.add_facebook, null);
    }

    private void setClickListeners() {
        findViewById(R.id.persons_actionbar_dashboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dashboardIntent = new Intent(PersonsActivity.this, DashboardActivity.class);
                dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dashboardIntent);
            }
        });

        // Adds the search text as a new person, then clears the search so the full list returns.
        // After 150 ms it scrolls to the new last person. The friends adapter is first in the
        // merge adapter, so friends.size() - 1 is also its list row.
        addPersonView.findViewById(R.id.checkin_add_element_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addNewPerson(search.getText().toString());
                search.setText("");
                personsList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        personsList.setSelection(friends.size() - 1);
                    }
                }, 150);

                EasyTracker.getTracker().sendEvent("/person_list", "onClickAddButton", null, null);
                FlurryAgent.logEvent("/person_list_onClickAddButton");
            }
        });

        personsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // reset reference to checkbox from new view
                CheckBox checkBox = ((CheckBox) view.findViewById(R.id.checkin_item_checkbox));
                // Tapping a checked row unchecks it and clears the flag on the person its search
                // object points to.
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false); // reset its state
                    friends.get(friendsAdapter.getSearchObjects().get(position).getPosition()).setSelected(false);
                } else {
                    checkBox.setChecked(true);
                    // A person marked alone clears every other selection before being selected.
                    if (friends.get(friendsAdapter.getSearchObjects().get(position).getPosition()).isAlone()) {
                        for (Person person : friends) {
                            person.setSelected(false);
                        }
                        friends.get(position).setSelected(true);
                        friendsAdapter.notifyDataSetChanged();
                    } else {
                        // Any other choice clears only index 0 of friends and keeps the rest, so
                        // several persons can be picked. Without search text, rows match friends
                        // indices; with text, the mapped index is selected and selectSearchItem
                        // removes the filter.
                        friends.get(0).setSelected(false);
                        if (search.getText().length() == 0) {
                            friends.get(position).setSelected(true);
                            friendsAdapter.notifyDataSetChanged();
                        } else {
                            friends.get(friendsAdapter.getSearchObjects().get(position).getPosition()).setSelected(true);
                            selectSearchItem(friendsAdapter.getSearchObjects().get(position).getPosition());
                        }
                    }
                }

                EasyTracker.getTracker().sendEvent("/person_list", "onSelectObject", null, null);
                FlurryAgent.logEvent("/person_list_onSelectObject");
            }

            /**
             * Allows correct position selection in filtered search result list.
             *
             * @param position selected object position in not filtered ListView.
             */
            private void selectSearchItem(final int position) {
                // Clearing the text removes the filter, so the friends index passed in is again a
                // list row. The 150 ms delay lets the list refresh before scrolling.
                search.setText("");
                friendsAdapter.notifyDataSetChanged();
                personsList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        personsList.setSelection(position);
                    }
                }, 150);
            }
        });

        personsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only custom persons offer deletion; returning true consumes the long click
                // either way, so no item click follows.
                if (friendsAdapter.getSearchObjects().get(position).getObject().isCustom()) {
                    final CharSequence[] items = {"Delete Item"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(PersonsActivity.this);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0: {
                                    // Removes the person from the database, from friends at the
                                    // mapped index, and from the adapter at the visible row, in
                                    // that order.
                                    databaseManager.deletePerson(friends.get(friendsAdapter.getSearchObjects().get(position).getPosition()));
                                    friends.remove(friendsAdapter.getSearchObjects().get(position).getPosition());
                                    friendsAdapter.removeSearchObject(position);
                                    break;
                                }
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    EasyTracker.getTracker().sendEvent("/person_list", "onClickDeleteButton", null, null);
                    FlurryAgent.logEvent("/person_list_onClickDeleteButton");
                }
                return true;
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPersons();
            }
        });

        facebookView.findViewById(R.id.add_facebook_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog covers both login and the friends request; every outcome below
                // dismisses it, and UI work is posted through runOnUiThread.
                pd = ProgressDialog.show(PersonsActivity.this, null, "Please wait...");
                ParseFacebookUtils.logIn(Arrays.asList("email"), PersonsActivity.this, new BaseLoginCallback(getApplicationContext(), BaseLoginCallback.FROM_PERSONS_SCREEN) {
                    @Override
                    public void done(ParseUser user, ParseException ex) {
                        super.done(user, ex);
                        if (user != null) {
                            // After login the user's Facebook friends are fetched and appended to
                            // friends. The adapters are then rebuilt and the Facebook row hidden.
                            Request.newMyFriendsRequest(ParseFacebookUtils.getSession(), new BaseFriendsRequestCallback(getApplicationContext(), true) {

                                @Override
                                public void onCompleted(List<GraphUser> users, Response response) {
                                    super.onCompleted(users, response);
                                    if (users != null) {
                                        friends.addAll(FacebookHelper.parseFacebookFriends(users));
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                setAdapters();
                                                facebookView.setVisibility(View.GONE);
                                                if (pd != null) {
                                                    pd.dismiss();
                                                }
                                            }
                                        });
                                    } else if (pd != null) {
                                        pd.dismiss();
                                    }
                                }
                            }).executeAsync();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (pd != null) {
                                        pd.dismiss(); // dismiss progress dialog if something went wrong
                                    }
                                }
                            });
                        }
                    }
                });
                EasyTracker.getTracker().sendEvent("/person_list", "clickOnFacebookLogin", null, null);
                FlurryAgent.logEvent("/person_list_clickOnFacebookLogin");
            }
        });
    }

    private void setTextListeners() {
        final TextView addElement = (TextView) addPersonView.findViewById(R.id.checkin_add_element_text);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each change re-filters the person rows and shows the add-row only while text exists.
            // For example, typing Ann shows the label Add "Ann". The adapters from setAdapters
            // must already exist.
            @Override
            public void afterTextChanged(Editable s) {
                friendsAdapter.getFilter().filter(s);

                if (search.getText().length() != 0) {
                    mergeAdapter.setActive(addPersonView, true);
                    addElement.setText(String.format("Add \"%s\" ", search.getText().toString()));
                } else {
                    mergeAdapter.setActive(addPersonView, false);
                }
            }
        });
    }

    private void showFriends() {
        pd = ProgressDialog.show(this, null, "Please wait...");
        spiceManager.execute(new PersonsLoader(databaseManager), new PersonsLoaderRequestListener());

        // With an open session the Facebook row is hidden before any adapter exists.
        if (ParseFacebookUtils.getSession() != null && ParseFacebookUtils.getSession().isOpened()) {
            facebookView.setVisibility(View.GONE);
        }
    }

    private void setAdapters() {
        // Collections.sort is stable, so sorting alphabetically and then by checkin count orders
        // by count and keeps ties alphabetical. Example: Al and Bea with equal counts keep Al
        // first.
        Collections.sort(friends, new AlphabetCheckinItemComparator());
        Collections.sort(friends, new CheckinCountPersonsComparator());

        mergeAdapter = new MergeAdapter();
        // Each rebuild builds a new list of search objects from the current friends order, so
        // their indices match friends after sorting.
        friendsAdapter = new CheckinItemsAdapter(CheckinUtil.convertCheckinItemToSearchObjects(friends), R.drawable.default_person, getLayoutInflater());
        mergeAdapter.addAdapter(friendsAdapter);
        mergeAdapter.addView(addPersonView);
        mergeAdapter.setActive(addPersonView, false);

        // The Facebook row is added only without an open session; with one it is left out of the
        // merge adapter entirely.
        if (ParseFacebookUtils.getSession() == null || ParseFacebookUtils.getSession().isClosed()) {
            mergeAdapter.addView(facebookView);
        }

        personsList.setAdapter(mergeAdapter);
    }

    /**
     * Marks as selected each person who is already on the checkin, is not deleted and is also in
     * friends. Matching goes through contains and indexOf, so it follows Person.equals.
     */
    private void checkPreviousSelections() {
        if (!checkin.getPersons().isEmpty()) {
            for (Person person : checkin.getPersons()) {
                if (!person.isDeleted() && friends.contains(person)) {
                    friends.get(friends.indexOf(person)).setSelected(true);
                }
            }
        }
    }

    /**
     * Builds a selected person from the current search text, appends it to friends, and points a
     * new search object at its last index. The database write follows, so a reload includes it.
     */
    private void addNewPerson(String name) {
        Person person = new Person(search.getText().toString(), null, true);
        person.setSelected(true);
        friends.add(person);
        friendsAdapter.addSearchObject(new SearchObject(person, friends.size() - 1));
        databaseManager.createPersons(Arrays.asList(person));
    }

    /**
     * Works on a copy of friends. With nothing selected it shows a toast and the screen stays
     * open.
     */
    private void selectPersons() {
        ArrayList<Person> selectedPersons = (ArrayList<Person>) CheckinUtil.getSelectedCheckinItems(new ArrayList<Person>(friends));
        if (!selectedPersons.isEmpty()) {
            checkin.setPersons(selectedPersons);
            Intent intent = new Intent();
            intent.putExtra("checkin", checkin);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            NotificationsUtil.showToast(this, getLayoutInflater(), ServerFinals.DEFAULT, "There is no selected persons", false);
        }
    }

    /**
     * Used by the first load and by the Facebook broadcast. Success replaces friends outright,
     * rebuilds the adapters, then restores the checkin's earlier selections; failure only
     * dismisses the dialog.
     */
    private class PersonsLoaderRequestListener implements RequestListener<Persons> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (pd != null) {
                pd.dismiss();
            }
        }

        @Override
        public void onRequestSuccess(Persons result) {
            friends = result.getPersons();
            setAdapters();
            checkPreviousSelections();

            if (pd != null) {
                pd.dismiss();
            }
        }
    }
}
