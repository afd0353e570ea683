/*
 * Looks up a member from a card code typed in as keys, draws that member's clothing types as tap
 * targets grouped by tab, collects the tapped items and, after a confirmation, posts their type
 * ids and prints a receipt over USB. Both HTTP calls are enqueued with OkHttp, and their callbacks
 * only store results and errMsg before sending a code to mHandler: 0 for a loaded member, 1 for a
 * failed lookup, 2 for a good submit, 3 for a failed one. mHandler does all the view work. After a
 * member loads, a keypad dialog that cannot be cancelled must produce a sorting number of one to
 * three digits, and that number goes into both the submit and the receipt. Codes 2 and 3 both end
 * in onConfirm(), so every submit, good or bad, puts the screen back to waiting for a card.
 */
package com.melvelin.pickk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvelin.pickk.R;
import com.melvelin.pickk.adapter.SortingRecycleViewAdapter;
import com.melvelin.pickk.bean.ClothPostRes;
import com.melvelin.pickk.bean.Item;
import com.melvelin.pickk.bean.TabList;
import com.melvelin.pickk.bean.TypeList;
import com.melvelin.pickk.print.UsbPrintUtils;
import com.melvelin.pickk.utils.OkHttpUtils;
import com.melvelin.pickk.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sorting screen. Card swipes arrive as key presses and load a member's clothing types as buttons.
 * Taps on those buttons build the item list, and submit sends the list and prints a receipt.
 * couldSwipe, isSwipe and couldClick change together at the member load and at onConfirm();
 * couldSwipe also turns false when a card is sent and true again when the lookup fails, and
 * couldClick turns false when a submit is sent.
 */
public class SortingActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView rv;
    private Button bt_done, bt_exit;
    /**
     * ll_bg_cover is emptied and refilled with type buttons by addView() on each member load.
     * ll_head holds the member details and ll_sortingNum holds the confirmed sorting number; the
     * handler, the keypad confirm and onConfirm() show or hide them.
     */
    private LinearLayout ll_bg_cover, ll_head, ll_sortingNum;
    private TextView tv_managerName, tv_memberCardNum, tv_memberName, tv_balance, tv_deviceName, tv_sortingNum, tv_1, tv_2, tv_3, tv_log;
    /**
     * These keypad views belong to the sorting-number dialog. Each showSortingDialog() call
     * assigns them again from a newly inflated view, so they point at the latest dialog.
     */
    private Button bt_0, bt_1, bt_2, bt_3, bt_4, bt_5, bt_6, bt_7, bt_8, bt_9, bt_delete, bt_cancel, bt_confirm;
    /**
     * Replaced on each showSortingDialog() call. Only a confirm that yields a number dismisses it.
     */
    private Dialog sortingNumDialog;

    /**
     * Member details from the last good lookup. They are written on the OkHttp callback thread
     * before message 0 is sent, then read by the handler, by buildPrintData() and, for userId, by
     * onClothPost().
     */
    private String remains, userCode, schoolName, userName, contact;
    private int userId;
    /**
     * Result of the last good submit, replaced just before message 2 is sent. The handler and
     * buildPrintData() read it, so it only holds meaningful values after a submit has succeeded.
     */
    private ClothPostRes mClothPostRes;
    private SortingRecycleViewAdapter adapter;
    /**
     * Items picked for the current member, newest first because taps insert at index 0. The
     * adapter was built with this list, so each change here is followed by a
     * notifyDataSetChanged() call.
     */
    private ArrayList<Item> list;

    /**
     * Digits gathered from key presses since the last Enter. Every Enter empties it, whether or
     * not it held ten digits.
     */
    private StringBuilder cardCode = new StringBuilder();
    /**
     * Set by the network callbacks just before they send message 1 or 3. The handler shows
     * whatever text it holds when that message is handled.
     */
    private String errMsg = "";

    private boolean couldSwipe = true,//是否可以刷卡
            isSwipe = false,//是否可以点击操作
            couldClick = false;//是否可以点击提交

    /**
     * Tabs and their types from the last lookup. It is cleared and refilled on the callback thread
     * and drawn by addView() once message 0 arrives.
     */
    private List<TabList> tabList = new ArrayList<>();

    /**
     * Set by the keypad confirm, in the range 0 to 999 since at most three digits are entered.
     * onConfirm() does not reset it, so it keeps its value until the next confirm.
     */
    private int sortingNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sorting);
        init();
    }

    //初始化控件
    public void initView() {
        ll_bg_cover = this.findViewById(R.id.ll_bg_cover);
        ll_head = this.findViewById(R.id.ll_head);
        ll_sortingNum = this.findViewById(R.id.ll_sortingNum);
        tv_managerName = this.findViewById(R.id.tv_managerName);
        tv_sortingNum = this.findViewById(R.id.tv_sortingNum);
        tv_log = this.findViewById(R.id.tv_log);
        tv_memberCardNum = this.findViewById(R.id.tv_memberCardNum);
        tv_memberName = this.findViewById(R.id.tv_member);
        tv_balance = this.findViewById(R.id.tv_balance);
        tv_deviceName = this.findViewById(R.id.tv_deviceName);
        rv = findViewById(R.id.rv_list);
        bt_done = this.findViewById(R.id.bt_done);
        bt_exit = this.findViewById(R.id.bt_exit);
        bt_done.setOnClickListener(this);
        bt_exit.setOnClickListener(this);
        // Starts in the same waiting layout that onConfirm() restores: member header hidden, log
        // view shown.
        ll_head.setVisibility(View.GONE);
        tv_log.setVisibility(View.VISIBLE);
        // The same adminName extra is printed as the operator on every receipt.
        tv_managerName.setText(getIntent().getStringExtra("adminName"));
    }

    //初始化方法
    public void init() {
        // initView() has to run first because rv is used a few lines below.
        initView();
        list = new ArrayList<>();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        // The delete callback removes the item at the position the adapter reports, then redraws
        // the whole list.
        adapter = new SortingRecycleViewAdapter(list, new SortingRecycleViewAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(int position) {
                list.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        rv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_done://完成
                // couldClick is true only between a member load and the next submit.
                if (couldClick) {
                    showConfirmSubmitDialog();
                }
                break;
            case R.id.bt_exit://退出
                showGiveUpDialog();
                break;
        }
    }

    //显示分拣编号Dialog
    public void showSortingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_sortingnum, null);
        bt_0 = v.findViewById(R.id.dialog_bt_0);
        bt_1 = v.findViewById(R.id.dialog_bt_1);
        bt_2 = v.findViewById(R.id.dialog_bt_2);
        bt_3 = v.findViewById(R.id.dialog_bt_3);
        bt_4 = v.findViewById(R.id.dialog_bt_4);
        bt_5 = v.findViewById(R.id.dialog_bt_5);
        bt_6 = v.findViewById(R.id.dialog_bt_6);
        bt_7 = v.findViewById(R.id.dialog_bt_7);
        bt_8 = v.findViewById(R.id.dialog_bt_8);
        bt_9 = v.findViewById(R.id.dialog_bt_9);
        tv_1 = v.findViewById(R.id.dialog_tv_1);
        tv_2 = v.findViewById(R.id.dialog_tv_2);
        tv_3 = v.findViewById(R.id.dialog_tv_3);
        bt_delete = v.findViewById(R.id.dialog_bt_delete);
        bt_cancel = v.findViewById(R.id.dialog_bt_cancle);
        bt_confirm = v.findViewById(R.id.dialog_bt_confirm);
        // Clears all three digit slots, so each new member's number starts out blank.
        cancel();
        bt_0.setOnTouchListener(dialogTouchListener);
        bt_1.setOnTouchListener(dialogTouchListener);
        bt_2.setOnTouchListener(dialogTouchListener);
        bt_3.setOnTouchListener(dialogTouchListener);
        bt_4.setOnTouchListener(dialogTouchListener);
        bt_5.setOnTouchListener(dialogTouchListener);
        bt_6.setOnTouchListener(dialogTouchListener);
        bt_7.setOnTouchListener(dialogTouchListener);
        bt_8.setOnTouchListener(dialogTouchListener);
        bt_9.setOnTouchListener(dialogTouchListener);
        bt_delete.setOnTouchListener(dialogTouchListener);
        bt_cancel.setOnTouchListener(dialogTouchListener);
        bt_confirm.setOnTouchListener(dialogTouchListener);
        // Back and outside taps cannot close it, and the cancel key only clears the digits. The
        // dialog therefore stays open until confirm() returns a number.
        sortingNumDialog = builder.create();
        sortingNumDialog.setCancelable(false);
        sortingNumDialog.show();
        // The inflated view is set on the window after show(), which replaces the builder's
        // default content.
        sortingNumDialog.getWindow().setContentView(v);
    }

    //监听事件
    public View.OnTouchListener dialogTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Press swaps a key to its pressed image; release restores the normal image and then
            // acts. The delete key has no pressed image. Returning false leaves the event
            // unconsumed, so the view's own touch handling still runs.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                switch (v.getId()) {
                    case R.id.dialog_bt_0:
                        bt_0.setBackgroundResource(R.mipmap.n0a);
                        break;
                    case R.id.dialog_bt_1:
                        bt_1.setBackgroundResource(R.mipmap.n1a);
                        break;
                    case R.id.dialog_bt_2:
                        bt_2.setBackgroundResource(R.mipmap.n2a);
                        break;
                    case R.id.dialog_bt_3:
                        bt_3.setBackgroundResource(R.mipmap.n3a);
                        break;
                    case R.id.dialog_bt_4:
                        bt_4.setBackgroundResource(R.mipmap.n4a);
                        break;
                    case R.id.dialog_bt_5:
                        bt_5.setBackgroundResource(R.mipmap.n5a);
                        break;
                    case R.id.dialog_bt_6:
                        bt_6.setBackgroundResource(R.mipmap.n6a);
                        break;
                    case R.id.dialog_bt_7:
                        bt_7.setBackgroundResource(R.mipmap.n7a);
                        break;
                    case R.id.dialog_bt_8:
                        bt_8.setBackgroundResource(R.mipmap.n8a);
                        break;
                    case R.id.dialog_bt_9:
                        bt_9.setBackgroundResource(R.mipmap.n9a);
                        break;
                    case R.id.dialog_bt_cancle:
                        bt_cancel.setBackgroundResource(R.mipmap.csa);
                        break;
                    case R.id.dialog_bt_confirm:
                        bt_confirm.setBackgroundResource(R.mipmap.qda);
                        break;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                switch (v.getId()) {
                    case R.id.dialog_bt_0:
                        bt_0.setBackgroundResource(R.mipmap.n0);
                        setSNText(0);
                        break;
                    case R.id.dialog_bt_1:
                        bt_1.setBackgroundResource(R.mipmap.n1);
                        setSNText(1);
                        break;
                    case R.id.dialog_bt_2:
                        bt_2.setBackgroundResource(R.mipmap.n2);
                        setSNText(2);
                        break;
                    case R.id.dialog_bt_3:
                        bt_3.setBackgroundResource(R.mipmap.n3);
                        setSNText(3);
                        break;
                    case R.id.dialog_bt_4:
                        bt_4.setBackgroundResource(R.mipmap.n4);
                        setSNText(4);
                        break;
                    case R.id.dialog_bt_5:
                        bt_5.setBackgroundResource(R.mipmap.n5);
                        setSNText(5);
                        break;
                    case R.id.dialog_bt_6:
                        bt_6.setBackgroundResource(R.mipmap.n6);
                        setSNText(6);
                        break;
                    case R.id.dialog_bt_7:
                        bt_7.setBackgroundResource(R.mipmap.n7);
                        setSNText(7);
                        break;
                    case R.id.dialog_bt_8:
                        bt_8.setBackgroundResource(R.mipmap.n8);
                        setSNText(8);
                        break;
                    case R.id.dialog_bt_9:
                        bt_9.setBackgroundResource(R.mipmap.n9);
                        setSNText(9);
                        break;
                    case R.id.dialog_bt_delete:
                        delete();
                        break;
                    case R.id.dialog_bt_cancle:
                        bt_cancel.setBackgroundResource(R.mipmap.cs);
                        cancel();
                        break;
                    case R.id.dialog_bt_confirm:
                        bt_confirm.setBackgroundResource(R.mipmap.qd);
                        // confirm() returns -1 when the first slot is blank. In that case the
                        // dialog stays open and a prompt is shown.
                        if (confirm() == -1) {
                            Toast.makeText(SortingActivity.this, "请输入分拣编号！", Toast.LENGTH_LONG).show();
                        } else {
                            sortingNumDialog.dismiss();
                            ll_sortingNum.setVisibility(View.VISIBLE);
                            // confirm() is called again here. The slots have not changed, so it
                            // returns the same value; for example, slots 0, 4, 7 give 47.
                            sortingNum = confirm();
                            tv_sortingNum.setText(sortingNum + "");
                        }
                        break;
                }
            }
            return false;
        }
    };

    //handler回调
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A failed lookup turns swiping back on so a card can be read again; the rest of
                // the screen stays unchanged.
                couldSwipe = true;
                Toast.makeText(SortingActivity.this, errMsg, Toast.LENGTH_LONG).show();
            } else if (msg.what == 0) {
                couldSwipe = false;
                couldClick = true;
                isSwipe = true;
                tv_log.setVisibility(View.GONE);
                ll_head.setVisibility(View.VISIBLE);
                // The previous sorting number stays hidden until the keypad confirm shows the new
                // one.
                ll_sortingNum.setVisibility(View.GONE);
                tv_memberCardNum.setText(userCode);
                tv_balance.setText(remains);
                tv_deviceName.setText(schoolName);
                tv_memberName.setText(userName);
                // addView() rebuilds the type buttons from tabList, then the keypad dialog opens
                // over them to take the sorting number.
                addView();
                showSortingDialog();
            } else if (msg.what == 2) {
                // The receipt is built before onConfirm() runs, because onConfirm() empties the
                // item list that buildPrintData() reads. Swapping these two calls would print a
                // receipt with no items.
                ToastUtils.successToastMessage(mClothPostRes.getTotalMoney(), mClothPostRes.getAmount(), mClothPostRes.getDiscounts(), SortingActivity.this);
                // The USB manager and resources are passed in with the receipt text for the print
                // utility to use.
                UsbPrintUtils.print(buildPrintData(), (UsbManager) getSystemService(Context.USB_SERVICE), getResources());
                onConfirm();
            } else if (msg.what == 3) {
                ToastUtils.failedToastMessage(SortingActivity.this, errMsg);
                // A failed submit also resets to waiting. The picked items are dropped and the
                // card has to be swiped again.
                onConfirm();
            }
        }
    };

    //设置分拣编号
    public void setSNText(int num) {
        // Fills the first blank slot, where a single space means blank; once all three slots are
        // filled, further digits are ignored. For example, pressing 4 and then 7 gives 4, 7,
        // blank.
        if (" ".equals(tv_1.getText().toString())) {//第一位为空
            tv_1.setText(num + "");
        } else if (" ".equals(tv_2.getText().toString())) {//第二位为空
            tv_2.setText(num + "");
        } else if (" ".equals(tv_3.getText().toString())) {//第三位为空
            tv_3.setText(num + "");
        }
    }

    //取消
    public void cancel() {
        tv_1.setText(" ");
        tv_2.setText(" ");
        tv_3.setText(" ");
    }

    //确定
    public int confirm() {
        // Reads the slots left to right and stops at the first blank, so only the leading run of
        // digits counts. For example, 1, 2, blank gives 12 and 1, 2, 3 gives 123; a blank first
        // slot leaves -1.
        int number=-1;
        String tv1 = tv_1.getText().toString();
        String tv2 = tv_2.getText().toString();
        String tv3 = tv_3.getText().toString();
        if (!" ".equals(tv1)) {//第一位有数
            number=Integer.parseInt(tv1);
            if (!" ".equals(tv2)) {//第二位有数
                number=Integer.parseInt(tv1)*10+Integer.parseInt(tv2);
                if (!" ".equals(tv3)) {//第三位有数
                   number=Integer.parseInt(tv1)*100+Integer.parseInt(tv2)*10+Integer.parseInt(tv3);
                }
            }
        }
        return number;
    }

    //删除
    public void delete() {
        String tv1 = tv_1.getText().toString();
        String tv2 = tv_2.getText().toString();
        String tv3 = tv_3.getText().toString();
        // Clears the last filled slot, which is the one just before the first blank; if every slot
        // is blank it does nothing. For example, 1, 2, blank becomes 1, blank, blank.
        if (!" ".equals(tv1)) {//第一位有数
            if (" ".equals(tv2)) {//第二位为空
                tv_1.setText(" ");
            } else if (" ".equals(tv3)) {//第三位为空
                tv_2.setText(" ");
            } else {//第三位有数
                tv_3.setText(" ");
            }
        }
    }

    /**
     * Left empty so the back key cannot leave this screen; the exit button's dialog is the way
     * out.
     */
    @Override
    public void onBackPressed() {

    }

    //刷卡事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key input is collected only while waiting for a card. Once a card is sent, couldSwipe
        // stays false until its lookup fails or onConfirm(), so later swipes are ignored.
        if (couldSwipe) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                    cardCode.append("0");
                    break;
                case KeyEvent.KEYCODE_1:
                    cardCode.append("1");
                    break;
                case KeyEvent.KEYCODE_2:
                    cardCode.append("2");
                    break;
                case KeyEvent.KEYCODE_3:
                    cardCode.append("3");
                    break;
                case KeyEvent.KEYCODE_4:
                    cardCode.append("4");
                    break;
                case KeyEvent.KEYCODE_5:
                    cardCode.append("5");
                    break;
                case KeyEvent.KEYCODE_6:
                    cardCode.append("6");
                    break;
                case KeyEvent.KEYCODE_7:
                    cardCode.append("7");
                    break;
                case KeyEvent.KEYCODE_8:
                    cardCode.append("8");
                    break;
                case KeyEvent.KEYCODE_9:
                    cardCode.append("9");
                    break;
                // Enter ends a code. Only exactly ten digits are looked up and anything else is
                // thrown away, so a nine-digit read is dropped and the next read starts from
                // empty.
                case KeyEvent.KEYCODE_ENTER:
                    Log.i("Enter", "Enter");
                    if (cardCode.length() != 10) {
                        cardCode.setLength(0);
                    } else {
                        // cardCode.toString() hands over a new string before the buffer is emptied
                        // on the next line.
                        clothTypeGet(getIntent().getStringExtra("accessToken"), cardCode.toString());
                        cardCode.setLength(0);
                        couldSwipe = false;
                    }
                    break;
                default:
                    break;
            }
        }
        // The key is passed to the superclass whether or not it was used here.
        return super.onKeyDown(keyCode, event);
    }

    //衣物类型获取
    public void clothTypeGet(String accessToken, String cardCode) {
        // Both callbacks run on an OkHttp worker thread, so they only set fields and errMsg and
        // leave every view change to mHandler.
        OkHttpUtils.postClothTypeGet(SortingActivity.this, accessToken, cardCode).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errMsg = "网络请求出错！";
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.i("ClothTypeGet", "body:" + body);
                try {
                    JSONObject jo = new JSONObject(body);
                    int respCode = jo.getInt("respCode");
                    if (respCode == 0) {
                        // The old tabs are dropped before parsing. If a JSONException happens
                        // partway through, tabList is left half filled, but it is not drawn,
                        // because only message 0 calls addView().
                        tabList.clear();
                        JSONObject data = jo.getJSONObject("data");
                        userCode = data.getString("userCode");
                        userName = data.getString("userName");
                        remains = data.getString("remains");
                        schoolName = data.getString("schoolName");
                        contact = data.getString("contact");
                        userId = data.getInt("userId");
                        JSONArray jaTabList = data.getJSONArray("tabList");
                        for (int i = 0; i < jaTabList.length(); i++) {
                            TabList mTabList = new TabList();
                            mTabList.setTabId(jaTabList.getJSONObject(i).getInt("tabId"));
                            mTabList.setTabName(jaTabList.getJSONObject(i).getString("tabName"));
                            JSONArray jaTypeList = jaTabList.getJSONObject(i).getJSONArray("typeList");
                            List<TypeList> mTypeLists = new ArrayList<>();
                            for (int j = 0; j < jaTypeList.length(); j++) {
                                TypeList mTypeList = new TypeList();
                                mTypeList.setTypeId(jaTypeList.getJSONObject(j).getInt("typeId"));
                                mTypeList.setTypeName(jaTypeList.getJSONObject(j).getString("typeName"));
                                // price is an integer that addTextView() later divides by 100.0;
                                // for example, 1250 becomes 12.5.
                                mTypeList.setTypePrice(jaTypeList.getJSONObject(j).getInt("price"));
                                mTypeLists.add(mTypeList);
                            }
                            mTabList.setTypeList(mTypeLists);
                            tabList.add(mTabList);
                        }
                        // Message 0 is sent only after the whole response has parsed. A
                        // JSONException sends message 1, and the screen stays in its waiting
                        // state.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        // A non-zero respCode carries its message in respDesc, which the handler
                        // then shows.
                        errMsg = jo.getString("respDesc");
                        mHandler.sendEmptyMessage(1);

                    }
                } catch (JSONException mE) {
                    mE.printStackTrace();
                    errMsg = "网络请求出错！";
                    mHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    public void showConfirmSubmitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SortingActivity.this);
        View v = LayoutInflater.from(SortingActivity.this).inflate(R.layout.dialog_confirm_submit, null);
        final Dialog confirmSubmitDialog = builder.create();
        confirmSubmitDialog.setCancelable(false);
        final Button bt_positive = v.findViewById(R.id.bt_positive);
        final Button bt_negative = v.findViewById(R.id.bt_negative);
        bt_positive.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bt_positive.setBackgroundResource(R.mipmap.a2);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    bt_positive.setBackgroundResource(R.mipmap.a1);
                    // Joins the type ids with commas in list order, newest first; for example, ids
                    // 7, 3, 3 give "7,3,3". An empty list gives an empty string, which is still
                    // posted.
                    StringBuilder clothIds = new StringBuilder();
                    for (int i = 0; i < list.size(); i++) {
                        clothIds.append(list.get(i).getTypeId());
                        if (i != list.size() - 1) {
                            clothIds.append(",");
                        }
                    }
                    // Cleared before posting so bt_done cannot open a second confirm dialog while
                    // this submit is in flight. onConfirm() keeps it false until the next member
                    // loads.
                    couldClick = false;
                    onClothPost(clothIds.toString());
                    confirmSubmitDialog.dismiss();
                }
                return false;
            }
        });
        bt_negative.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bt_negative.setBackgroundResource(R.mipmap.b2);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    bt_negative.setBackgroundResource(R.mipmap.b1);
                    confirmSubmitDialog.dismiss();
                }
                return false;
            }
        });
        confirmSubmitDialog.show();
        confirmSubmitDialog.getWindow().setContentView(v);
    }

    //放弃Dialog
    public void showGiveUpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SortingActivity.this);
        View v = LayoutInflater.from(SortingActivity.this).inflate(R.layout.dialog_giveup, null);
        final Dialog giveUpDialog = builder.create();
        giveUpDialog.setCancelable(false);
        final Button bt_positive = v.findViewById(R.id.bt_positive);
        final Button bt_negative = v.findViewById(R.id.bt_negative);
        bt_negative.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bt_negative.setBackgroundResource(R.mipmap.b2);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    bt_negative.setBackgroundResource(R.mipmap.b1);
                    giveUpDialog.dismiss();
                }
                return false;
            }
        });
        bt_positive.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bt_positive.setBackgroundResource(R.mipmap.a2);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Confirming here finishes the activity without submitting, so any picked
                    // items are discarded. The other button only closes the dialog.
                    bt_positive.setBackgroundResource(R.mipmap.a1);
                    giveUpDialog.dismiss();
                    SortingActivity.this.finish();
                }
                return false;
            }
        });
        giveUpDialog.show();
        giveUpDialog.getWindow().setContentView(v);
    }

    /**
     * Builds the receipt text from list, the member fields, sortingNum and mClothPostRes, so it
     * needs a completed submit and an item list that has not yet been cleared. When noPrintPrice
     * is true, the price column and the totals line are left out. Both layouts print list.size()
     * as the piece count.
     */
    public String buildPrintData() {
        StringBuffer sb = new StringBuffer();
        String s;
        if (mClothPostRes.isNoPrintPrice()) {
            for (int i = 0; i < list.size(); i++) {
                // Pads the row number to two digits: i = 0 prints 01, i = 8 prints 09, and i = 9
                // prints 10 with no padding.
                if (i < 9) {
                    sb.append("0");
                }
                sb.append(i + 1);
                // The name column is padded with five spaces plus two more for each character
                // short of six. A four-character name gets 5 + 2*2 = 9 spaces; names of six or
                // more characters get five.
                String space = "     ";
                int size = list.get(i).getItemName().length();
                if (size < 6) {
                    for (int j = 0; j < 6 - size; j++) {
                        space += "  ";
                    }
                }
                // Each row shows a quantity of *1 because every tap adds one separate item.
                sb.append("        " + list.get(i).getItemName() + space + "*1          " + "\n");
            }
            s = "-----------------------------------------------\n" +
                    "洗衣时间:  " + mClothPostRes.getWashTime() + "\n" +
                    "学校:  " + schoolName + "        分拣编号:  " + sortingNum + "\n" +
                    "会员号:  " + userCode + "              姓名:  " + userName + "\n" +
                    "〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓\n" +
                    "序号      衣物名称       数量       \n" +
                    sb.toString() +
                    "〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓\n" +
                    "总件数: " + list.size() + "件\n" +
                    "服务电话: " + contact + "       操作员: " + getIntent().getStringExtra("adminName") + "\n" +
                    "-----------------------------------------------\n" +
                    "            (洁衣祝您开心每一天)\n" +
                    "            官网wwww.washhouse.example\n" +
                    "〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓       \n" +
                    "       \n" +
                    "       \n" +
                    "       \n" +
                    "       \n";
        } else {
            // Same row layout as above, except that each row ends with the item's price as stored
            // by addTextView().
            for (int i = 0; i < list.size(); i++) {
                if (i < 9) {
                    sb.append("0");
                }
                sb.append(i + 1);
                String space = "     ";
                int size = list.get(i).getItemName().length();
                if (size < 6) {
                    for (int j = 0; j < 6 - size; j++) {
                        space += "  ";
                    }
                }
                sb.append("        " + list.get(i).getItemName() + space + "*1          " + list.get(i).getPrice() + "\n");
            }
            s = "-----------------------------------------------\n" +
                    "洗衣时间:  " + mClothPostRes.getWashTime() + "\n" +
                    "学校:  " + schoolName + "        分拣编号:  " + sortingNum + "\n" +
                    "会员号:  " + userCode + "              姓名:  " + userName + "\n" +
                    "〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓\n" +
                    "序号      衣物名称       数量       金额（元）\n" +
                    sb.toString() +
                    "〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓\n" +
                    "总额： " + mClothPostRes.getTotalMoney() + "    优惠： " + mClothPostRes.getDiscounts() + "    实扣： " + mClothPostRes.getAmount() + "\n" +
                    "总件数: " + list.size() + "件\n" +
                    "服务电话: " + contact + "       操作员: " + getIntent().getStringExtra("adminName") + "\n" +
                    "-----------------------------------------------\n" +
                    "            (洁衣祝您开心每一天)\n" +
                    "            官网wwww.washhouse.example\n" +
                    "〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓       \n" +
                    "       \n" +
                    "       \n" +
                    "       \n" +
                    "       \n";
        }
        return s;
    }

    //衣物提交
    public void onClothPost(String clothId) {
        // Sends the joined type ids together with the member's userId and sortingNum. Every
        // outcome ends in message 2 or 3, and both of those reset the screen through onConfirm().
        OkHttpUtils.postClothPost(SortingActivity.this, getIntent().getStringExtra("accessToken"), clothId, userId, sortingNum).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errMsg = "网络请求出错！";
                mHandler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.i("ClothPost", "body:" + body);
                try {
                    JSONObject jo = new JSONObject(body);
                    int respCode = jo.getInt("respCode");
                    if (respCode == 0) {
                        JSONObject data = jo.getJSONObject("data");
                        // A new result object is made for each good submit; the handler reads it
                        // for the toast and the receipt.
                        mClothPostRes = new ClothPostRes();
                        mClothPostRes.setWashTime(data.getString("washTime"));
                        mClothPostRes.setAmount(data.getString("amount"));
                        mClothPostRes.setDiscounts(data.getString("discounts"));
                        // noPrintPrice selects which receipt layout buildPrintData() prints.
                        mClothPostRes.setNoPrintPrice(data.getBoolean("noPrintPrice"));
                        mClothPostRes.setPieces(data.getInt("pieces"));
                        mClothPostRes.setTotalMoney(data.getString("totalMoney"));
                        mHandler.sendEmptyMessage(2);
                    } else {
                        errMsg = jo.getString("respDesc");
                        mHandler.sendEmptyMessage(3);
                    }
                } catch (JSONException mE) {
                    mE.printStackTrace();
                    errMsg = "网络请求出错！";
                    mHandler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Puts the screen back to waiting for a card. The type buttons stay in ll_bg_cover, but taps
     * on them do nothing while isSwipe is false, and the next addView() replaces them.
     */
    public void onConfirm() {
        list.clear();
        adapter.notifyDataSetChanged();
        ll_head.setVisibility(View.GONE);
        tv_log.setVisibility(View.VISIBLE);
        couldClick = false;
        couldSwipe = true;
        isSwipe = false;
    }

    public void addView() {
        ll_bg_cover.setBackgroundColor(getResources().getColor(R.color.gray_dark));
        // Removing index 0 count times empties the container, because each removal moves the
        // remaining children down one place.
        int count = ll_bg_cover.getChildCount();
        for (int i = 0; i < count; i++) {
            ll_bg_cover.removeViewAt(0);
        }
        int lineCount = 0;
        // Each tab becomes a horizontal row: a 200-wide green label on the left, then a vertical
        // column of lines that hold its type buttons.
        for (int i = 0; i < tabList.size(); i++) {
            int linenum = 0;
            LinearLayout tabLayout = new LinearLayout(this);
            ll_bg_cover.addView(tabLayout);
            LinearLayout.LayoutParams tabLayoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
            tabLayoutParams.setMargins(10, 5, 10, 5);
            List<TypeList> mTypeLists = tabList.get(i).getTypeList();
            tabLayout.setLayoutParams(tabLayoutParams);
            tabLayout.setOrientation(LinearLayout.HORIZONTAL);//空间水平排列
            TextView tv = new TextView(this);
            tv.setText(tabList.get(i).getTabName());
            tv.setTextColor(getResources().getColor(android.R.color.white));
            tv.setTextSize(30);
            tv.setBackgroundColor(getResources().getColor(R.color.green));
            tv.setGravity(Gravity.CENTER);
            tabLayout.addView(tv);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
            lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.width = 200;
            lp.setMargins(0, 0, 15, 0);
            tv.setLayoutParams(lp);
            LinearLayout ll = new LinearLayout(this);
            tabLayout.addView(ll);
            LinearLayout.LayoutParams lpl = (LinearLayout.LayoutParams) ll.getLayoutParams();
            lpl.height = LinearLayout.LayoutParams.MATCH_PARENT;
            lpl.width = LinearLayout.LayoutParams.MATCH_PARENT;
            ll.setLayoutParams(lpl);
            ll.setOrientation(LinearLayout.VERTICAL);
            // Each line has a budget of 900 and each button costs getTextViewLength(); when the
            // rest of the budget cannot cover the next button, a new line starts. With
            // three-character names each button costs 115, so seven fit (900 - 805 = 95) and the
            // eighth starts a second line.
            int length = 900;
            LinearLayout line = new LinearLayout(this);
            // The first line is added even when a tab has no types, so every tab counts at least
            // one line.
            ll.addView(line);
            linenum++;
            lineCount++;
            for (int j = 0; j < mTypeLists.size(); j++) {
                if (length - getTextViewLength(j, mTypeLists) < 0) {
                    line = new LinearLayout(this);
                    length = 900;
                    linenum++;
                    lineCount++;
                    ll.addView(line);
                }
                LinearLayout.LayoutParams lineLayoutParams = (LinearLayout.LayoutParams) line.getLayoutParams();
                lineLayoutParams.setMargins(5, 2, 5, 2);
                // Every line in a tab gets weight 1, so the lines within one tab share its height
                // equally.
                lineLayoutParams.weight = 1;
                line.setLayoutParams(lineLayoutParams);
                line.setOrientation(LinearLayout.HORIZONTAL);
                addTextView(j, mTypeLists, line);

                length -= getTextViewLength(j, mTypeLists);
            }
            // A row's weight is its tab's line count, and the container's weight sum is the
            // running total of lines. After the last tab, each tab's height is in proportion to
            // its line count; tabs with 1 and 2 lines get one third and two thirds.
            tabLayoutParams.weight = linenum;
            ll_bg_cover.setWeightSum(lineCount);
        }
    }

    public void addTextView(final int position, final List<TypeList> mTypeLists, LinearLayout line) {
        final TypeList mTypeList = mTypeLists.get(position);
        final int mPrice = mTypeList.getTypePrice();
        final String name = mTypeList.getTypeName();
        final int typeId = mTypeList.getTypeId();
        final TextView tv_type = new TextView(this);
        tv_type.setText(mTypeList.getTypeName());
        tv_type.setTextColor(getResources().getColor(android.R.color.white));
        tv_type.setTextSize(35);
        tv_type.setBackgroundColor(getResources().getColor(R.color.blue));
        tv_type.setGravity(Gravity.CENTER);
        tv_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps count only while isSwipe is true, which is from a member load until
                // onConfirm(). The stored integer price is divided by 100.0, so 800 becomes 8.0,
                // and the new item goes to the front of list.
                if (isSwipe) {
                    double price = mPrice / 100.0;
                    Item item = new Item(name, price, typeId);
                    list.add(0, item);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        line.addView(tv_type);
        LinearLayout.LayoutParams lp_type = (LinearLayout.LayoutParams) tv_type.getLayoutParams();
        lp_type.height = LinearLayout.LayoutParams.MATCH_PARENT;
        lp_type.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp_type.setMargins(0, 0, 4, 0);
        tv_type.setLayoutParams(lp_type);
        tv_type.setPadding(3, 0, 3, 0);
    }

    public int getTextViewLength(int position, List<TypeList> mTypeLists) {
        // Estimates a button's width in the same units as the 900 line budget. It counts 6 for the
        // padding of 3 on each side, 35 per character to match text size 35, and 4 for the right
        // margin set in addTextView(); a two-character name costs 6 + 70 + 4 = 80.
        return 6 + mTypeLists.get(position).getTypeName().length() * 35 + 4;
    }
}
