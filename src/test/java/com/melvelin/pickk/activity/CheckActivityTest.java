/*
 * Drives the member-lookup screen under Robolectric against a local AppServer. Each test logs in
 * for a real access token, opens CheckActivity with that token and an admin name, simulates a card
 * swipe, and waits for the asynchronous reply to change the screen or raise a toast. The server is
 * started before and stopped after every test, so a test that stops it early reaches the network
 * error path.
 */
package com.melvelin.pickk.activity;

import static com.melvelin.pickk.AppServer.swipe;
import static com.melvelin.pickk.AppServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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
public class CheckActivityTest {
    private final AppServer server = new AppServer();
    private CheckActivity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The token comes from a real login call, so the lookup requests below carry one the
        // server accepts.
        String token = AppServer.login(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckActivity.class)
                .putExtra("accessToken", token).putExtra("adminName", "王管理");
        activity = Robolectric.buildActivity(CheckActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void memberCardShowsTheLatestOrder() throws Exception {
        swipe(activity, "2000000001");
        // The content block becomes visible only once the lookup reply has been applied, so every
        // field read below waits on it.
        waitFor(() -> activity.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        assertEquals("M0001", text(R.id.tv_member_num));
        assertEquals("张三", text(R.id.tv_name));
        assertEquals("洗涤中", text(R.id.tv_state));
        assertEquals("7", text(R.id.tv_sortingNum));
        assertEquals("3", text(R.id.tv_thingsCount));
        assertEquals("28.0", text(R.id.tv_priceCount));
        // The expected time goes through the activity's own formatter, so the check matches
        // whatever text that formatter produces for this instant.
        assertEquals(CheckActivity.getDateTimeFromMillisecond(1765872000000L), text(R.id.tv_time));
        ListView lv = (ListView) activity.findViewById(R.id.lv);
        // The order list has two lines. Row 0 is built through the adapter directly, without a
        // layout pass, and must show the first line's category, count and price.
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("上衣", ((TextView) row.findViewById(R.id.tv_category)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("20.0", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
    }

    @Test
    public void unknownCardShowsTheRefusal() throws Exception {
        swipe(activity, "3000000000");
        waitFor(() -> "会员不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal must leave the content block hidden, so no member data is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_content).getVisibility());
    }

    @Test
    public void networkFailureIsShown() throws Exception {
        // Stopping the server before the swipe makes the request fail at connection, which
        // surfaces as the network error toast.
        server.stop();
        swipe(activity, "2000000001");
        waitFor(() -> "网络请求出错！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
