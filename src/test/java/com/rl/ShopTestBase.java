package com.rl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.base.utils.ToastManager;
import com.bradetra.mjie.R;
import com.lib.LZBaseAdapter;
import com.rl.activity.StubActivity;
import com.rl.storage.AccountShare;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import shop.AccountServices;
import shop.Server;

/** Starts the shop server stand-in on a free loopback port and opens screens as the app does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    protected Server server;
    private int toastsSeen;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = Server.start(0);
        System.setProperty("mjie.server", "http://127.0.0.1:" + server.port() + "/appService.slrt?service=");
        Field instance = ToastManager.class.getDeclaredField("mToastManager");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens a screen through StubActivity by its fragment's class name, with extras as key, value pairs. */
    protected Activity open(Class<?> fragment, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StubActivity.class);
        intent.putExtra("fragment", fragment.getName());
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof String) {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
            }
        }
        return open(intent);
    }

    /** Opens the screen; the screens opened before are closed (one screen at a time, as a user sees it). */
    protected Activity open(Intent intent) {
        for (ActivityController<?> opened : screens) {
            opened.pause().stop().destroy();
        }
        screens.clear();
        ActivityController<StubActivity> screen = Robolectric.buildActivity(StubActivity.class, intent).setup();
        screens.add(screen);
        idle();
        return screen.get();
    }

    /** The screen the activity opened last (through Model.startNextAct), opened in turn. */
    protected Activity openNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", next);
        return open(next);
    }

    /** Opens the screen the activity started on top of it, the opener staying alive beneath (the app's back stack). */
    protected Activity openOver(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", next);
        ActivityController<StubActivity> screen = Robolectric.buildActivity(StubActivity.class, next).setup();
        screens.add(screen);
        idle();
        return screen.get();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (answers come from the server on other threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Waits for a toast after the last one seen and returns its text. */
    protected String awaitToast() throws Exception {
        waitFor(() -> ShadowToast.shownToastCount() > toastsSeen);
        toastsSeen = ShadowToast.shownToastCount();
        return ShadowToast.getTextOfLatestToast();
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view to click", view);
        view.performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a TextView field of the screen's fragment. */
    protected static String text(Activity activity, String fieldName) throws Exception {
        return ((TextView) field(activity, fieldName)).getText().toString();
    }

    /** A field of the screen's fragment, such as a view of one of its pop-up windows or list headers. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Activity activity, String name) throws Exception {
        Object fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Field field = fragment.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(fragment);
    }

    /** The data adapter of a list or grid (inside XListView's header and footer); null while it has none. */
    protected static Adapter rows(AdapterView<?> view) {
        Adapter adapter = view.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The rows a list of the screen shows; null while it has no adapter. */
    protected static LZBaseAdapter rows(Activity activity, int listId) {
        return (LZBaseAdapter) rows((AdapterView<?>) activity.findViewById(listId));
    }

    /** The value of a key of the row at the position. */
    protected static Object row(AdapterView<?> view, int position, String key) {
        return ((Map<?, ?>) rows(view).getItem(position)).get(key);
    }

    /** Makes an account on the server and logs the app in as it. */
    protected JSONObject loggedIn(String mobile, String password) throws Exception {
        JSONObject user = newUser(mobile, password);
        AccountShare.setIsLogin(RuntimeEnvironment.getApplication(), true);
        AccountShare.setUserId(RuntimeEnvironment.getApplication(), user.getString("id"));
        AccountShare.setUserName(RuntimeEnvironment.getApplication(), user.getString("name"));
        return user;
    }

    protected JSONObject newUser(String mobile, String password) throws Exception {
        return AccountServices.newUser(server, mobile, password);
    }

    /** The code the server last sent by SMS to the mobile. */
    protected String code(String mobile) {
        String line = lastLog("SMS to " + mobile);
        return line.substring(line.length() - 6);
    }

    /** Posts a service request to the server stand-in (as another screen or party would) and returns the answer text. */
    protected String post(String service, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/appService.slrt?service=" + service).openConnection();
        conn.setDoOutput(true);
        try (OutputStream os = conn.getOutputStream()) {
            os.write(body.toString().getBytes("UTF-8"));
        }
        InputStream in = conn.getResponseCode() == 200 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    /** The last line of the server's log that contains the text. */
    protected String lastLog(String contains) {
        synchronized (server.log) {
            for (int i = server.log.size() - 1; i >= 0; i--) {
                if (server.log.get(i).contains(contains)) {
                    return server.log.get(i);
                }
            }
        }
        return null;
    }
}
