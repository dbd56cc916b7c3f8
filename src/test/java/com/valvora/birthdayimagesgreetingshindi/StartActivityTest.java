/*
 * Runs StartActivity against a local HTTP server that answers every API call with the current
 * answer string and serves an icon for any .png path. Before each test, startServer points
 * StartActivity.API_URL at that server. Afterwards, restore puts the URL back and clears the
 * VolleyManager singleton, so the tests stay independent. launchAndLoad marks the policy accepted
 * and spins the main looper until the loader is hidden. Each test sets answer before launching,
 * because the handler reads it at request time.
 */
package com.valvora.birthdayimagesgreetingshindi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * The app label, which names the preferences file that PrivacyPolicyActivity and StartActivity
     * share.
     */
    static final String PREFS = "Birthday Images Greetings Hindi";
    static final String PACKAGE = "com.valvora.birthdayimagesgreetingshindi";
    /**
     * Three entries: a normal package, an empty one and the literal text null. The grid shows all
     * three, but only the first opens anything.
     */
    static final String APPS = "\"apps\":[" + app("Diwali", "com.diwali") + "," + app("Soon", "") + "," + app("Null", "null") + "]";
    private String apiUrl;
    private HttpServer server;
    /**
     * A fail status is the default, so tests that don't set answer get no list.
     */
    private String answer = "{\"status\":\"fail\"}";
    /**
     * The server's handler thread writes to it while the test thread reads it, hence a thread-safe
     * list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    private static String app(String name, String pkg) {
        // ICON is replaced per request with this server's icon.png URL, because the port is known
        // only once the server starts.
        return "{\"Application\":{\"name\":\"" + name + "\",\"icon\":\"ICON\",\"package_name\":\"" + pkg + "\"}}";
    }

    private static String appInfo(String versionCode, String alternative) {
        return ",\"app_info\":{\"current_version_code\":\"" + versionCode + "\",\"alternative_package\":\"" + alternative
                + "\",\"alternative_message\":\"Moved\",\"extra_settings\":{\"app_removal_title\":\"Removed\","
                + "\"app_update_title\":\"Update\",\"app_update_message\":\"New version\"}}";
    }

    @Before
    public void startServer() throws IOException {
        // The path is relative to the working directory, so the tests must run from the module
        // root.
        final byte[] icon = Files.readAllBytes(Paths.get("src/main/res/drawable-nodpi/birthday_1.png"));
        // Port 0 lets the system choose a free port on the loopback interface; url() reads it
        // back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getRawPath();
            byte[] body = path.endsWith(".png") ? icon : answer.replace("ICON", url() + "icon.png").getBytes("UTF-8");
            // Only API calls are recorded, so request counts ignore icon downloads.
            if (!path.endsWith(".png")) {
                requests.add(path);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        apiUrl = StartActivity.API_URL;
        StartActivity.API_URL = url() + "api/";
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void restore() throws Exception {
        server.stop(0);
        StartActivity.API_URL = apiUrl;
        // Clears the static instance field of StartActivity.VolleyManager by reflection, so the
        // next test does not reuse the object created in this one.
        Field instance = StartActivity.VolleyManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static StartActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Launches after the privacy policy was accepted and waits until the list has arrived. */
    private StartActivity launchAndLoad() throws InterruptedException {
        prefs().edit().putBoolean("isFirstRun", false).commit();
        StartActivity start = launch();
        // Polls up to 250 times, about five seconds, running work posted to the main looper, such
        // as network responses, until app_loader is GONE.
        for (int wait = 0; wait < 250 && start.findViewById(R.id.app_loader).getVisibility() != View.GONE; wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return start;
    }

    @Test
    public void firstRunShowsPrivacyPolicyUntilAccepted() {
        // Without the flag, every launch finishes at once and redirects, not just the first one.
        for (int launch = 0; launch < 2; launch++) {
            StartActivity start = launch();
            assertTrue(start.isFinishing());
            assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        }

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        policy.findViewById(R.id.accept).performClick();
        assertFalse(prefs().getBoolean("isFirstRun", true));
        assertEquals(StartActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(policy.isFinishing());

        StartActivity start = launch();
        assertFalse(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void startScreenButtonsAndAd() throws InterruptedException {
        StartActivity start = launchAndLoad();
        assertEquals(1, ((LinearLayout) start.findViewById(R.id.start_native)).getChildCount());

        start.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=" + PACKAGE, shadowOf(start).getNextStartedActivity().getDataString());

        start.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listArrivesWithIconsAndIsCachedForTheDay() throws InterruptedException {
        answer = "{\"status\":\"success\"," + APPS + "}";
        GridView grid = launchAndLoad().findViewById(R.id.app_list);
        // The first API path has four segments and ends in the package name plus .json, so one
        // request fetches the list for this app.
        List<String> segments = Uri.parse(requests.get(0)).getPathSegments();
        assertEquals(4, segments.size());
        assertEquals(PACKAGE + ".json", segments.get(3));
        assertEquals(3, grid.getCount());
        // Icons arrive after a delay on the looper clock, so this waits with idleFor, which
        // advances that clock, rather than with idle.
        for (int wait = 0; wait < 250 && ((ImageView) grid.getChildAt(0).findViewById(R.id.thumbnail)).getDrawable() == null; wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals("Diwali", ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText());
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.thumbnail)).getDrawable());

        // A second launch on the same day shows the stored list without a second request, as the
        // request count shows.
        grid = launchAndLoad().findViewById(R.id.app_list);
        assertEquals(3, grid.getCount());
        assertEquals(1, requests.size());
    }

    @Test
    public void failStatusCachesNothing() throws InterruptedException {
        // The default fail answer still makes exactly one request, but it fills no grid and stores
        // neither the list nor the date.
        GridView grid = launchAndLoad().findViewById(R.id.app_list);
        assertEquals(1, requests.size());
        assertEquals(0, grid.getCount());
        assertNull(prefs().getString(StartActivity.APP_DATA_KEY, null));
        assertNull(prefs().getString(StartActivity.DATE_KEY, null));
    }

    @Test
    public void gridTapOpensTheStoreOrTheWebPage() throws InterruptedException {
        answer = "{\"status\":\"success\"," + APPS + "}";
        StartActivity start = launchAndLoad();
        GridView grid = start.findViewById(R.id.app_list);
        grid.performItemClick(null, 0, 0);
        assertEquals("market://details?id=com.diwali", shadowOf(start).getNextStartedActivity().getDataString());
        // The empty and null packages start no activity at all.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        assertNull(shadowOf(start).getNextStartedActivity());

        String web = "https://play.google.com/store/apps/details?id=com.diwali";
        // With activity checking on, the market link resolves to nothing, so only this registered
        // browser can take the web page that the app falls back to.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(start.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        grid.performItemClick(null, 0, 0);
        assertEquals(web, shadowOf(start).getNextStartedActivity().getDataString());
    }

    @Test
    public void appInfoPromptsForReplacementOrUpdate() throws InterruptedException {
        // Each case holds the current_version_code, the alternative_package, the expected title
        // and message, and the package whose market page the positive button opens. Code 3 prompts
        // and code 2 shows no dialog. A non-empty alternative turns the update prompt into the
        // removal prompt.
        String[][] cases = {{"3", "com.other", "Removed", "Moved", "com.other"}, {"3", "", "Update", "New version", PACKAGE}, {"2", "", null}};
        for (String[] info : cases) {
            answer = "{\"status\":\"success\"," + APPS + appInfo(info[0], info[1]) + "}";
            // Clearing the preferences drops the list cached by the previous case, and resetting
            // ShadowDialog keeps that case's dialog from being found again.
            prefs().edit().clear().commit();
            ShadowDialog.reset();
            StartActivity start = launchAndLoad();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (info[2] == null) {
                assertNull(dialog);
                continue;
            }
            assertEquals(info[2], ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            assertEquals(info[3], ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // AlertDialog delivers the button click through a handler message, so the looper must
            // run before the store intent is started.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("market://details?id=" + info[4], shadowOf(start).getNextStartedActivity().getDataString());
        }
    }
}
