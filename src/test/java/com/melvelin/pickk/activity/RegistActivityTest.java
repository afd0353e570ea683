/*
 * Checks the device registration screen. A device code typed into the field is sent when the
 * register button is clicked, and the server's answer either closes the screen with a success
 * toast or keeps it open with a refusal toast.
 */
package com.melvelin.pickk.activity;

import static com.melvelin.pickk.AppServer.waitFor;

import android.widget.EditText;

import com.melvelin.pickk.AppServer;
import com.melvelin.pickk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {
    private final AppServer server = new AppServer();
    private RegistActivity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        activity = Robolectric.buildActivity(RegistActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills the code field and clicks without touch events, so only the click listener runs.
     */
    private void register(String deviceCode) {
        ((EditText) activity.findViewById(R.id.et_deviceCode)).setText(deviceCode);
        activity.findViewById(R.id.bt_regist).performClick();
    }

    @Test
    public void knownDeviceCodeRegistersAndReturns() throws Exception {
        register("T002");
        waitFor(() -> activity.isFinishing());
        waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unknownDeviceCodeShowsTheRefusal() throws Exception {
        register("X999");
        waitFor(() -> "设备编号不存在".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the screen open so another code can be entered.
        assertFalse(activity.isFinishing());
    }
}
