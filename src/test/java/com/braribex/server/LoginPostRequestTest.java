/*
 * Checks sign-up and login requests against the backend that runs before each test. A unique email
 * is registered once, and registering it a second time is expected to fail with a conflict. Login
 * with the right password must return the same server id and OAuth token as the sign-up, and a
 * wrong password must fail with a bad request.
 */
package com.braribex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.braribex.Backend;
import com.braribex.model.InflowUser;
import com.braribex.model.support.AuthInfo;
import com.braribex.util.exception.BadRequestException;
import com.braribex.util.exception.ConflictRequestException;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginPostRequestTest {

    @Before
    public void startBackend() throws Exception {
        // Runs before each test, so the backend is up before any request is sent.
        Backend.start();
    }

    @Test
    public void registeredUserLogsInOnlyWithHisPassword() throws Exception {
        // The nanoTime in the address keeps each run's email unused, so the first sign-up is not
        // taken for a duplicate.
        String email = "ann" + System.nanoTime() + "@example.org";
        InflowUser signUp = new InflowUser("Ann", "Lee", email, "female",
                Collections.singletonList(new AuthInfo(AuthInfo.NAME_SERVICE_INFLOW, "secret1", true)));

        InflowUser registered = new RegistrationPostRequest(signUp, null).loadDataFromNetwork();
        assertEquals("Ann Lee", registered.getName());
        assertNotNull(registered.getOauthToken());
        try {
            // The same sign-up sent again must throw ConflictRequestException; if it returns
            // normally, fail ends the test.
            new RegistrationPostRequest(signUp, null).loadDataFromNetwork();
            fail("a second sign-up with the same email");
        } catch (ConflictRequestException expected) {
        }

        InflowUser loggedIn = new LoginPostRequest(email, "secret1").loadDataFromNetwork();
        // The id and token match the ones from sign-up, so login finds the same account.
        assertEquals(registered.getServerID(), loggedIn.getServerID());
        assertEquals(registered.getOauthToken(), loggedIn.getOauthToken());
        try {
            // A wrong password must throw BadRequestException.
            new LoginPostRequest(email, "wrong").loadDataFromNetwork();
            fail("logged in with a wrong password");
        } catch (BadRequestException expected) {
        }
    }
}
