/*
 * Sends the device code typed on this screen to the server's registration request and reports the
 * result. A click on the register button trims the code and calls deviceReg. Its OkHttp callback
 * runs off the main thread, so it stores any error text in errMsg and posts message 0 for success
 * or 1 for failure to mHandler. The handler shows the toast on the main thread and closes the
 * screen on success.
 */
package com.melvelin.pickk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melvelin.pickk.R;
import com.melvelin.pickk.utils.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this terminal under the device code the admin types. Opened by WelcomeActivity when
 * the server answers that the terminal is not registered.
 */
public class RegistActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText et_deviceCode;
    private Button bt_regist;
    /**
     * The network callback writes this before posting message 1 and the handler reads it, so the
     * write must come first for the toast to show the current text.
     */
    private String errMsg = "";

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Toast.makeText(RegistActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                // Back to the swipe screen that opened this one.
                RegistActivity.this.finish();
            } else if (msg.what == 1) {
                Toast.makeText(RegistActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        et_deviceCode = findViewById(R.id.et_deviceCode);
        bt_regist = findViewById(R.id.bt_regist);
        bt_regist.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_regist:
                deviceReg(et_deviceCode.getText().toString().trim());
                break;
        }
    }

    public void deviceReg(String deviceCode) {
        OkHttpUtils.postDeviceReg(this, deviceCode).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errMsg = "网络请求出错！";
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.i("DeviceReg", "body:" + body);
                try {
                    JSONObject jo = new JSONObject(body);
                    // A respCode of 0 means success, and any other code shows the server's
                    // respDesc. If the body is not JSON or lacks these keys, the catch below runs,
                    // no message is posted, and the screen shows nothing.
                    if (jo.getInt("respCode") == 0) {
                        mHandler.sendEmptyMessage(0);
                    } else {
                        errMsg = jo.getString("respDesc");
                        mHandler.sendEmptyMessage(1);
                    }
                } catch (JSONException mE) {
                    mE.printStackTrace();
                }
            }
        });
    }
}
