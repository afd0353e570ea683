/*
 * Collects a card code from digit key presses into cardCode, as CheckActivity does, but sends no
 * request when Enter is pressed.
 */
package com.melvelin.pickk.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.melvelin.pickk.R;

public class CheckPickActivity extends AppCompatActivity {

    /**
     * Persists across Enter presses until it holds at least 10 digits.
     */
    private StringBuilder cardCode = new StringBuilder();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_pick);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                Log.i("Enter", "Enter");
                // A code shorter than 10 digits is kept, so later digits append to it. Typing
                // 12345, Enter, 67890, Enter reaches 10 digits, and only then is the buffer
                // cleared; longer codes are cleared the same way.
                if (cardCode.length() >= 10) {
                    cardCode.setLength(0);
                }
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
        // super runs for every key, including the digits collected above.
        return super.onKeyDown(keyCode, event);
    }

}
