/*
 * Shared by the Robolectric tests. start() must come first in each test, so the services are bound
 * before any activity is built. The request helpers call the app's own request classes directly on
 * the test thread, against the local backend. waitFor, runStartedServices, tap, delivered and
 * toastText let a test drive the UI and read it. Users, requests and check-ins stay on the backend
 * from one test to the next, so each test makes its own user with newEmail.
 */
package com.braribex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.AdapterView;
import android.widget.TextView;

import com.braribex.db.DatabaseHelper;
import com.braribex.db.DatabaseManager;
import com.braribex.model.Checkin;
import com.braribex.model.FriendRequest;
import com.braribex.model.InflowUser;
import com.braribex.model.support.AuthInfo;
import com.braribex.server.CheckinPostRequest;
import com.braribex.server.FriendRequestPostRequest;
import com.braribex.server.PossibleFriendPostRequest;
import com.braribex.server.RegistrationPostRequest;
import com.braribex.service.OfflineRobospiceService;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.facebook.Session;
import com.octo.android.robospice.UncachedSpiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The host's part under Robolectric, and nothing more: the backend stand-in, the services the
 * app binds or starts, and the main looper idled while background work finishes.
 */
public final class TestHost {

	private TestHost() {
	}

	/**
	 * Starts the backend stand-in and binds RoboSpice's services, as the device would, so that
	 * the SpiceManagers of the activities built after this call connect. A Facebook session an
	 * earlier test opened on the stand-in is closed: none is open unless this test opens one.
	 */
	public static Application start() throws Exception {
		Backend.start();
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		Application app = RuntimeEnvironment.getApplication();
		bind(app, UncachedSpiceService.class);
		bind(app, OfflineRobospiceService.class);
		return app;
	}

	private static void bind(Application app, Class<? extends Service> cls) {
		// setupService creates the service, and its binder is then registered for an intent naming
		// that class. A bindService call for it therefore connects to this very instance.
		Service service = Robolectric.setupService(cls);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), new ComponentName(app, cls), service.onBind(null));
	}

	/** Runs the services the app started since the last call, in order, and returns their intents. */
	public static List<Intent> runStartedServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> started = new ArrayList<Intent>();
		Intent intent;
		// getNextStartedService removes each intent it returns, so later calls see only newer
		// starts. A service started while another runs joins this same loop.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			started.add(intent);
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			// For an IntentService, handleIntent runs the work directly on this thread. Other
			// services get onStartCommand with no flags and start id 1.
			if (IntentService.class.isAssignableFrom(cls)) {
				Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent();
			} else {
				Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
			}
		}
		return started;
	}

	/** Runs the main looper, its clock going with the real one, until the condition holds; fails after 20 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline uses the wall clock, because the looper's clock is advanced by the loop
		// itself.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Advancing the looper by 20 ms runs the tasks posted to it, including results that
			// background work hands back to the main thread. The real sleep below gives that work
			// time to finish.
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Taps the row at position of a list or grid, with the row's own view, as a finger would. */
	public static void tap(AdapterView<?> list, int position) {
		// Passing a null convertView makes a fresh row view, and the id comes from the adapter, as
		// it would on a real click.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** A new email address, so that every test signs up its own user. */
	public static String newEmail() {
		// Eight characters of a random UUID make a clash between test runs unlikely.
		return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
	}

	/**
	 * Registers a user on the backend stand-in through the app's own request and saves it as
	 * the signed-in user, as SignUpActivity does.
	 */
	public static InflowUser signUp(String first, String email, String password) throws Exception {
		List<AuthInfo> auth = new ArrayList<AuthInfo>();
		auth.add(new AuthInfo("InFlow", password, true));
		InflowUser sent = new InflowUser(first, "Tester", email, "male", auth);
		// Runs synchronously on this thread, outside any SpiceManager.
		InflowUser user = new RegistrationPostRequest(sent, null).loadDataFromNetwork();
		// The email is set on the returned user before it is saved, so the stored user carries the
		// address the test chose.
		user.setEmail(email);
		user.saveInflowUser(RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE));
		return user;
	}

	/** Sends a friend request from a to b through the app's own request and returns it (with its server id). */
	public static FriendRequest requestFriend(InflowUser a, InflowUser b) throws Exception {
		FriendRequest request = new FriendRequest();
		// The call's own result is ignored; the object passed in is what gets filled and returned.
		new PossibleFriendPostRequest(a, b.getServerID(), request).loadDataFromNetwork();
		return request;
	}

	/** Makes the two users friends on the backend stand-in: a asks, b approves. */
	public static void befriend(InflowUser a, InflowUser b) throws Exception {
		// The approval is sent as b, the receiver, for the id that a's request got.
		new FriendRequestPostRequest(b, requestFriend(a, b).getServerID(), FriendRequest.APPROVED_STATUS).loadDataFromNetwork();
	}

	/** Posts a public check-in of the user through the app's own request and returns it with its server id. */
	public static Checkin checkIn(InflowUser user, int emotion, int energy) throws Exception {
		// The timestamp is in whole seconds. execute() sends the request at once, with the user
		// and the preferences passed along.
		return new CheckinPostRequest(new Checkin(emotion, energy, System.currentTimeMillis() / 1000), user,
				RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE)).execute();
	}

	/** The intent as another activity gets it: the system hands it over through a Parcel. */
	public static Intent delivered(Intent intent) {
		Parcel parcel = Parcel.obtain();
		// Writing to a parcel and reading back gives a test the extras as the receiving activity
		// gets them. setDataPosition(0) rewinds the parcel before the read.
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** The app's database, emptied: OpenHelperManager keeps its helper, and the rows, from one test to the next. */
	public static DatabaseManager emptyDatabase() {
		// Only the rows are cleared; the helper itself stays open and is shared with the app.
		DatabaseManager db = new DatabaseManager(OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class));
		db.clearTables();
		return db;
	}

	/** The text of the latest toast, shown in the app's own layout (NotificationsUtil.showToast), or null. */
	public static String toastText() {
		// A toast whose view has no toast_text child makes this throw a NullPointerException.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}
}
