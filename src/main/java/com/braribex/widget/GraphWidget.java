/*
 * Renders the home-screen widget by reading the stored user and check-in data, drawing either a
 * mood graph or a reminder background into an offscreen bitmap through WidgetView, and pushing
 * that bitmap with a tap action to each widget instance. onUpdate drives the flow per widget id:
 * it calls setUpWidget to pick what to show and to tag the launch intent, then showWidget to apply
 * the RemoteViews. The PendingIntent has to be built after setUpWidget, because setUpWidget adds
 * the widget_type extra to the intent. onReceive re-runs onUpdate for every instance of this
 * provider on any broadcast it gets.
 */
package com.braribex.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RemoteViews;

import com.braribex.R;
import com.braribex.activity.FirstCheckinActivity;
import com.braribex.activity.WelcomeActivity;
import com.braribex.db.DatabaseHelper;
import com.braribex.db.DatabaseManager;
import com.braribex.model.InflowUser;
import com.braribex.util.FeedUtil;
import com.braribex.util.PhotoUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class GraphWidget extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];

            //init pending intent
            InflowUser user = InflowUser.createInflowUser(context.getSharedPreferences("app", Context.MODE_PRIVATE));
            // A null user from the "app" preferences means nobody is set up yet, so a tap opens
            // WelcomeActivity; otherwise it opens FirstCheckinActivity.
            Class<?> activityClass;
            if (user == null) {
                activityClass = WelcomeActivity.class;
            } else {
                activityClass = FirstCheckinActivity.class;
            }
            Intent intent = new Intent(context, activityClass);
            intent.putExtra("from_widget", true);

            String packageName = context.getPackageName();
            RemoteViews views = new RemoteViews(packageName, R.layout.widget);
            WidgetView moodgraph = new WidgetView(context);

            // The helper is taken and released inside each iteration, so OpenHelperManager's use
            // count ends where it started; both queries must run before releaseHelper below.
            DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            DatabaseManager databaseManager = new DatabaseManager(helper);

            // Row 0 holds emotion values and row 1 energy values, the order setUpWidget reads them
            // in.
            int[][] emotionsAndEnergies = databaseManager.getLastEnergiesAndEmotions();
            int checkinsCount = databaseManager.getCheckinsCount();

            OpenHelperManager.releaseHelper();

            // The default of 3 selects the 4-hour threshold in isShowReminder. A missing
            // last_checkin_time of 0 makes the elapsed time run from the epoch, so a reminder is
            // due whenever reminders are on and enough check-ins exist.
            int numberOfReminders = context.getSharedPreferences("app", Context.MODE_PRIVATE).getInt("local_notifications_number", 3);
            long lastCheckinTime = context.getSharedPreferences("app", Context.MODE_PRIVATE).getLong("last_checkin_time", 0);

            Resources res = context.getResources();
            // ARGB_8888 keeps the alpha channel that the translucent background painted by
            // WidgetView needs.
            Bitmap bitmap = Bitmap.createBitmap(PhotoUtil.pixelsFromDPI(180, res), PhotoUtil.pixelsFromDPI(90, res), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            setUpWidget(views, moodgraph, canvas, checkinsCount, lastCheckinTime, numberOfReminders, emotionsAndEnergies, intent);
            // Built after setUpWidget, which puts "widget_type" on the intent; FLAG_UPDATE_CURRENT
            // puts the new extras on the PendingIntent that already exists.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            canvasToBitmap(bitmap);
            showWidget(views, bitmap, pendingIntent, context, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context,appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // After the base class dispatches the broadcast, every instance of this provider is
        // redrawn whatever the intent's action, so any broadcast delivered to this receiver
        // refreshes all widgets.
        ComponentName appWidget = new ComponentName(context.getPackageName(), GraphWidget.class.getName());
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[]appWidgetIds=manager.getAppWidgetIds(appWidget);
        onUpdate(context,manager,appWidgetIds);
    }

    /**
     * Elapsed time since the last check-in is cut to whole hours by integer division and compared
     * with a threshold chosen by the reminders setting: 1 needs 12 hours, 3 needs 4 and 5 needs 2,
     * while 0 or any other value never shows a reminder. Example: with 3 reminders and a check-in
     * 5 h 59 min ago, 5 >= 4 gives true; at 3 h 59 min, 3 < 4 gives false.
     */
    private boolean isShowReminder(long lastCheckinTime, int numberOfReminders) {
        Calendar lastCheckin = Calendar.getInstance();
        lastCheckin.setTimeInMillis(lastCheckinTime);
        Calendar currentTime = Calendar.getInstance();
        long diffInMillis = currentTime.getTimeInMillis() - lastCheckin.getTimeInMillis();
        boolean result;
        switch (numberOfReminders) {
            case 0:
                result = false;
                break;
            case 1:
                result = (diffInMillis / 1000 / 60 / 60) >= 12;
                break;
            case 3:
                result = (diffInMillis / 1000 / 60 / 60) >= 4;
                break;
            case 5:
                result = (diffInMillis / 1000 / 60 / 60) >= 2;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
    
    /**
     * Picks one of three states in priority order: too few check-ins, overdue check-in, or the
     * graph. The count test runs first, so a new user sees the countdown even when a reminder is
     * also due. Each branch draws to the canvas, sets reminder visibility on views and stores
     * widget_type on the intent, which onUpdate then wraps into the PendingIntent.
     */
    private void setUpWidget(RemoteViews views, WidgetView moodgraph, Canvas canvas, int checkinsCount, long lastCheckinTime, int numberOfReminders, int[][] emotionsAndEnergies, Intent intent) {
        if (checkinsCount < WidgetView.ITEMS_MIN_NUMBER) {
            moodgraph.drawBackgroundOnly(canvas, canvas.getWidth(), canvas.getHeight());
            views.setInt(R.id.widget_checkin_reminder, "setVisibility", View.VISIBLE);
            // With 1 check-in and a minimum of 3, the text reads "2 check-ins to go".
            views.setCharSequence(R.id.widget_checkin_reminder_time, "setText", String.format("%d check-ins to go", WidgetView.ITEMS_MIN_NUMBER - checkinsCount));
            intent.putExtra("widget_type", "alert");
        } else if (isShowReminder(lastCheckinTime, numberOfReminders)) {
            moodgraph.drawBackgroundOnly(canvas, canvas.getWidth(), canvas.getHeight());
            // lastCheckinTime is in milliseconds, as isShowReminder compares it with Calendar
            // millis, so it is divided by 1000 before formatting.
            views.setCharSequence(R.id.widget_checkin_reminder_time, "setText", String.format("Last check-in was %s", FeedUtil.unixTimeToString(lastCheckinTime / 1000)));
            views.setInt(R.id.widget_checkin_reminder, "setVisibility", View.VISIBLE);
            views.setInt(R.id.widget_checkin_reminder_time, "setVisibility", View.VISIBLE);
            intent.putExtra("widget_type", "alert");
        } else {
            // Only this branch hands data to WidgetView, because draw reads both arrays while
            // drawBackgroundOnly needs neither.
            moodgraph.setEmotions(emotionsAndEnergies[0]);
            moodgraph.setEnergy(emotionsAndEnergies[1]);
            moodgraph.draw(canvas, canvas.getWidth(), canvas.getHeight());
            views.setInt(R.id.widget_checkin_reminder, "setVisibility", View.GONE);
            intent.putExtra("widget_type", "moodgraph");
        }
    }
    
    private void canvasToBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 85, stream);
        byte[] byteArray = stream.toByteArray();
        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        try {
            stream.flush();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The click intent goes on the root layout so a tap anywhere on the widget fires it;
     * updateAppWidget applies these RemoteViews to this single id.
     */
    private void showWidget(RemoteViews views, Bitmap bitmap, PendingIntent pendingIntent, Context context, int appWidgetId) {
        views.setImageViewBitmap(R.id.dashboard_mood_graph_image, bitmap);
        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(appWidgetId, views);
    }
}
