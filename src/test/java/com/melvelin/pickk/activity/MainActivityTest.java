/*
 * Checks the home screen that opens after an admin login. It fetches the admin's details with the
 * passed token and fills the header fields. Each of the three buttons starts another screen
 * carrying the token, and check and sorting also carry the admin name. A refused or unreachable
 * token lookup closes the screen with a toast, and each test runs against its own AppServer,
 * started and stopped around it.
 */
package com.melvelin.pickk.activity;

import static com.melvelin.pickk.AppServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.melvelin.pickk.AppServer;
import com.melvelin.pickk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final AppServer server = new AppServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity start(String token) {
        // Home reads its extras under the capitalised keys AccessToken and DeviceCode, unlike the
        // lower-case accessToken the other screens receive.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("AccessToken", token).putExtra("DeviceCode", "T001");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Sends a down then an up touch at (1,1), so the button goes through the full touch path
     * rather than performClick, then returns the intent it started. getNextStartedActivity removes
     * that intent from the queue, so each press sees only its own.
     */
    private Intent press(MainActivity activity, int id) {
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        return shadowOf(activity).getNextStartedActivity();
    }

    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAdminAndOpensEachScreen() throws Exception {
        String token = AppServer.login(RuntimeEnvironment.getApplication());
        MainActivity activity = start(token);
        // The admin name arrives from the server asynchronously, and the remaining header fields
        // are checked only once it is shown.
        waitFor(() -> text(activity, R.id.tv_managerName).equals("王管理"));
        assertEquals("1000000001", text(activity, R.id.tv_cardNum));
        // The device name shown is the device code passed in the intent.
        assertEquals("T001", text(activity, R.id.tv_device_name));
        assertEquals("V1.0", text(activity, R.id.tv_version));

        Intent check = press(activity, R.id.bt_check);
        assertEquals(CheckActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("王管理", check.getStringExtra("adminName"));
        assertEquals(token, check.getStringExtra("accessToken"));
        Intent setting = press(activity, R.id.bt_setting);
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        // For the settings screen only the token is checked.
        assertEquals(token, setting.getStringExtra("accessToken"));
        Intent sorting = press(activity, R.id.bt_sorting);
        assertEquals(SortingActivity.class.getName(), sorting.getComponent().getClassName());
        assertEquals("王管理", sorting.getStringExtra("adminName"));
        assertEquals(token, sorting.getStringExtra("accessToken"));
    }

    @Test
    public void refusedTokenClosesHome() throws Exception {
        // A token the server does not recognise makes home finish and show the expired-login
        // toast.
        MainActivity activity = start("expired");
        waitFor(() -> activity.isFinishing());
        waitFor(() -> "登录已失效".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void networkFailureIsShownAndClosesHome() throws Exception {
        // Stopping the server first makes the same lookup fail at the network, which also closes
        // home, this time with the network error toast.
        server.stop();
        MainActivity activity = start("expired");
        waitFor(() -> activity.isFinishing());
        waitFor(() -> "网络请求出错！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
