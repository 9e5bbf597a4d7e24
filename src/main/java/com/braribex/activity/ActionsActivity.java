/*
 * Lets the user pick actions for a check-in passed in under "checkin". All stored actions are
 * loaded, sorted and listed with a search filter. The list also has a row that adds the search
 * text as a new action, and a long press deletes custom actions. The selection lives in the
 * selected flag of each entry in the actions list, which every listener reaches through the
 * position stored in each search object. The done button writes the selected actions into the
 * check-in and returns it as the activity result.
 */
package com.braribex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;
import com.braribex.model.Action;
import com.braribex.model.Checkin;
import com.braribex.model.SearchObject;
import com.braribex.ui.CheckinItemsAdapter;
import com.braribex.util.CheckinUtil;
import com.braribex.util.comparator.AlphabetCheckinItemComparator;
import com.braribex.util.comparator.CheckinCountComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ActionsActivity extends InflowActivity {

	/**
	 * Full, unfiltered list of actions; search object positions index into it, and it holds the
	 * selection state that the done button collects.
	 */
	private List<Action> actions = new ArrayList<Action>();
	private ListView actionsList;
	private CheckinItemsAdapter actionsAdapter;
	private EditText search;
	private ImageButton selectButton;
	private Checkin checkin = null;
	private MergeAdapter mergeAdapter;
	/**
	 * Row shown after the action rows that offers to add the current search text as a new action.
	 */
	private View addActionView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actions_checkin);
		checkin = getIntent().getParcelableExtra("checkin");
		initializeViews();
		setTextChangedListeners();
		setClickListeners();
		setAdapters(createActionsAndSearchObjects());
	}

	@Override
	protected void onResume() {
		// Runs after onCreate has loaded actions, and marks as selected the actions already on the
		// check-in each time the screen resumes.
		checkPreviousSelections();
		super.onResume();
	}

	private void initializeViews() {
		actionsList = (ListView) findViewById(R.id.actionsList);
		selectButton = (ImageButton) findViewById(R.id.actions_actionbar_done);
		search = (EditText) findViewById(R.id.searchActions);
		actionsList.setTextFilterEnabled(true);
		addActionView = getLayoutInflater().inflate(R.layout.checkin_add_element, null);
	}

	private ArrayList<SearchObject> createActionsAndSearchObjects() {
		// each SearchObject keeps the item's position in the full actions list, so a filtered
		// list entry can still be mapped back to its action
		actions = databaseManager.getAllActions();
		Collections.sort(actions, new AlphabetCheckinItemComparator());
		// Collections.sort is stable, so this second sort orders by check-in count and keeps
		// alphabetical order among actions with equal counts.
		Collections.sort(actions, new CheckinCountComparator());
		return CheckinUtil.convertCheckinItemToSearchObjects(actions);
	}

	private void setAdapters(ArrayList<SearchObject> searchObjects) {
		actionsAdapter = new CheckinItemsAdapter(searchObjects, R.drawable.default_action, getLayoutInflater());
		mergeAdapter = new MergeAdapter();
		mergeAdapter.addAdapter(actionsAdapter);
		mergeAdapter.addView(addActionView);
		// The add row sits after all action rows and stays inactive until some search text is
		// typed.
		mergeAdapter.setActive(addActionView, false);
		actionsList.setAdapter(mergeAdapter);
	}

	private void setTextChangedListeners() {
		final TextView addElement = (TextView) addActionView.findViewById(R.id.checkin_add_element_text);
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit filters the rows again; a non-empty query also shows the add row
				// labelled with the query, e.g. Add "Run", while an empty one hides it.
				actionsAdapter.getFilter().filter(s);
				if (search.getText().length() != 0) {
					mergeAdapter.setActive(addActionView, true);
					addElement.setText(String.format("Add \"%s\" ", search.getText().toString()));
				}
				else {
					mergeAdapter.setActive(addActionView, false);
				}
			}
		});
	}

	private void setClickListeners() {
		findViewById(R.id.actions_actionbar_dashboard).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent dashboardIntent = new Intent(ActionsActivity.this, DashboardActivity.class);
				dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboardIntent);
			}
		});

		addActionView.findViewById(R.id.checkin_add_element_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read before it is cleared, because clearing it also hides the add
				// row.
				addNewAction(search.getText().toString());
				// clearing the search text fires afterTextChanged, which hides the add button
				search.setText("");
				// Filtering runs asynchronously, so the scroll to the new last row waits 150 ms to
				// land after the list has been rebuilt.
				actionsList.postDelayed(new Runnable() {
					@Override
					public void run() {
						actionsList.setSelection(actions.size() - 1);
					}
				}, 150);
				EasyTracker.getTracker().sendEvent("/action_list", "onClickAddButton", null, null);
				FlurryAgent.logEvent("/action_list_onClickAddButton");
			}
		});

		actionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// position indexes the adapter's current, possibly filtered rows; getPosition maps
				// it to the entry in actions, so the checkbox and that action's selected flag are
				// flipped together.
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkin_item_checkbox);
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
					actions.get(
							actionsAdapter.getSearchObjects().get(
									position).getPosition()).setSelected(false);
				}
				else {
					checkBox.setChecked(true);
					actions.get(
							actionsAdapter.getSearchObjects().get(
									position).getPosition()).setSelected(true);
					// Selecting during a search clears the query and scrolls to the item's row in
					// the full list, e.g. filtered row 0 that maps to action 12 scrolls to row 12.
					if (search.getText().length() != 0) {
						final int index = actionsAdapter.getSearchObjects().get(position).getPosition();
						// clear the filter so list positions match the full actions list again
						search.setText("");
						actionsList.postDelayed(new Runnable() {
							@Override
							public void run() {
								actionsList.setSelection(index);
							}
						}, 150);
					}
				}
				EasyTracker.getTracker().sendEvent("/action_list", "onSelectObject", null, null);
				FlurryAgent.logEvent("/action_list_onSelectObject");
			}
		});

		actionsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only custom actions get the delete dialog; returning true consumes the long
				// press either way, so no item click follows it.
				if (actionsAdapter.getSearchObjects().get(position).getObject().isCustom()) {
					final CharSequence[] items = {
						"Delete Item"
					};
					AlertDialog.Builder builder = new AlertDialog.Builder(ActionsActivity.this);
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
							case 0:
								// The action is deleted from the database first, while its index
								// into actions is still valid, and then removed from actions and
								// from the adapter's rows.
								databaseManager.deleteAction(
										actions.get(
												actionsAdapter.getSearchObjects().get(
														position).getPosition()));
								actions.remove(
										actionsAdapter.getSearchObjects().get(position).getPosition());
								actionsAdapter.removeSearchObject(position);
								break;
							}
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					EasyTracker.getTracker().sendEvent("/action_list", "onClickDeleteButton", null, null);
					FlurryAgent.logEvent("/action_list_onClickDeleteButton");
				}
				return true;
			}
		});

		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collects the actions whose selected flag is set from a copy of the full list; if
				// none are selected, a toast is shown and the screen stays open.
				ArrayList<Action> selectedActions = (ArrayList<Action>) CheckinUtil.getSelectedCheckinItems(new ArrayList<Action>(
						actions));
				if (!selectedActions.isEmpty()) {
					checkin.setActions(selectedActions);
					Intent intent = new Intent();
					intent.putExtra("checkin", checkin);
					// The caller gets the updated check-in back under the same "checkin" key.
					setResult(RESULT_OK, intent);
					finish();
				}
				else {
					Toast toast = Toast.makeText(ActionsActivity.this, "There is no selected actions", Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
	}

	private void addNewAction(String name) {
		// The new action is marked selected and appended, so its search object's position is
		// actions.size() - 1, and it is then stored through the database manager.
		Action action = new Action(name, null, null, true);
		action.setSelected(true);
		actions.add(action);
		actionsAdapter.addSearchObject(new SearchObject(action, actions.size() - 1));
		databaseManager.createActions(Arrays.asList(action));
	}

	private void checkPreviousSelections() {
		// Relies on Action equality to find the matching loaded action; actions flagged as deleted
		// are skipped, so they are not selected again.
		if (!checkin.getActions().isEmpty()) {
			for (Action action : checkin.getActions()) {
				if (!action.isDeleted() && actions.contains(action)) {
					actions.get(actions.indexOf(action)).setSelected(true);
				}
			}
		}
	}
}
