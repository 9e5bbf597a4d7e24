/*
 * Shows a mood graph whose data depends on subscription status. At creation it checks a stored
 * paid flag and a beta-tester email list. Users who are neither paid nor testers get random sample
 * data and a purchase button; everyone else gets stored checkins, loaded off the UI thread through
 * the spice manager. Billing setup then queries the store inventory and rewrites the stored flag
 * for the next launch, without redrawing this screen. Purchase results return through
 * onActivityResult to the billing helper. Three toggle buttons act as one choice between emotion,
 * energy or both. The progress dialog pd is shared: whichever load or callback finishes dismisses
 * it.
 */
package com.braribex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;
import com.braribex.db.MoodgraphLoader;
import com.braribex.model.Checkin;
import com.braribex.model.support.Checkins;
import com.braribex.moodgraph.Graph;
import com.braribex.service.OfflineRobospiceService;
import com.braribex.util.NotificationsUtil;
import com.braribex.util.vending.IabHelper;
import com.braribex.util.vending.IabResult;
import com.braribex.util.vending.Inventory;
import com.braribex.util.vending.Purchase;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoodgraphActivity extends InflowActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Both subscription SKUs count as owned when the inventory is checked, but new purchases are
     * only launched for MOODGRAPH_SUBS_SKU2.
     */
    private static final String MOODGRAPH_SUBS_SKU = "inflow_moodgraph_subs";
    private static final String MOODGRAPH_SUBS_SKU2 = "inflow_moodgraph_subs2";

    /**
     * Display modes handed to Graph.whatToDisplay; setUpUI starts the graph in SHOW_BOTH.
     */
    private static final int SHOW_EMOTION = 0;
    private static final int SHOW_ENERGY = 1;
    private static final int SHOW_BOTH = 2;

    private ToggleButton energyButton, emotionButton, bothButton;
    private Button purchase;
    private Graph mGraph;
    /**
     * Shown by setUpBilling or by a successful purchase; dismissed by whichever graph load
     * finishes, or by onDestroy.
     */
    private ProgressDialog pd;
    /**
     * Addresses whose owners see the real graph without the stored paid flag; setUpBilling
     * compares user.getEmail() against them.
     */
    private List<String> testersEmails;

    private IabHelper billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moodgraph_activity);
        // The spice manager must exist before setUpBilling, because the paid path immediately
        // executes a request on it.
        spiceManager = new SpiceManager(OfflineRobospiceService.class);
        // setUpUI and the testers list must come before setUpBilling, which reads purchase, mGraph
        // and testersEmails.
        setUpUI();
        testersEmails = Arrays.asList(getResources().getStringArray(R.array.beta_testers_emails));
        setUpBilling();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a button that became checked is handled. The setChecked(false) calls below fire
        // this listener again for the other buttons, and this guard ignores those calls. Tapping
        // the checked button unchecks it and leaves the graph in its last mode.
        if (buttonView.isChecked()) {
            switch (buttonView.getId()) {
                case (R.id.moodgraph_energy): {
                    mGraph.whatToDisplay(SHOW_ENERGY);
                    bothButton.setChecked(false);
                    emotionButton.setChecked(false);
                    // In every branch the checked button gets text color 0xFF93B606 and the other
                    // two get 0xFFB756CD.
                    energyButton.setTextColor(0xFF93B606);
                    emotionButton.setTextColor(0xFFB756CD);
                    bothButton.setTextColor(0xFFB756CD);
                    EasyTracker.getTracker().sendEvent("/moodgraph", "energy", null, null);
                    FlurryAgent.logEvent("/moodgraph_energy");
                    break;
                }
                case (R.id.moodgraph_emotion): {
                    mGraph.whatToDisplay(SHOW_EMOTION);
                    bothButton.setChecked(false);
                    energyButton.setChecked(false);
                    emotionButton.setTextColor(0xFF93B606);
                    energyButton.setTextColor(0xFFB756CD);
                    bothButton.setTextColor(0xFFB756CD);
                    EasyTracker.getTracker().sendEvent("/moodgraph", "emotion", null, null);
                    FlurryAgent.logEvent("/moodgraph_emotion");
                    break;
                }
                case (R.id.moodgraph_both): {
                    mGraph.whatToDisplay(SHOW_BOTH);
                    emotionButton.setChecked(false);
                    energyButton.setChecked(false);
                    bothButton.setTextColor(0xFF93B606);
                    emotionButton.setTextColor(0xFFB756CD);
                    energyButton.setTextColor(0xFFB756CD);
                    EasyTracker.getTracker().sendEvent("/moodgraph", "both", null, null);
                    FlurryAgent.logEvent("/moodgraph_both");
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field after dispose keeps the released helper from being reused.
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;
        // Dismissing keeps the dialog from outliving the activity when a load is still pending.
        if (pd != null) {
            pd.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper returns true for results of its own purchase flow (request code 10001 below);
        // all other results go to the default handling.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setUpUI() {
        energyButton = (ToggleButton) findViewById(R.id.moodgraph_energy);
        emotionButton = (ToggleButton) findViewById(R.id.moodgraph_emotion);
        bothButton = (ToggleButton) findViewById(R.id.moodgraph_both);

        purchase = (Button) findViewById(R.id.moodgraph_purchase);

        mGraph = (Graph) findViewById(R.id.mGraph);
        mGraph.whatToDisplay(SHOW_BOTH);
        energyButton.setOnCheckedChangeListener(this);
        emotionButton.setOnCheckedChangeListener(this);
        bothButton.setOnCheckedChangeListener(this);
        purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 10001 is the request code the helper later matches in onActivityResult.
                billingHelper.launchSubscriptionPurchaseFlow(MoodgraphActivity.this, MOODGRAPH_SUBS_SKU2, 10001,
                        new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                if (result.isSuccess()) {
                                    // On success the paywall goes at once. The button hides, the
                                    // dialog covers the reload of real checkins, and the stored
                                    // flag makes the next launch go straight to the real graph.
                                    NotificationsUtil.showToast(MoodgraphActivity.this, getLayoutInflater(), -1, "Success!", true);
                                    purchase.setVisibility(View.GONE);
                                    pd = ProgressDialog.show(MoodgraphActivity.this, null, "Please wait...");
                                    showRealGraphAfterPurchase();
                                    getSharedPreferences("app", MODE_PRIVATE).edit()
                                            .putBoolean("is_paid_moodgraph", true).commit();
                                    EasyTracker.getTracker().sendEvent("/moodgraph", "successSubscribe", null, null);
                                    FlurryAgent.logEvent("/moodgraph_successSubscribe");
                                } else {
                                    EasyTracker.getTracker().sendEvent("/moodgraph", "failureSubscribe", result.getMessage(), null);
                                    FlurryAgent.logEvent("/moodgraph_failureSubscribe");
                                }
                            }
                        });
                // Logged on every tap, before the purchase outcome is known.
                EasyTracker.getTracker().sendEvent("/moodgraph", "tapSubscribe", null, null);
                FlurryAgent.logEvent("/moodgraph_tapSubscribe");
            }
        });
    }

    /**
     * Loads the stored checkins and only then makes the graph visible. On failure it only
     * dismisses the dialog and leaves the graph's visibility unchanged.
     */
    private void showRealGraph() {
        spiceManager.execute(new MoodgraphLoader(databaseManager), new RequestListener<Checkins>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (pd != null) {
                    pd.dismiss(); //TODO: Notify user if exception occurs.
                }
            }

            @Override
            public void onRequestSuccess(Checkins result) {
                // The cast requires getCheckins to return an ArrayList.
                mGraph.getRealCheckins((ArrayList<Checkin>) result.getCheckins(), databaseManager, user);
                mGraph.setVisibility(View.VISIBLE);
                if (pd != null) {
                    pd.dismiss();
                }
            }
        });
    }

    /**
     * Same load as showRealGraph, but it swaps out the sample data through recreateCheckins. It
     * leaves visibility alone, because showRandomGraph already made the graph visible on this
     * path.
     */
    private void showRealGraphAfterPurchase() {
        spiceManager.execute(new MoodgraphLoader(databaseManager), new RequestListener<Checkins>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (pd != null) {
                    pd.dismiss(); //TODO: Notify user if exception occurs.
                }
            }

            @Override
            public void onRequestSuccess(Checkins result) {
                mGraph.recreateCheckins((ArrayList<Checkin>) result.getCheckins(), databaseManager, user);
                if (pd != null) {
                    pd.dismiss();
                }
            }
        });
    }

    /**
     * Fills the graph with sample data synchronously, so the dialog from setUpBilling is dismissed
     * right away.
     */
    private void showRandomGraph() {
        mGraph.getRandomCheckins();
        mGraph.setVisibility(View.VISIBLE);
        if (pd != null) {
            pd.dismiss();
        }
    }

    private void setUpBilling() {
        pd = ProgressDialog.show(this, null, "Please wait...");

        // With no stored paid flag and an email outside testersEmails, the user gets sample data
        // and the purchase button. A true flag or a listed email gives the real graph. Example:
        // flag false but email listed, so showRealGraph runs and the button hides.
        if (!getSharedPreferences("app", MODE_PRIVATE).getBoolean("is_paid_moodgraph", false)
                && !testersEmails.contains(user.getEmail())) {
            showRandomGraph();
            purchase.setVisibility(View.VISIBLE);
        } else {
            showRealGraph();
            purchase.setVisibility(View.GONE);
        }

            // Billing setup runs whichever branch was taken; its outcome only updates the stored
            // flag.
            billingHelper = new IabHelper(this, getResources().getString(R.string.public_google_play_key));
            billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        billingHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                // A successful query sets the flag from ownership of either SKU,
                                // so a lapsed subscription leaves it false for the next launch. A
                                // failed setup or query leaves the flag as it was.
                                if (result.isSuccess()) {
                                    if (inv.hasPurchase(MOODGRAPH_SUBS_SKU) || inv.hasPurchase(MOODGRAPH_SUBS_SKU2)) {
                                        getSharedPreferences("app", MODE_PRIVATE).edit()
                                                .putBoolean("is_paid_moodgraph", true).commit();
                                    } else {
                                        getSharedPreferences("app", MODE_PRIVATE).edit()
                                                .putBoolean("is_paid_moodgraph", false).commit();
                                    }
                                }
                            }
                        });
                    }
                }
            });
    }
}
