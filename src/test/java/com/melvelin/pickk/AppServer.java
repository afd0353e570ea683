package com.melvelin.pickk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;

import com.melvelin.pickk.utils.OkHttpUtils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/**
 * Runs stubs/app_server.py, fresh for each test, and points the app at it.
 */
public class AppServer {
    private Process process;

    public void start() throws Exception {
        process = new ProcessBuilder("python3", new File("stubs/app_server.py").getAbsolutePath(), "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String port = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        System.setProperty("pickk.api", "http://127.0.0.1:" + port + "/service-interface/interface/machine/api");
    }

    public void stop() {
        process.destroy();
        process.onExit().join();
    }

    /** Registers this terminal as T001 and logs the admin in, through the app's own requests. */
    public static String login(Context context) throws Exception {
        OkHttpUtils.postDeviceReg(context, "T001").execute().close();
        String body = OkHttpUtils.postCardAuth(context, "1000000001").execute().body().string();
        return new JSONObject(body).getJSONObject("data").getString("accessToken");
    }

    /** Types the card number as the reader does: digit keys, then Enter. */
    public static void swipe(Activity activity, String cardNo) {
        for (char c : cardNo.toCharArray()) {
            int code = KeyEvent.KEYCODE_0 + (c - '0');
            activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
        activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Runs the main looper until the condition holds, as the server's reply arrives. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in 5 s");
    }
}
