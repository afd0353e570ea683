/*
 * Turns card-reader keystrokes into a card check and then opens the next screen. onKeyDown
 * collects digit keys in cardCode until Enter, then enqueues the call from
 * OkHttpUtils.postCardAuth. Its callback reads respCode and cardType to open the registration or
 * main screen, or stores an error text in errMsg. The callback runs off the UI thread, so errors
 * are shown by sending message 1 to mHandler. init must run before any key event, because it
 * creates the buffer.
 */
package com.melvelin.pickk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.melvelin.pickk.R;
import com.melvelin.pickk.utils.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Holds the digits typed so far for the current card; it is cleared on every Enter, whether
     * the number was sent or dropped.
     */
    private StringBuilder cardCode;
    /**
     * Written by the network callback and read by mHandler when it shows the toast.
     */
    private String errMsg = "";

    /**
     * Created while the activity is built on the main thread, so it dispatches on that looper and
     * background callbacks can show toasts through it.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                Toast.makeText(WelcomeActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        this.init();
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    public void init() {
        cardCode = new StringBuilder();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the card reader types the card number as digit key presses followed by Enter
        switch (keyCode){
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
            // Enter ends one card number.
            case KeyEvent.KEYCODE_ENTER:
                Log.i("Enter", "Enter");
                // Shorter input is dropped without a request: nine digits then Enter only clears
                // the buffer, while ten or more are sent.
                if (cardCode.length() < 10) {
                    cardCode.setLength(0);
                    break;
                }
                // The number is copied into a String here, so clearing the buffer below does not
                // change the request.
                Call mCall = OkHttpUtils.postCardAuth(this, cardCode + "");
                mCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        errMsg = "网络请求出错！";
                        mHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String body  = response.body().string();
                        Log.i("CardAuth", "Body:"+body);
                        try {
                            JSONObject jo = new JSONObject(body);
                            int respCode = jo.getInt("respCode");
                            // Code 3 opens the registration screen, code 0 means the check passed,
                            // and any other code shows the server's respDesc.
                            if (respCode == 3) {
                                Intent intent = new Intent(WelcomeActivity.this, RegistActivity.class);
                                startActivity(intent);
                            }else if (respCode == 0){
                                int cardType = jo.getJSONObject("data").getInt("cardType");
                                // Only card type 3 opens the main screen, with the access token
                                // and device code from data passed as extras; any other type gets
                                // a fixed prompt.
                                if (cardType == 3){
                                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                                    Bundle mBundle = new Bundle();
                                    mBundle.putString("AccessToken", jo.getJSONObject("data").getString("accessToken"));
                                    mBundle.putString("DeviceCode", jo.getJSONObject("data").getString("deviceCode"));
                                    intent.putExtras(mBundle);
                                    startActivity(intent);
                                } else {
                                    errMsg = "请刷管理员卡";
                                    mHandler.sendEmptyMessage(1);
                                }
                            } else {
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
                // Runs right after enqueue and before any response, so the next card can be typed
                // while the request is pending.
                cardCode.setLength(0);
                break;
        }
        // Every key, digits and Enter included, still gets the default handling; keys other than
        // digits and Enter are not buffered.
        return super.onKeyDown(keyCode, event);
    }

}
