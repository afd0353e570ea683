/*
 * Checks the settings screen, which shows the installed version at once and asks the server for
 * the newest one with the passed token. It also checks the manifest wiring: the package's launcher
 * entry and a declared check-pick screen that can be built.
 */
package com.melvelin.pickk.activity;

import static com.melvelin.pickk.AppServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ComponentName;
import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final AppServer server = new AppServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SettingActivity start(String token) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("accessToken", token);
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsInstalledAndNewestVersion() throws Exception {
        SettingActivity activity = start(AppServer.login(RuntimeEnvironment.getApplication()));
        // The installed version is read without waiting, so it must already be set when creation
        // finishes, not from the server reply.
        assertEquals("V1.0", text(activity, R.id.tv_version));
        // The newest version comes back asynchronously. The exit button is tried only after it
        // arrives, and the closing is awaited too.
        waitFor(() -> text(activity, R.id.tv_newVersion).equals("V1.1"));
        activity.findViewById(R.id.bt_exit).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void refusedTokenShowsTheRefusal() throws Exception {
        SettingActivity activity = start("expired");
        // With a refused token, the refusal text takes the place of the version in the same field.
        waitFor(() -> text(activity, R.id.tv_newVersion).equals("登录已失效"));
    }

    @Test
    public void welcomeIsTheLauncherAndCheckPickOpens() throws Exception {
        // Asks the package manager for the launch intent of the app's package, which resolves to
        // the activity the manifest marks as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.melvelin.pickk");
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), CheckPickActivity.class), 0));
        // Building CheckPickActivity through create, start and resume must succeed and yield a
        // content view.
        assertNotNull(Robolectric.buildActivity(CheckPickActivity.class).setup().get().findViewById(android.R.id.content));
    }
}
