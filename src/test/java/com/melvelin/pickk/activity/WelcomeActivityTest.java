/*
 * Checks the start screen, which reads a swiped card and, depending on the server's answer for
 * this terminal and card, opens home, opens registration or refuses with a toast. Two tests
 * register device code T001 first; without that step, the admin card leads to registration instead
 * of home.
 */
package com.melvelin.pickk.activity;

import static com.melvelin.pickk.AppServer.swipe;
import static com.melvelin.pickk.AppServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melvelin.pickk.AppServer;
import com.melvelin.pickk.utils.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private final AppServer server = new AppServer();
    private WelcomeActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() throws Exception {
        server.start();
        activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void adminCardOpensHomeWithTokenAndDeviceCode() throws Exception {
        // Registers the terminal directly through the HTTP helper and closes the response, so the
        // activity then finds T001 as this device's code.
        OkHttpUtils.postDeviceReg(activity, "T001").execute().close();
        // a short read is dropped, so the next swipe starts empty
        swipe(activity, "123456789");
        swipe(activity, "1000000001");
        // Waits with peek, which leaves the intent queued for the get call below.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("T001", intent.getStringExtra("DeviceCode"));
        // The token is checked only for its length of 32 characters.
        assertEquals(32, intent.getStringExtra("AccessToken").length());
    }

    @Test
    public void unregisteredTerminalOpensRegistration() throws Exception {
        // Without prior registration, even an admin card leads to the registration screen.
        swipe(activity, "1000000001");
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(RegistActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memberAndUnknownCardsAreRefused() throws Exception {
        OkHttpUtils.postDeviceReg(activity, "T001").execute().close();
        swipe(activity, "2000000001");
        waitFor(() -> "请刷管理员卡".equals(ShadowToast.getTextOfLatestToast()));
        swipe(activity, "9999999999");
        waitFor(() -> "卡号不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal may start another screen.
        assertEquals(null, shadow.getNextStartedActivity());
    }
}
