package com.fenvato;

import android.app.Activity;
import android.content.Intent;

import com.fenvato.activity.LoginActivity;
import com.wl.jhm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program: the backend stand-in on 127.0.0.1, then the manifest's launcher activity; lets
 * the splash run, logs in with a number registered through the server and the code it printed,
 * and prints what each screen shows. Run: mvn test -Dtest=StartApp (Surefire's default skips it).
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        String mobile = "13900000000";
        register("registerTuoYunUser", mobile);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = show(launch);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        screen = show(shadowOf(screen).getNextStartedActivity());
        type(screen, R.id.et_mobile, mobile);
        click(screen, R.id.btn_sendcode);
        waitFor(() -> server.codes.containsKey(mobile));
        type(screen, R.id.et_code, server.codes.get(mobile));
        click(screen, R.id.btn_login);
        show(waitForStarted(screen));
    }

    private Activity show(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("== " + cls.getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
        return activity;
    }
}
