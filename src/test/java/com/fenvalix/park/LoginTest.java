/*
 * Logs a new user in by SMS code through the Phone helper, then checks that the stored user
 * carries the typed number and that init data was saved. It waits until the backend reports a push
 * connection named after that number, and then checks that the app's static socket client is open.
 */
package com.fenvalix.park;

import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.activity.MainActivity;
import com.fenvalix.park.service.SocketService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A new user logs in by SMS code against the stand-in and reaches the map with the push socket open. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginBySmsCodeOpensMainWithPushSocket() throws Exception {
        // Declared final because the anonymous supplier below reads it.
        final Phone phone = new Phone();
        MainActivity main = phone.login("13912345678");
        assertEquals("13912345678", DBdataUtil.getUserBean(main).getPhone());
        assertNotNull(DBdataUtil.getInitBean(main));
        // until keeps polling the supplier for up to 5000 ms and returns false if it never holds,
        // which fails the assertion.
        assertTrue(phone.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The backend names the connection "park_" followed by the logged-in number, so
                // the number here must match the one passed to login.
                return phone.backend.connected("park_13912345678");
            }
        }, 5000));
        // Checked after the backend side, so the client's state is read only once the server has
        // seen the connection.
        assertTrue(SocketService.client.isOpen());
    }
}
