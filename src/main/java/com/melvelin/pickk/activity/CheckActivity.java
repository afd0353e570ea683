/*
 * Looks up a member's laundry order from a 10-digit card code, typed as digit key presses followed
 * by Enter, and shows the member, the order and its clothes. onKeyDown builds the code in
 * cardCode, and a complete code starts clothVerifyGet. Its OkHttp callback parses the reply on a
 * background thread into the activity's fields and a fresh list, then posts message 0 to mHandler.
 * The handler runs on the main thread, copies those fields into the views and refills the
 * adapter's list. On failure the callback stores text in errorMsg and posts message 1 for a toast;
 * the admin name and access token arrive as intent extras.
 */
package com.melvelin.pickk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvelin.pickk.R;
import com.melvelin.pickk.adapter.CheckListViewAdapter;
import com.melvelin.pickk.bean.Closes;
import com.melvelin.pickk.utils.OkHttpUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_adminName, tv_log, tv_member_num,
            tv_name, tv_sex, tv_school, tv_state, tv_sortingNum, tv_time,
            tv_thingsCount, tv_priceCount, tv_exit;
    private ListView lv;
    private LinearLayout ll_content, ll_price;
    private CheckListViewAdapter mCheckListViewAdapter;
    /**
     * Digits typed so far; emptied after every Enter and whenever an error message is handled.
     */
    private StringBuilder cardCode = new StringBuilder();
    private String userCode, userName, gender, schoolName, time;
    /**
     * Filled by the response callback before message 0 is posted; totalMoney is in hundredths and
     * is divided by 100 for display.
     */
    private int pickNo, status, totalCount, totalMoney;
    /**
     * Set on the callback thread just before message 1 is posted, then read by the handler for the
     * toast.
     */
    private String errorMsg = "";
    /**
     * Refilled on the main thread from the list that message 0 carries.
     */
    private List<Closes> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);
        initView();
        init();
    }

    public void initView() {
        tv_adminName = findViewById(R.id.tv_adminName);
        tv_log = findViewById(R.id.tv_log);
        tv_member_num = findViewById(R.id.tv_member_num);
        tv_name = findViewById(R.id.tv_name);
        tv_sex = findViewById(R.id.tv_sex);
        tv_school = findViewById(R.id.tv_school);
        tv_state = findViewById(R.id.tv_state);
        tv_sortingNum = findViewById(R.id.tv_sortingNum);
        tv_time = findViewById(R.id.tv_time);
        tv_thingsCount = findViewById(R.id.tv_thingsCount);
        tv_priceCount = findViewById(R.id.tv_priceCount);
        tv_exit = findViewById(R.id.tv_exit);
        lv = findViewById(R.id.lv);
        lv.setFocusable(false);
        lv.setClickable(false);
        ll_content = findViewById(R.id.ll_content);
        ll_price = findViewById(R.id.ll_price);
        // The adapter keeps this same list object, so updates must change its contents in place
        // rather than assign a new list.
        mCheckListViewAdapter = new CheckListViewAdapter(list, CheckActivity.this);
        lv.setAdapter(mCheckListViewAdapter);
        tv_exit.setOnClickListener(this);
    }

    public void init() {
        // Until the first successful lookup, tv_log is the only one of these three that is
        // visible.
        ll_content.setVisibility(View.GONE);
        ll_price.setVisibility(View.GONE);
        tv_log.setVisibility(View.VISIBLE);
        tv_adminName.setText(this.getIntent().getStringExtra("adminName"));
    }

    /**
     * Back does nothing, so tv_exit is the way to leave this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Built with no Looper argument while the activity is constructed on the main thread, so
     * handleMessage runs there and may touch views.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                tv_log.setVisibility(View.GONE);
                ll_content.setVisibility(View.VISIBLE);
                ll_price.setVisibility(View.VISIBLE);
                tv_member_num.setText(userCode);
                tv_name.setText(userName);
                tv_sex.setText(gender);
                tv_school.setText(schoolName);
                tv_sortingNum.setText(pickNo + "");
                tv_thingsCount.setText(totalCount + "");
                // For example, a totalMoney of 1250 shows as 12.5, because the double is turned
                // into text without fixed decimals.
                tv_priceCount.setText(totalMoney / 100.0 + "");
                String str;
                /**
                 * -1 无效数据，10 已送洗， 20 洗涤中，30 划价完成，40 洗涤完成，50 交易完成
                 */
                switch (status) {
                    // Any status outside the listed codes falls to default and shows the same text
                    // as -1.
                    case -1:
                        str = "无效数据";
                        break;
                    case 10:
                        str = "已送洗";
                        break;
                    case 20:
                        str = "洗涤中";
                        break;
                    case 30:
                        str = "划价完成";
                        break;
                    case 40:
                        str = "洗涤完成";
                        break;
                    case 50:
                        str = "交易完成 ";
                        break;
                    default:
                        str = "无效数据";
                        break;
                }
                tv_state.setText(str);
                tv_time.setText(time);
                // The list in msg.obj was built on the callback thread; copying it here keeps
                // every change to the adapter's list on the main thread.
                list.clear();
                list.addAll((List<Closes>) msg.obj);
                mCheckListViewAdapter.notifyDataSetChanged();

            } else if (msg.what == 1) {
                // Also drops any digits typed while the failed request was pending.
                cardCode.setLength(0);
                Toast.makeText(CheckActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Digits 0 to 9 are appended and other keys are ignored here; super is always called, so
        // default key handling still runs. Enter with any length other than 10 just clears the
        // buffer, so eleven digits followed by Enter sends nothing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                Log.i("Enter", "Enter");
                if (cardCode.length() != 10) {
                    cardCode.setLength(0);
                    break;
                }
                // The code is copied into a String before the buffer is cleared for the next scan,
                // and the request then runs asynchronously.
                clothVerifyGet(cardCode.toString());
                cardCode.setLength(0);
                break;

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
        }
        return super.onKeyDown(keyCode, event);
    }

    public void clothVerifyGet(String cardCode) {
        // Read from the extra that MainActivity puts under this key.
        String accessToken = getIntent().getStringExtra("accessToken");
        Call mCall = OkHttpUtils.postClothVerifyGet(this, accessToken, cardCode);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs off the main thread, so it only records the text and lets the handler show
                // it.
                errorMsg = "网络请求出错！";
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in a string and parsed from there.
                String body = response.body().string();
                Log.i("ClothVerifyGet", "body:" + body);
                try {
                    int respCode = new JSONObject(body).getInt("respCode");
                    if (respCode == 0) {
                        // The previous order's clothes are replaced only on success, so a failed
                        // lookup keeps the old list on screen.
                        List<Closes> clothes = new ArrayList<>();
                        JSONObject data = new JSONObject(body).getJSONObject("data");
                        gender = data.getString("gender");
                        userName = data.getString("userName");
                        schoolName = data.getString("schoolName");
                        userCode = data.getString("userCode");
                        pickNo = data.getInt("pickNo");
                        status = data.getInt("status");
                        totalCount = data.getInt("totalCount");
                        totalMoney = data.getInt("totalMoney");
                        // washTime is in epoch milliseconds and is formatted by the helper below.
                        time = getDateTimeFromMillisecond(data.getLong("washTime"));
                        JSONArray closes = data.getJSONArray("clothes");
                        for (int i = 0; i < closes.length(); i++) {
                            Closes mCloses = new Closes();
                            mCloses.setCategory(closes.getJSONObject(i).getString("category"));
                            mCloses.setCount(closes.getJSONObject(i).getInt("count"));
                            mCloses.setPrice(closes.getJSONObject(i).getInt("price"));
                            clothes.add(mCloses);
                        }
                        // Every field above is set before this message is sent, so the handler
                        // reads a complete order.
                        mHandler.obtainMessage(0, clothes).sendToTarget();
                    } else {
                        errorMsg = new JSONObject(body).getString("respDesc");
                        mHandler.sendEmptyMessage(1);
                    }
                } catch (JSONException mE) {
                    // A malformed reply is only logged. No message is posted, so the screen keeps
                    // what it showed before and no toast appears.
                    mE.printStackTrace();
                }
            }
        });
    }

    /**
     * A new formatter is made on each call and uses the default time zone; in UTC, 1000 gives
     * 1970-01-01 00:00:01.
     */
    public static String getDateTimeFromMillisecond(Long millisecond) {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDate.format(new Date(millisecond));
    }

    @Override
    public void onClick(View v) {
        // tv_exit is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.tv_exit:
                this.finish();
                break;
        }
    }
}
