/*
 * Drives the main screen after a real login against the test server. logIn() is shared with the
 * report wizard tests: it empties the Realtime Database, logs in as the demo user and waits for
 * the home cards to read "6 2 4 14". The helpers read the cards, titles and current fragment, tap
 * drawer rows with real touch events and trigger a pull-to-refresh. The tests cover drawer
 * navigation and back, switching language, logout, refreshed figures, a 401 refresh, live status
 * from the database, the About link, and the exit the app posts when it goes to the background.
 * Tests that change the server's data restore it in finally, since that data is shared.
 */
package com.welnonex;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.saferoad.business.R;
import com.zalnevan.AboutUsFragment;
import com.zalnevan.DashboardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.data.PreferenceStore;
import testing.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class MainActivityTest extends ServerTest {

    /**
     * Logs in as the stand-in's user and opens the main screen the login starts, its home loaded:
     * the way to a logged-in main screen for other screens' tests too.
     */
    public static MainActivity logIn() {
        // No live status left in the database by earlier tests may change the card counts.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.userNameEditText)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The home screen counts as loaded only when every card shows its figure; until the grid
        // exists, cards() returns an empty string and the wait goes on.
        waitFor(() -> cards(main).equals("6 2 4 14"));
        return main;
    }

    /** The four cards' counts: all, offline, online, alarms (the stand-in's data: 6 vehicles, 2 offline, 14 alarms). */
    static String cards(MainActivity main) {
        GridView grid = main.findViewById(R.id.carsGridView);
        StringBuilder counts = new StringBuilder();
        // Joins the cards' counts with spaces, for example 6 vehicles, 2 offline, 6 − 2 = 4 online
        // and 14 alarms give "6 2 4 14". A missing grid gives an empty string.
        for (int i = 0; grid != null && i < grid.getChildCount(); i++)
            counts.append(i == 0 ? "" : " ").append(((TextView) grid.getChildAt(i).findViewById(R.id.carNumbersTextView)).getText());
        return counts.toString();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps a drawer row as a finger does: down and up on it. */
    public static void tapDrawerRow(MainActivity main, int row) {
        RecyclerView list = main.findViewById(R.id.drawerList);
        View child = list.getChildAt(row);
        // Five pixels inside the row's top-left corner, so the touch falls on that row.
        float x = child.getX() + 5, y = child.getY() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 10 ms after down at the same spot, which the list handles as a tap; idling then
        // runs the click work it posts.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pull's end: the refresh layout calls its listener (its spinner's animation never ends here). */
    private static void pullToRefresh(MainActivity main) throws Exception {
        // Reads SwipeRefreshLayout's private listener field by its name, so renaming that field in
        // the library breaks this helper.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.pullToRefresh))).onRefresh();
    }

    private static String title(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static Object content(MainActivity main) {
        // The fragment currently shown in the main container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    @Test
    public void drawerEntriesOpenTheirScreensWithTheTitle() {
        MainActivity main = logIn();
        assertEquals("demo", text(main, R.id.userNameTextView));
        // 9 drawer rows; the tests use 0 for Home, 6 for Help, 7 for About and 8 for logout.
        assertEquals(9, ((RecyclerView) main.findViewById(R.id.drawerList)).getAdapter().getItemCount());
        tapDrawerRow(main, 7);
        assertTrue(content(main) instanceof AboutUsFragment);
        assertEquals("About", title(main));
        tapDrawerRow(main, 6);
        // Help uses the same fragment as About; only the title tells them apart.
        assertTrue(content(main) instanceof AboutUsFragment);
        assertEquals("Help", title(main));
        tapDrawerRow(main, 0);
        assertTrue(content(main) instanceof DashboardFragment);
        assertEquals("Home", title(main));
        // back destroys that home screen, which leaves the app's data alone
        main.onBackPressed();
        // Idles so the back-stack pop is applied before the title is read: Home is popped and Help
        // shows again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Help", title(main));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).isApplicationUserDataCleared());
    }

    @Test
    public void languageButtonSwitchesArabicAndEnglish() {
        MainActivity main = logIn();
        MainActivity arabic = changeLanguage(main);
        assertEquals("ar", PreferenceStore.getInstance().getString("LANGUAGE"));
        // After the switch, the toolbar title and drawer row 7 come from the Arabic resources;
        // switching back gives Home again and stores "en".
        assertEquals("الرئيسية", title(arabic));
        assertEquals("حول", ((TextView) ((RecyclerView) arabic.findViewById(R.id.drawerList)).getChildAt(7).findViewById(R.id.title)).getText());
        assertEquals("Home", title(changeLanguage(arabic)));
        assertEquals("en", PreferenceStore.getInstance().getString("LANGUAGE"));
    }

    /** Taps the drawer's language button and opens the main screen it starts again. */
    private static MainActivity changeLanguage(MainActivity main) {
        main.findViewById(R.id.changeLanguageButton).performClick();
        // The current screen finishes and a new main screen is started in the new language; the
        // next line builds that one.
        assertTrue(main.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void logoutClearsThePreferencesAndOpensLogin() {
        MainActivity main = logIn();
        tapDrawerRow(main, 8);
        // Logout blanks the stored token, starts login and finishes the main screen.
        assertEquals("", PreferenceStore.getInstance().getString("access_token"));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsTheStandInFiguresAndPullReloadsThem() throws Exception {
        MainActivity main = logIn();
        assertEquals("Home", title(main));
        // 66 is the online share: 4 online of 6 is 66.67, shown as 66. After the refresh below, 5
        // of 6 is 83.3, shown as 83.
        assertEquals("66", text(main, R.id.percentageTextView));
        // Only checked to be whole numbers, so their exact values are not pinned here.
        assertTrue(text(main, R.id.longtimeOfflineTextView).matches("\\d+") && text(main, R.id.expiringUsersTextView).matches("\\d+"));
        JsonObject van = server.data().getAsJsonArray("vehicles").get(2).getAsJsonObject().getAsJsonObject("LastLocation");
        // Marks the third vehicle online and adds a last vehicle to the server's data, so the
        // refresh must show "6 1 5 14", 83 and the new plate.
        van.addProperty("IsOnline", true);
        JsonObject last = new JsonObject();
        last.addProperty("PlateNumber", "ABC 1234");
        server.data().add("lastVehicle", last);
        try {
            pullToRefresh(main);
            waitFor(() -> cards(main).equals("6 1 5 14"));
            assertEquals("83", text(main, R.id.percentageTextView));
            assertEquals("ABC 1234", text(main, R.id.plateNumberTextView));
        } finally {
            // Undone in finally so later tests see 2 offline vehicles and no last vehicle again.
            van.addProperty("IsOnline", false);
            server.data().remove("lastVehicle");
        }
    }

    @Test
    public void refreshAnsweredWith401LogsOut() throws Exception {
        MainActivity main = logIn();
        PreferenceStore.getInstance().putString("expired", "access_token");
        pullToRefresh(main);
        // The refreshed request is answered with 401, after which the app opens login and clears
        // user_id.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PreferenceStore.getInstance().getString("user_id"));
    }

    @Test
    public void aLiveStatusFromTheDatabaseChangesTheCards() {
        // the first vehicle listed has no serial number
        JsonObject first = server.data().getAsJsonArray("vehicles").get(0).getAsJsonObject();
        // The first vehicle loses its serial number for this test only; it is added back in
        // finally.
        JsonElement serial = first.remove("SerialNumber");
        try {
            MainActivity main = logIn();
            Map<String, Object> status = new HashMap<>();
            // An online status with the engine on, published for SN1003, takes one vehicle from
            // offline to online, so the cards change from "6 2 4" to "6 1 5".
            status.put("SerialNumber", "SN1003");
            status.put("IsOffline", false);
            status.put("EngineStatus", true);
            status.put("RecordDateTime", "2026-12-16T09:00:00");
            // Published until it shows, as live status is: the app subscribes once its service is bound
            waitFor(() -> FirebaseDatabase.getInstance().getReference().child("SN1003").setValue(status) != null
                    && cards(main).startsWith("6 1 5 "));
        } finally {
            first.add("SerialNumber", serial);
        }
    }

    @Test
    public void aboutWebsiteLinkOpensTheBrowser() {
        MainActivity main = logIn();
        tapDrawerRow(main, 7);
        // The website link opens an ACTION_VIEW intent for the vendor's site rather than a screen
        // of the app.
        main.findViewById(R.id.webSiteTextView).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.vendor-two.example", browser.getDataString());
    }

    @Test
    public void goingToTheBackgroundPostsTheExitFourSecondsAheadAndComingBackCancelsIt() throws Exception {
        // The process owner is one per JVM here: forget the activities earlier tests left started
        for (String counter : new String[]{"mStartedCounter", "mResumedCounter"}) {
            // Reads the owner's private counters by name and sets them to zero, so the RESUMED
            // state below comes only from this login screen.
            Field field = ProcessLifecycleOwner.class.getDeclaredField(counter);
            field.setAccessible(true);
            field.setInt(ProcessLifecycleOwner.get(), 0);
        }
        // Running the initializer hooks the process owner into the application's activity
        // callbacks, which the state checks rely on.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        login.pause().stop();
        // 700 ms is the owner's delay after the last activity stops before it moves the process to
        // CREATED.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        // The last task scheduled on the main looper is due exactly 4000 ms from now: the exit
        // posted when the process went to the background.
        assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 4000), shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime());
        login.start().resume();
        // Once the activity is back, the latest scheduled task is due sooner than 4000 ms ahead,
        // so the exit task is no longer the last one queued.
        assertTrue(shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() < SystemClock.uptimeMillis() + 4000);
    }
}
