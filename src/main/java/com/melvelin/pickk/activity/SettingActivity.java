/*
 * Shows the installed app version and asks the server for the newest one, using the accessToken
 * from the starting intent. onCreate fills in the installed version from the package info at once,
 * then versionGet enqueues the request. Its callback runs off the main thread, sets newVersion and
 * posts an empty message, so mHandler writes the text into tv_newVersion on the main thread. The
 * exit button closes the screen.
 */
package com.melvelin.pickk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvelin.pickk.R;
import com.melvelin.pickk.utils.DeviceInform;
import com.melvelin.pickk.utils.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the installed version and the newest one the server knows.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_version, tv_newVersion;
    private Button bt_exit;
    /**
     * The network callback fills this before posting to mHandler: "V" plus the server's
     * versionName on success, otherwise the server's respDesc.
     */
    private String newVersion = "";

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tv_newVersion.setText(newVersion);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        tv_version = findViewById(R.id.tv_version);
        tv_newVersion = findViewById(R.id.tv_newVersion);
        bt_exit = findViewById(R.id.bt_exit);
        bt_exit.setOnClickListener(this);
        tv_version.setText("V" + DeviceInform.getVersionName(this));
        versionGet(getIntent().getStringExtra("accessToken"));
    }

    public void versionGet(String accessToken) {
        OkHttpUtils.postVersionGet(this, accessToken).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.i("VersionGet", "body:" + body);
                try {
                    JSONObject jo = new JSONObject(body);
                    if (jo.getInt("respCode") == 0) {
                        newVersion = "V" + jo.getJSONObject("data").getString("versionName");
                    } else {
                        newVersion = jo.getString("respDesc");
                    }
                    // This is posted for both response codes, but a JSON error skips it.
                    mHandler.sendEmptyMessage(0);
                } catch (JSONException mE) {
                    mE.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_exit:
                this.finish();
                break;
        }
    }
}
