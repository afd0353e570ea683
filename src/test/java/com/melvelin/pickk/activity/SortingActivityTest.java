/*
 * Drives the sorting screen end to end. A card swipe loads the member and opens a keypad dialog
 * for the pick number, and tapping clothing-type buttons adds priced items to a list. The done
 * button, followed by the confirm dialog, submits the order, prints a receipt on a shadowed USB
 * printer and resets the screen. Results and failures appear as custom toast views. One AppServer
 * and one logged-in activity are set up per test, and one test stops the server midway to reach
 * the network error path.
 */
package com.melvelin.pickk.activity;

import static com.melvelin.pickk.AppServer.swipe;
import static com.melvelin.pickk.AppServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvelin.pickk.AppServer;
import com.melvelin.pickk.R;
import com.melvelin.pickk.UsbPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Registers UsbPrinter as a Robolectric shadow, so printing goes to a fake device whose bytes the
 * test can read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbPrinter.class)
public class SortingActivityTest {
    private final AppServer server = new AppServer();
    private SortingActivity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        String token = AppServer.login(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SortingActivity.class)
                .putExtra("accessToken", token).putExtra("adminName", "王管理");
        activity = Robolectric.buildActivity(SortingActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Dispatches a down and an up event at (1,1) with zero times. This runs touch listeners and
     * the view's own touch handling, unlike performClick, which only calls the click listener.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void key(Dialog dialog, int id) {
        tap(dialog.findViewById(id));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Swipes the member card and enters the pick number 15 on the keypad. */
    private void loadMember(String cardNo) throws Exception {
        swipe(activity, cardNo);
        waitFor(() -> activity.findViewById(R.id.ll_head).getVisibility() == View.VISIBLE);
        // The keypad is the dialog the swipe opened, taken as the latest one shown.
        Dialog keypad = ShadowDialog.getLatestDialog();
        key(keypad, R.id.dialog_bt_1);
        key(keypad, R.id.dialog_bt_2);
        // Keys 1 and 2 fill the two slots, delete removes the 2, and 5 refills the second slot.
        // That leaves 1 and 5, which confirm turns into pick number 15.
        key(keypad, R.id.dialog_bt_delete);
        key(keypad, R.id.dialog_bt_5);
        assertEquals("1", text(keypad, R.id.dialog_tv_1));
        assertEquals("5", text(keypad, R.id.dialog_tv_2));
        key(keypad, R.id.dialog_bt_confirm);
        assertEquals("15", text(R.id.tv_sortingNum));
    }

    private View typeButton(String name) {
        return find((ViewGroup) activity.findViewById(R.id.ll_bg_cover), name);
    }

    /**
     * Depth-first search returning the first TextView whose text equals the name, buttons included
     * since Button extends TextView; returns null when nothing in the tree matches.
     */
    private static View find(ViewGroup group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && name.equals(((TextView) child).getText().toString())) {
                return child;
            }
            View found = child instanceof ViewGroup ? find((ViewGroup) child, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Clicks done, then taps the positive button of the confirmation dialog that click opens; both
     * steps are needed to send the order.
     */
    private void submit() {
        activity.findViewById(R.id.bt_done).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive));
    }

    @Test
    public void sortsSubmitsPrintsAndResets() throws Exception {
        // Attaches a fake USB printer with these ids before the order is submitted, so the receipt
        // has a device to go to.
        UsbPrinter.attach(RuntimeEnvironment.getApplication(), 1155, 30016);
        loadMember("2000000001");
        assertEquals("M0001", text(R.id.tv_memberCardNum));
        // The balance comes from the member lookup and is shown with two decimals.
        assertEquals("100.00", text(R.id.tv_balance));
        typeButton("外套").performClick();
        typeButton("衬衫").performClick();
        typeButton("长裤").performClick();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_list);
        assertEquals(3, rv.getAdapter().getItemCount());
        // A RecyclerView creates its row views only during measure and layout, so it is laid out
        // at 400 by 800 before getChildAt can return row 0.
        rv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 400, 800);
        assertEquals("8.0元", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_price)).getText().toString());
        // the newest item, 长裤, is row 0
        rv.getChildAt(0).findViewById(R.id.bt_delete).performClick();
        // What remains is the shirt at 10.0 and the coat at 19.99.
        assertEquals(2, rv.getAdapter().getItemCount());

        submit();
        // The header hides once the submit reply is handled, and that is when the toast and the
        // cleared list are checked.
        waitFor(() -> activity.findViewById(R.id.ll_head).getVisibility() == View.GONE);
        View toast = ShadowToast.getLatestToast().getView();
        // The total is 19.99 plus 10.0, which is 29.99.
        assertEquals("29.99", ((TextView) toast.findViewById(R.id.tv_totalMoney)).getText().toString());
        assertEquals(0, rv.getAdapter().getItemCount());
        // The receipt is gb2312 text. Items are numbered from 01 in list order, newest first, and
        // the discount is 0.00 with the deducted amount equal to the total.
        String receipt = new String(UsbPrinter.received(), "gb2312");
        assertTrue(receipt.contains("分拣编号:  15"));
        assertTrue(receipt.contains("01        衬衫             *1          10.0\n"));
        assertTrue(receipt.contains("02        外套             *1          19.99\n"));
        assertTrue(receipt.contains("总额： 29.99    优惠： 0.00    实扣： 29.99"));
    }

    @Test
    public void emptyPickNumberIsRefused() throws Exception {
        swipe(activity, "2000000001");
        waitFor(() -> activity.findViewById(R.id.ll_head).getVisibility() == View.VISIBLE);
        Dialog keypad = ShadowDialog.getLatestDialog();
        key(keypad, R.id.dialog_bt_3);
        // Typing 3 and then cancel clears the entry, so confirm sees an empty number, shows the
        // prompt toast and keeps the keypad open.
        key(keypad, R.id.dialog_bt_cancle);
        key(keypad, R.id.dialog_bt_confirm);
        assertEquals("请输入分拣编号！", ShadowToast.getTextOfLatestToast());
        assertTrue(keypad.isShowing());
    }

    @Test
    public void refusedSubmitShowsFailureAndResets() throws Exception {
        loadMember("2000000002");
        typeButton("外套").performClick();
        submit();
        waitFor(() -> activity.findViewById(R.id.ll_head).getVisibility() == View.GONE);
        View toast = ShadowToast.getLatestToast().getView();
        // A refused submit still resets the screen, and the server's reason appears in the error
        // field of the toast view.
        assertEquals("余额不足", ((TextView) toast.findViewById(R.id.tv_errMsg)).getText().toString());
    }

    @Test
    public void giveUpClosesTheScreen() {
        // The exit button asks for confirmation, and only the positive tap finishes the screen.
        activity.findViewById(R.id.bt_exit).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondSwipeWhileTheFirstIsPendingIsIgnored() throws Exception {
        swipe(activity, "2000000001");
        // The second swipe arrives while the first lookup is still pending.
        swipe(activity, "2000000002");
        waitFor(() -> activity.findViewById(R.id.ll_head).getVisibility() == View.VISIBLE);
        // The pause and the extra wait give any answer to the second swipe time to land before
        // dialogs are counted. One keypad and the first member's number mean the second swipe was
        // dropped.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("M0001", text(R.id.tv_memberCardNum));
    }

    @Test
    public void aConfirmedSubmitCannotBeSentAgain() throws Exception {
        loadMember("2000000001");
        typeButton("外套").performClick();
        submit();
        // After a confirmed submit, done no longer opens a new confirmation, so the latest dialog
        // is the earlier one, already dismissed.
        activity.findViewById(R.id.bt_done).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedLookupsAndSubmitsAreShownAndLetTheNextCardIn() throws Exception {
        // An unknown card comes first, to show that a failed lookup leaves the screen ready for
        // the next swipe.
        swipe(activity, "3000000000");
        waitFor(() -> "会员不存在".equals(ShadowToast.getTextOfLatestToast()));
        loadMember("2000000001");
        typeButton("外套").performClick();
        // Stopping the server between loading and submitting makes only the submit fail at the
        // network.
        server.stop();
        submit();
        waitFor(() -> activity.findViewById(R.id.ll_head).getVisibility() == View.GONE);
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("网络请求出错！", ((TextView) toast.findViewById(R.id.tv_errMsg)).getText().toString());
        // The swipe after the failed submit is accepted and sent, and with the server down it too
        // ends in the network error toast.
        swipe(activity, "2000000001");
        waitFor(() -> "网络请求出错！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
