/*
 * Acts as an activity lifecycle listener that gates play behind a remote lookup and a stored age.
 * Until the flag is set, every newly created activity schedules a lookup one second later. If the
 * response's "cn" field is false, the flag is set at once. If it is true, a stored value in
 * seconds is turned into an age: 18 or more sets the flag and shows a toast, and anything less
 * opens a dialog. The flag only ever goes from false to true, and once set it stops further
 * lookups.
 */
package com.mitanor.authentication.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mitanor.authentication.net.HttpUtils;
import com.mitanor.authentication.callback.ResponseCallback;
import com.mitanor.authentication.util.AgeCalculator;
import com.mitanor.authentication.util.FileUtils;
import com.mitanor.authentication.util.MinorDialogs;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class AuthActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Both the read in onActivityCreated and the write inside runOnUiThread happen on the main
     * thread.
     */
    private boolean authenticated;

    public Context context;

    public AuthActivityCallbacks(Context context) {
        this.context = context;
    }

    private void queryCountry(final Activity activity) {
        HttpUtils.request(new HashMap<>(), "https://app2.sample.example/get_country", new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                // optBoolean yields false when the key is missing or is not a boolean, so such a
                // response sets the flag without any age check.
                final boolean cn = jsonObj.optBoolean("cn");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cn) {
                            String time;
                            try {
                                // On an IOException the time stays empty, so age remains 0 and the
                                // dialog is shown.
                                time = FileUtils.readFile(activity, "/mitanor_authentication.t");
                            } catch (IOException e) {
                                e.printStackTrace();
                                time = "";
                            }
                            int age = 0;
                            if (!TextUtils.isEmpty(time)) {
                                // The file content must be decimal digits, or parseLong throws;
                                // for example, 1000 becomes 1000000 milliseconds.
                                age = AgeCalculator.getAge(Long.parseLong(time) * 1000);
                            }
                            if (age >= 18) {
                                setAuthenticated(true);
                                Toast.makeText(activity, "示例网快速实名认证成功，正在开始游戏", Toast.LENGTH_SHORT).show();
                            } else {
                                // The activity may have finished while the request was running,
                                // and a dialog cannot be shown on it then.
                                if (activity != null && !activity.isFinishing()) {
                                    MinorDialogs.showMinorDialog(activity, age);
                                }
                            }
                        } else {
                            setAuthenticated(true);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String status) {
                // The lookup is asked again, as at start, so play does not go on unchecked.
                onActivityCreated(activity, null);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onActivityCreated(@NonNull final Activity activity, @Nullable Bundle savedInstanceState) {
        if (authenticated) {
            return;
        }

        // new Handler() binds to the main looper here, and each created activity schedules its own
        // lookup, so several may overlap.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkCountry(activity);
            }
        }, 1000);
    }

    private void checkCountry(Activity activity) {
        // 发送国籍码鉴定。
        queryCountry(activity);
    }

    private void setAuthenticated(boolean b) {
        authenticated = b;
    }

    /**
     * The remaining callbacks are empty because the interface requires them.
     */
    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
