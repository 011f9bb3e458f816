package obbeno.sn.data.com.appbuilder;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;

/**
 * The README's start command: starts the REST server replacement, launches the manifest's launcher activity in
 * Robolectric, follows each activity that the app starts and saves a PNG of every screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.server();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity", intent);
        for (int screen = 1; intent != null; screen++) {
            Activity activity = AppHost.launch(intent);
            AppHost.pass(300);
            String name = String.format("%02d-%s", screen, activity.getClass().getSimpleName());
            System.out.println("screen: " + AppHost.screenshot(activity.getWindow().getDecorView(), name));
            intent = null;
            for (long end = System.currentTimeMillis() + 5000; intent == null && System.currentTimeMillis() < end; ) {
                AppHost.pass(100);
                intent = AppHost.nextStartedActivity();
            }
        }
    }
}
