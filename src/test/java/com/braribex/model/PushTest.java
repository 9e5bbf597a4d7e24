package com.braribex.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;


import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void checkinPushFollowsTheLastChannelAndLikesTheirOwn() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("push", Context.MODE_PRIVATE);
		Push checkin = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
				.fromJson("{\"text\":\"hi\",\"t\":0,\"dt\":5,\"id\":\"7\"}", Push.class);
		Push like = new Push("x", Push.NOTIFICATION_CHECKIN, Push.DETAILED_NOTIFICATION_LIKE, "7");

		assertTrue(checkin.isSubscribed(prefs));
		prefs.edit().putBoolean("push_checkin", false).commit();
		assertFalse(checkin.isSubscribed(prefs));
		assertTrue(like.isSubscribed(prefs));
		assertTrue(checkin.isOpenCheckinActivity());
	}
}
