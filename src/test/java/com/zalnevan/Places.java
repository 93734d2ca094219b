package com.zalnevan;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welnonex.MainActivityTest;

import testing.ServerTest;

/** The landmark and geofence screens' tests: a logged-in main screen holding the screen under test. */
public abstract class Places extends ServerTest {

    /** The main screen, opened by logging in to the server stand-in, showing the fragment over it. */
    static FragmentActivity open(Fragment fragment) {
        FragmentActivity activity = MainActivityTest.logIn();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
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
