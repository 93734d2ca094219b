package com.zalnevan;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.welnonex.MainActivity;
import com.welnonex.MainActivityTest;

import org.junit.Before;

import java.nio.file.Paths;

import app.data.SessionStore;
import server.FleetServer;
import testing.ServerTest;

/** The landmark and geofence screens' tests: a logged-in main screen, the places data as in the files. */
public abstract class Places extends ServerTest {

    /** Each test starts from the landmarks and geofences of the data files. */
    @Before
    public void placesAsInTheFiles() throws Exception {
        JsonObject files = new FleetServer(Paths.get(FleetServer.DATA_DIR)).data();
        server.data().add("landmarks", files.get("landmarks"));
        server.data().add("geofences", files.get("geofences"));
        SessionStore.getInstance().clear();
    }

    /** The main screen after a tap on the drawer's row (3: geofences, 4: landmarks). */
    static MainActivity openFromDrawer(int row) {
        MainActivity main = MainActivityTest.logIn();
        MainActivityTest.tapDrawerRow(main, row);
        return main;
    }

    /** A finger drag across the view, from x to x + dx at mid height. */
    static void drag(View view, float x, float dx) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
    }
}
