/*
 * Home screen that shows the logged-in admin and the device, and opens the other screens. initData
 * reads the AccessToken and DeviceCode extras and requests admin details through OkHttpUtils. On
 * success the callback stores adminName and cardNo and posts message 0; otherwise it stores
 * errMsg, posts message 1 and finishes the activity. mHandler applies these messages on the main
 * thread. onTouch swaps each button's background between its selected and normal images. On
 * release it starts CheckActivity, SettingActivity or SortingActivity with the needed extras, or
 * finishes for bt_exit.
 */
package com.melvelin.pickk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melvelin.pickk.R;
import com.melvelin.pickk.utils.DeviceInform;
import com.melvelin.pickk.utils.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener {

    private Button bt_setting, bt_sorting, bt_check, bt_exit;
    private TextView tv_managerName, tv_cardNum, tv_deviceName, tv_version;
    /**
     * Written on the OkHttp callback thread and read on the main thread. adminName stays empty
     * until the request succeeds, so a button released before then passes an empty name.
     */
    private String errMsg = "", adminName = "", cardNo = "", accessToken = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initData();
    }

    public void initView() {
        bt_setting = findViewById(R.id.bt_setting);
        bt_sorting = findViewById(R.id.bt_sorting);
        bt_check = findViewById(R.id.bt_check);
        bt_exit = findViewById(R.id.bt_exit);
        tv_deviceName = findViewById(R.id.tv_device_name);
        tv_version = findViewById(R.id.tv_version);
        tv_managerName = findViewById(R.id.tv_managerName);
        tv_cardNum = findViewById(R.id.tv_cardNum);
        // Shown as V followed by the version name from DeviceInform.
        tv_version.setText("V" + DeviceInform.getVersionName(this));
        bt_sorting.setOnTouchListener(this);
        bt_setting.setOnTouchListener(this);
        bt_exit.setOnTouchListener(this);
        bt_check.setOnTouchListener(this);
    }

    public void initData() {
        // Read under the key AccessToken and forwarded to the child screens as accessToken.
        accessToken = this.getIntent().getStringExtra("AccessToken");
        String deviceCode = this.getIntent().getStringExtra("DeviceCode");
        tv_deviceName.setText(deviceCode);
        Call mCall = OkHttpUtils.postAdminHome(this,accessToken);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errMsg = "网络请求出错！";
                mHandler.sendEmptyMessage(1);
                // The activity is finished from the callback thread right after the toast message
                // is queued.
                MainActivity.this.finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.i("AdminHome", "Body" + body);
                try {
                    // Parsed once and reused for both the success fields and respDesc.
                    JSONObject jo = new JSONObject(body);
                    int respCode = jo.getInt("respCode");
                    // Any nonzero respCode closes the screen after showing respDesc.
                    if (respCode == 0) {
                        adminName = jo.getJSONObject("data").getString("adminName");
                        cardNo = jo.getJSONObject("data").getString("cardNo");
                        mHandler.sendEmptyMessage(0);
                    } else {
                        errMsg = jo.getString("respDesc");
                        mHandler.sendEmptyMessage(1);
                        MainActivity.this.finish();
                    }
                } catch (JSONException mE) {
                    // A reply that is not the expected JSON is handled like a network failure:
                    // generic text, a toast and finish.
                    mE.printStackTrace();
                    errMsg = "网络请求出错！";
                    mHandler.sendEmptyMessage(1);
                    MainActivity.this.finish();
                }
            }
        });
    }
    /**
     * Back is ignored, so the screen can only be closed by bt_exit or a failed or rejected admin
     * request.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Created on the main thread, so both messages update views there.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                tv_managerName.setText(adminName);
                tv_cardNum.setText(cardNo);
            } else if (msg.what == 1) {
                Toast.makeText(MainActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN only changes the pressed button's image, while ACTION_UP restores it and
        // acts. Other actions, such as ACTION_MOVE or ACTION_CANCEL, change nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.bt_check:
                    bt_check.setBackgroundResource(R.mipmap.check_btn_bg_selected);
                    break;
                case R.id.bt_exit:
                    bt_exit.setBackgroundResource(R.mipmap.exit_btn_bg_selected);
                    break;
                case R.id.bt_setting:
                    bt_setting.setBackgroundResource(R.mipmap.setting_btn_bg_selected);
                    break;
                case R.id.bt_sorting:
                    bt_sorting.setBackgroundResource(R.mipmap.pick_btn_bg_selected);
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A fresh Intent and Bundle are made on every release, even though bt_exit uses
            // neither.
            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
            switch (v.getId()) {
                case R.id.bt_check:
                    bt_check.setBackgroundResource(R.mipmap.check_btn_bg_normal);
                    intent.setClass(MainActivity.this, CheckActivity.class);
                    // CheckActivity reads these exact keys from its intent.
                    mBundle.putString("adminName", adminName);
                    mBundle.putString("accessToken", accessToken);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                    break;
                case R.id.bt_exit:
                    bt_exit.setBackgroundResource(R.mipmap.exit_btn_bg_normal);
                    this.finish();
                    break;
                case R.id.bt_setting:
                    bt_setting.setBackgroundResource(R.mipmap.setting_btn_bg_normal);
                    intent.setClass(MainActivity.this, SettingActivity.class);
                    // SettingActivity receives only the token, not the admin name.
                    mBundle.putString("accessToken", accessToken);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                    break;
                case R.id.bt_sorting:
                    bt_sorting.setBackgroundResource(R.mipmap.pick_btn_bg_normal);
                    intent.setClass(MainActivity.this, SortingActivity.class);
                    mBundle.putString("adminName", adminName);
                    mBundle.putString("accessToken", accessToken);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs.
        return false;
    }
}
