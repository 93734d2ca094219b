/*
 * Keeps a process-wide static Context and ends the whole process shortly after the app leaves the
 * foreground. onCreate stores the application context and registers this object with
 * ProcessLifecycleOwner. Its ON_STOP event drives onAppBackgrounded, which posts a delayed
 * System.exit on a shared static Handler. Its ON_START event drives onAppForegrounded, which
 * clears everything queued on that Handler.
 */
package com.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import androidx.multidex.MultiDex;

public class MyApplication extends Application implements LifecycleObserver {

    private static Context appContext;
    private static int exitDelayMillis = 4000;
    private static Handler exitHandler;


    /**
     * Unlike getContext, this dereferences the stored context, so it throws NullPointerException
     * if called before onCreate or setContext has set it.
     */
    public static Context getContextChecked() {
        String simpleName = MyApplication.appContext.getClass().getSimpleName();
        return MyApplication.appContext;
    }

    public static Context getContext() {
        return MyApplication.appContext;
    }

    public static void setContext(final Context context) {
        MyApplication.appContext = context;
    }

    /**
     * The process ends exitDelayMillis (4000 ms) after ON_STOP unless the app comes back to the
     * foreground before, which cancels the exit.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)

    public static boolean onAppBackgrounded() {
        try {
            // Terminate the process after a delay once the app goes to the background
            if (exitHandler == null) exitHandler = new Handler();
            // Each ON_STOP queues one more exit callback on the same Handler. The Handler was
            // created on the first ON_STOP and is bound to the looper of the thread that delivers
            // lifecycle events.
            exitHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, exitDelayMillis);


        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("MyApp", "App in background");
        return false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        // removeCallbacksAndMessages(null) drops every queued exit callback at once, however many
        // ON_STOP events posted them.
        if (exitHandler != null) exitHandler.removeCallbacksAndMessages(null);
        Log.d("MyApp", "App in foreground");
    }


    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex.install runs here so that secondary dex files can load before onCreate or any
        // other app code needs them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MyApplication.appContext = this.getApplicationContext();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }
}
