/*
 * Drives the app's main screen: a mood graph or a count of check-ins still needed, a face built
 * from the last stored energy and emotion, the user's avatar, and tiles that open other screens.
 * onCreate builds the screen, starts background sync, may populate the database, schedules
 * notifications and creates a check-in receiver. onStart sets analytics dimensions and may show a
 * survey, and onResume clears the first-launch flag and registers the receiver. Most state lives
 * in the "app" shared preferences, and several one-time flags there are cleared as a side effect
 * of being read, so the order of these calls matters.
 */
package com.braribex.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.apptentive.android.sdk.Apptentive;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;
import com.braribex.db.DatabaseUtil;
import com.braribex.facebook.FacebookHelper;
import com.braribex.parse.ParseUtil;
import com.braribex.service.ActionsSyncService;
import com.braribex.service.PostUnuploadedCheckinsService;
import com.braribex.service.SaveFacebookFriendsService;
import com.braribex.ui.DashboardMoodGraphView;
import com.braribex.util.Finals.ServerFinals;
import com.braribex.util.NotificationsUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.parse.ParseFacebookUtils;

import java.util.Calendar;

public class DashboardActivity extends InflowActivity {
    private DashboardViewHolder holder;
    /**
     * Created in onCreate, registered in each onResume and unregistered in onStop. The onStop
     * check keeps a missing receiver out of the unregister call.
     */
    private BroadcastReceiver checkinReceiver = null;
    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        initDashboardViewHolder();
        setUpScreen();
        startSyncServices();
        populateDatabase();
        schedulePushes();
        createReceivers();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setUpGADimensions();
        showSurvey();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here, after onCreate and onStart, lets populateDatabase,
        // schedulePushes and setUpGADimensions all treat the first run as a first launch.
        if (isFirstLaunch()) {
            firstLaunch();
        }
        // While registered, each broadcast with this action refreshes the mood graph and the face.
        registerReceiver(checkinReceiver, new IntentFilter("com.empatika.inflow.checkin.READY"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (checkinReceiver != null) {
            try {
                unregisterReceiver(checkinReceiver);
            } catch (IllegalArgumentException e) {
                // Thrown when the receiver is not currently registered
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Below Ice Cream Sandwich, backing out of a dashboard opened with the "login" extra
        // returns to WelcomeSignInUpActivity with CLEAR_TOP and an "exit" extra instead of the
        // default back behaviour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (getIntent().getBooleanExtra("login", false)) {
                Intent i = new Intent(this, WelcomeSignInUpActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("exit", true);
                startActivity(i);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Each time the window regains focus, the feedback library is asked to show its rating
            // prompt, and it decides whether its own conditions are met.
            Apptentive.showRatingFlowIfConditionsAreMet(this);
        }
    }

    /**
     * Must run after setContentView, since each lookup searches the dashboard layout.
     */
    private void initDashboardViewHolder() {
        holder = new DashboardViewHolder();
        holder.avatar = (ImageView) findViewById(R.id.dashAvatar);
        holder.checkinButton = (ImageButton) findViewById(R.id.checkin_button);
        holder.energyImage = (ImageView) findViewById(R.id.dashEyes);
        holder.emotionImage = (ImageView) findViewById(R.id.dashMouth);
        holder.friendsCell = (FrameLayout) findViewById(R.id.dashboard_friends);
        holder.bwCell = (FrameLayout) findViewById(R.id.dashboard_stats);
        holder.tipsCell = (FrameLayout) findViewById(R.id.dashboard_tips);
        holder.predictionsCell = (FrameLayout) findViewById(R.id.dashboard_insights);
        holder.moodGraph = (DashboardMoodGraphView) findViewById(R.id.dashboard_mood_graph);
        holder.noMoodGraph = (TextView) findViewById(R.id.dashboard_no_mood_graph);
        holder.feedbackButton = (ImageButton) findViewById(R.id.dashboard_feedback_button);
    }

    private void setUpScreen() {
        setUpMoodGraph();
        setUpDashboardSmile(getSharedPreferences("app", Context.MODE_PRIVATE));
        setUpClickListener();
        setUpUserInformation();
    }

    private void setUpMoodGraph() {
        final int[][] emotionsAndEnergies = databaseManager.getLastEnergiesAndEmotions();
        int checkinsCount = databaseManager.getCheckinsCount();
        // The graph needs at least three check-ins; below that it is hidden and a countdown text
        // is shown instead.
        if (checkinsCount >= 3) {
            holder.moodGraph.setEmotions(emotionsAndEnergies[0]);
            holder.moodGraph.setEnergy(emotionsAndEnergies[1]);
            holder.moodGraph.setVisibility(View.VISIBLE);
            holder.noMoodGraph.setVisibility(View.GONE);
        } else {
            holder.moodGraph.setVisibility(View.GONE);
            holder.noMoodGraph.setVisibility(View.VISIBLE);
            // Two check-ins give "1 Check-in to go", while one or none give "2 Check-ins to go" or
            // "3 Check-ins to go".
            holder.noMoodGraph.setText(checkinsCount == 2 ? String.format("%d Check-in to go", 3 - checkinsCount) : String.format("%d Check-ins to go", 3 - checkinsCount));
        }
    }

    private void setUpDashboardSmile(SharedPreferences sharedPreferences) {
        // Both values default to 0, which selects the neutral eyes and mouth when nothing has been
        // stored yet.
        final int emotion = sharedPreferences.getInt("last_emotion", 0);
        final int energy = sharedPreferences.getInt("last_energy", 0);

        // Only -3 to 3 are mapped; any other value leaves the image that is already shown.
        switch (energy) {
            case -3:
                holder.energyImage.setImageResource(R.drawable.eyes_3);
                break;
            case -2:
                holder.energyImage.setImageResource(R.drawable.eyes_2);
                break;
            case -1:
                holder.energyImage.setImageResource(R.drawable.eyes_1);
                break;
            case 0:
                holder.energyImage.setImageResource(R.drawable.eyes0);
                break;
            case 1:
                holder.energyImage.setImageResource(R.drawable.eyes1);
                break;
            case 2:
                holder.energyImage.setImageResource(R.drawable.eyes2);
                break;
            case 3:
                holder.energyImage.setImageResource(R.drawable.eyes3);
                break;
        }

        switch (emotion) {
            case -3:
                holder.emotionImage.setImageResource(R.drawable.mouth_3);
                break;
            case -2:
                holder.emotionImage.setImageResource(R.drawable.mouth_2);
                break;
            case -1:
                holder.emotionImage.setImageResource(R.drawable.mouth_1);
                break;
            case 0:
                holder.emotionImage.setImageResource(R.drawable.mouth0);
                break;
            case 1:
                holder.emotionImage.setImageResource(R.drawable.mouth1);
                break;
            case 2:
                holder.emotionImage.setImageResource(R.drawable.mouth2);
                break;
            case 3:
                holder.emotionImage.setImageResource(R.drawable.mouth3);
                break;
        }
    }

    private void startSyncServices() {
        // Friends are refreshed only with an open Facebook session and only when the
        // friends-saving service is not already running; the two sync services below start on
        // every onCreate.
        if (ParseFacebookUtils.getSession() != null && ParseFacebookUtils.getSession().isOpened() && !SaveFacebookFriendsService.isServiceRunning(getApplicationContext())) {
            FacebookHelper.updateFacebookFriends(getApplicationContext());
        }
        startService(new Intent(this, ActionsSyncService.class));
        startService(new Intent(this, PostUnuploadedCheckinsService.class));
    }

    private void populateDatabase() {
        final SharedPreferences sharedPref = getSharedPreferences("app", Context.MODE_PRIVATE);
        // Runs on first launch or after a logout. The logout flag is cleared before the thread
        // starts, and population happens on a worker thread so the database work stays off the UI
        // thread.
        if (isFirstLaunch() || sharedPref.getBoolean("is_logout", false)) {
            sharedPref.edit().putBoolean("is_logout", false).commit();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DatabaseUtil.populateDatabase(DashboardActivity.this, user);
                }
            }).start();
        }
    }

    private void setUpUserInformation() {
        // Without a user the avatar keeps whatever the layout shows; otherwise the placeholder
        // image covers a loading, empty or failed picture.
        if (user != null) {
            final ImageLoader il = ImageLoader.getInstance();
            final DisplayImageOptions opts = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .showStubImage(R.drawable.dashboard_user_photo)
                    .showImageForEmptyUri(R.drawable.dashboard_user_photo)
                    .showImageOnFail(R.drawable.dashboard_user_photo)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .build();
            il.displayImage(user.getPicturePath(), holder.avatar, opts);
        }
    }

    private void setUpClickListener() {
        // One listener serves all seven views and tells them apart by view id, and each branch
        // starts a screen and logs the same event name to both analytics trackers.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.checkin_button:
                        final Intent checkinIntent = new Intent(DashboardActivity.this, FirstCheckinActivity.class);
                        startActivity(checkinIntent);
                        EasyTracker.getTracker().sendEvent("/inflow_dashboard", "onClickCheckinButton", null, null);
                        FlurryAgent.logEvent("/inflow_dashboard_onClickCheckinButton");
                        break;
                    case R.id.dashboard_feedback_button:
                        startActivity(new Intent(DashboardActivity.this, SettingsActivity.class));
                        EasyTracker.getTracker().sendEvent("/inflow_dashboard", "onClickSettings", null, null);
                        FlurryAgent.logEvent("/inflow_dashboard_onClickSettings");
                        break;
                    case R.id.dashboard_mood_graph:
                        startActivity(new Intent(DashboardActivity.this, MoodgraphActivity.class));
                        EasyTracker.getTracker().sendEvent("/inflow_dashboard", "onClickMoodgraph", null, null);
                        FlurryAgent.logEvent("/inflow_dashboard_onClickMoodgraph");
                        break;
                    case R.id.dashboard_friends:
                        startActivity(new Intent(DashboardActivity.this, FeedActivity.class));
                        EasyTracker.getTracker().sendEvent("/inflow_dashboard", "onClickFriendsTile", null, null);
                        FlurryAgent.logEvent("/inflow_dashboard_onClickFriendsTile");
                        break;
                    case R.id.dashboard_stats:
                        // When the data is not ready, a splash screen is opened with "splash" 0
                        // instead.
                        if (databaseManager.isBWReady()) {
                            startActivity(new Intent(DashboardActivity.this, BWActivity.class));
                            EasyTracker.getTracker().sendEvent("/inflow_dashboard", "onClickBWTile", null, null);
                            FlurryAgent.logEvent("/inflow_dashboard_onClickBWTile");
                        } else {
                            Intent splashIntent = new Intent(DashboardActivity.this, SplashActivity.class);
                            splashIntent.putExtra("splash", 0);
                            startActivity(splashIntent);
                            EasyTracker.getTracker().sendEvent("/inflow_dashboard", "onClickInactiveBWTile", null, null);
                            FlurryAgent.logEvent("/inflow_dashboard_onClickInactiveBWTile");
                        }
                        break;
                    case R.id.dashboard_tips:
                        startActivity(new Intent(DashboardActivity.this, TipsActivity.class));
                        EasyTracker.getTracker().sendEvent("/inflow_dashboard", "onClickTipTile", null, null);
                        FlurryAgent.logEvent("/inflow_dashboard_onClickTipTile");
                        break;
                    case R.id.dashboard_insights:
                        // This tile always leads to the splash screen with "splash" 2.
                        Intent splashIntentPredictions = new Intent(DashboardActivity.this, SplashActivity.class);
                        splashIntentPredictions.putExtra("splash", 2);
                        startActivity(splashIntentPredictions);
                        EasyTracker.getTracker().sendEvent("/inflow_dashboard", "onClickInactivePredictionTile", null, null);
                        FlurryAgent.logEvent("/inflow_dashboard_onClickInactivePredictionTile");
                        break;
                }
            }
        };

        holder.checkinButton.setOnClickListener(clickListener);
        holder.bwCell.setOnClickListener(clickListener);
        holder.friendsCell.setOnClickListener(clickListener);
        holder.tipsCell.setOnClickListener(clickListener);
        holder.predictionsCell.setOnClickListener(clickListener);
        holder.feedbackButton.setOnClickListener(clickListener);
        holder.moodGraph.setOnClickListener(clickListener);
    }

    private void schedulePushes() {
        final Calendar calendar = Calendar.getInstance();
        // A missing last check-in time defaults to 0, so the calendar is set to the epoch.
        calendar.setTimeInMillis(getSharedPreferences("app", Context.MODE_PRIVATE).getLong("last_checkin_time", 0));
        NotificationsUtil.createLocalNotifications(this, calendar);

        // Because of short-circuiting, isUpdated is not called on a first launch, so its flag
        // stays set. On the next launch isUpdated returns true once and clears it, so push
        // subscription happens on both of those launches.
        if (isFirstLaunch() || isUpdated()) {
            ParseUtil.subscribeParsePushes(getApplicationContext(), user.getServerID());
        }
    }

    private void createReceivers() {
        // Runs on the UI thread, so it can update the views directly and show the success toast.
        checkinReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setUpMoodGraph();
                setUpDashboardSmile(getSharedPreferences("app", Context.MODE_PRIVATE));
                NotificationsUtil.showToast(DashboardActivity.this, getLayoutInflater(), ServerFinals.DEFAULT, "Success!", true);
            }
        };
    }

    private void setUpGADimensions() {
        // Dimension 1 records whether a Facebook session is open.
        if ((ParseFacebookUtils.getSession() != null) && ParseFacebookUtils.getSession().isOpened()) {
            EasyTracker.getTracker().setCustomDimension(1, "In_Flow_userWithFacebook");
        } else {
            EasyTracker.getTracker().setCustomDimension(1, "In_Flow_userWithoutFacebook");
        }
        try {
            // The version name and version code are joined without a separator, so a name of "1.2"
            // and a code of 15 give "1.215".
            EasyTracker.getTracker().setCustomDimension(3, getPackageManager().getPackageInfo(getPackageName(), 0).versionName+getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Dimension 5 is the user's e-mail address and is set on every start.
        EasyTracker.getTracker().setCustomDimension(5, user.getEmail());

        // Dimension 4 follows the "is_paid_moodgraph" flag, which defaults to free.
        if (getSharedPreferences("app", Context.MODE_PRIVATE).getBoolean("is_paid_moodgraph",false)) {
            EasyTracker.getTracker().setCustomDimension(4,"PaidMoodgraph");
        } else {
            EasyTracker.getTracker().setCustomDimension(4,"FreeMoodgraph");
        }

        // Dimension 2 stores today's date as yyyyMMdd, for example 20240105, and is set only while
        // the first-launch flag is still set.
        if (isFirstLaunch()) {
            EasyTracker.getTracker().setCustomDimension(2, DateFormat.format("yyyyMMdd", Calendar.getInstance().getTime()).toString());
        }

        // isFirstCheckin may clear its flag as a side effect, so dimension 6 gets a date only on
        // starts before that flag is cleared.
        if (isFirstCheckin()) {
            EasyTracker.getTracker().setCustomDimension(6, DateFormat.format("yyyyMMdd", Calendar.getInstance().getTime()).toString());
        }

        // Metric 2 is the current total number of check-ins.
        EasyTracker.getTracker().setCustomMetric(2, (long) databaseManager.getCheckinsCount());
    }

    private void showSurvey() {
        // A survey needs at least five check-ins, a survey available from the feedback library,
        // and the "is_survey" flag, which defaults to true.
        if(databaseManager.getCheckinsCount()>=5 && Apptentive.isSurveyAvailable(this, "apptentive", "android")) {
            if(getSharedPreferences("app", Context.MODE_PRIVATE).getBoolean("is_survey", true)) {
                // The flag is cleared before the survey is shown, so it appears on at most one
                // start.
                getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean("is_survey", false).commit();
                Apptentive.showSurvey(this, null, "apptentive", "android");
            }
        }
    }

    /**
     * Reads the flag without changing it; only firstLaunch clears it.
     */
    private boolean isFirstLaunch() {
        return getSharedPreferences("app", Context.MODE_PRIVATE).getBoolean("first_launch", true);
    }

    /**
     * Reads and clears in one step: the first call returns true, and every later call returns
     * false.
     */
    private boolean isUpdated() {
        final SharedPreferences sharedPreferences = getSharedPreferences("app", MODE_PRIVATE);
        final boolean isUpdated = sharedPreferences.getBoolean("is_updated", true);
        if (isUpdated) {
            sharedPreferences.edit().putBoolean("is_updated", false).commit();
        }
        return isUpdated;
    }

    private void firstLaunch() {
        getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean("first_launch", false).commit();
    }

    /**
     * Returns the stored flag but clears it only when exactly one check-in exists. With no
     * check-ins it keeps returning true, and after the first check-in the next call returns true
     * once more and then false.
     */
    private boolean isFirstCheckin() {
        boolean result = getSharedPreferences("app", Context.MODE_PRIVATE).getBoolean("first_checkin", true);
        if (databaseManager.getCheckinsCount() == 1 && result) {
            getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean("first_checkin", false).commit();
        }
        return result;
    }

    /**
     * Holds the dashboard views found once in initDashboardViewHolder, so the setup methods and
     * the receiver can reach them without searching again.
     */
    private static class DashboardViewHolder {
        public ImageButton checkinButton;
        public ImageView avatar;
        public ImageView energyImage;
        public ImageView emotionImage;
        public FrameLayout friendsCell;
        public FrameLayout bwCell;
        public FrameLayout tipsCell;
        public FrameLayout predictionsCell;
        public DashboardMoodGraphView moodGraph;
        public TextView noMoodGraph;
        public ImageButton feedbackButton;
    }

}
