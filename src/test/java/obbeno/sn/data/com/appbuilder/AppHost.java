package obbeno.sn.data.com.appbuilder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.ILocationManager;
import android.location.provider.ForwardGeocodeRequest;
import android.location.provider.IGeocodeCallback;
import android.os.IInterface;
import android.os.Looper;
import android.os.ServiceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import com.bumptech.glide.Glide;
import com.welvador.sf.retrofit.ApiCallback;
import com.welvador.sf.retrofit.RetroFitHandler;

import obbeno.sn.data.com.appbuilder.activity.MyDoctorDetailsActivity;
import obbeno.sn.data.com.appbuilder.activity.NavDrawerActivity;
import obbeno.sn.data.com.appbuilder.constant.DataHandler;
import obbeno.sn.data.com.appbuilder.models.Users;
import obbeno.sn.data.com.appbuilder.util.INITParser;
import obbeno.sn.data.com.appbuilder.util.UrlConfigs;
import stubs.server.ClinicServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host side shared by the start command and the tests: the REST server replacement, time for the app's
 * threads, the activities that the app starts, and PNGs of what a screen shows.
 */
public final class AppHost {
    private static ClinicServer server;
    /** What the device's geocoder answers for a place name (latitude, longitude); other names get no result. */
    public static final Map<String, double[]> places = new HashMap<>();

    private AppHost() {
    }

    /** Starts the REST server replacement once, on the port that the app's baseurl.properties names. */
    public static ClinicServer server() throws Exception {
        if (server == null) {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream("src/main/assets/baseurl.properties")) {
                properties.load(in);
            }
            server = ClinicServer.start(URI.create(properties.getProperty("base_url")).getPort());
        }
        return server;
    }

    /**
     * Each test starts as a new process would: the server back at its seed, no session state in the app's
     * singletons, and the URLs loaded from the app's baseurl.properties as the splash loads them.
     */
    public static void fresh() throws Exception {
        server().reset();
        DataHandler.setDataHandler(null);
        places.clear();
        answerGeocoder();
        // FileProvider forgets the folders of the last test, and Glide its loads (a load whose result was still on
        // the way when the last test ended would hold every later load of that picture)
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Method glideTearDown = Glide.class.getDeclaredMethod("tearDown");
        glideTearDown.setAccessible(true);
        glideTearDown.invoke(null);
        Properties properties = new Properties();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("baseurl.properties")) {
            properties.load(in);
        }
        UrlConfigs.loadURLS(properties);
    }

    /**
     * The device's geocoder is the system location service, which Robolectric leaves unanswered for place names (the
     * lookup then blocks for 15 s): have it answer forward geocoding from {@link #places} at once, and pass every
     * other call on to the service that was there.
     */
    private static void answerGeocoder() {
        final IInterface device = ServiceManager.getService("location").queryLocalInterface(ILocationManager.class.getName());
        if (Proxy.isProxyClass(device.getClass()) && Proxy.getInvocationHandler(device) instanceof GeocoderAnswers) {
            return;
        }
        ShadowServiceManager.addBinderService("location", ILocationManager.class, (ILocationManager) Proxy.newProxyInstance(
                ILocationManager.class.getClassLoader(), new Class<?>[]{ILocationManager.class}, new GeocoderAnswers(device)));
    }

    private static final class GeocoderAnswers implements InvocationHandler {
        private final IInterface device;

        GeocoderAnswers(IInterface device) {
            this.device = device;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (!method.getName().equals("forwardGeocode")) {
                return method.invoke(device, args);
            }
            List<Address> result = new ArrayList<>();
            double[] point = places.get(((ForwardGeocodeRequest) args[0]).getLocationName());
            if (point != null) {
                Address address = new Address(Locale.getDefault());
                address.setLatitude(point[0]);
                address.setLongitude(point[1]);
                result.add(address);
            }
            ((IGeocodeCallback) args[1]).onResults(result);
            return null;
        }
    }

    /** Logs in through the app's own request and parser, as the splash does for a remembered user. */
    public static Users login(String email, String password) throws Exception {
        final Object[] result = new Object[1];
        RetroFitHandler.getInstance().sendLoginRequest(UrlConfigs.LOGIN_URL, email, password, new ApiCallback() {
            @Override
            public void onResult(Object message, int errorCode, boolean success) {
                result[0] = INITParser.parseLoggedInUserResponse(String.valueOf(message));
            }
        });
        waitFor("login", () -> result[0] != null);
        Users user = (Users) result[0];
        DataHandler.getInstance().setLoginUser(user);
        return user;
    }

    /** Lets the main looper and the app's own threads run until the condition holds, for 20 s at most. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(25);
        }
    }

    /** Lets time pass, on the main looper and for the app's threads. */
    public static void pass(long millis) throws Exception {
        for (long t = 0; t < millis; t += 25) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }

    /** Waits for the next activity that the app starts. */
    public static Intent started() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = nextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the screen's animations: time passes on the main looper and each frame is drawn, as the screen would. */
    public static void frames(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** Opens the drawer with the toolbar's navigation button, as a user does. */
    public static void openDrawer(NavDrawerActivity screen) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        frames(screen, 600);
        assertTrue(((DrawerLayout) screen.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    /** The doctor profile as the app opens it first, once its download has filled the clinic rows. */
    public static MyDoctorDetailsActivity openProfile() throws Exception {
        MyDoctorDetailsActivity profile = launch(MyDoctorDetailsActivity.getStartIntent(RuntimeEnvironment.getApplication(), null));
        LinearLayout rows = profile.findViewById(R.id.linLayDoctorHospitals);
        waitFor("clinic rows", () -> rows.getChildCount() == 4);
        return profile;
    }

    /** The next activity that the app started, or null. */
    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Saves a PNG of the view under target/screens and returns it. */
    public static File screenshot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
