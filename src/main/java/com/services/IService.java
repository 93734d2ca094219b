/*
 * Started service that logs and shows a toast on create and on each start command, then lets a
 * background thread wait one second and call stopSelf. That thread reads the created flag set in
 * onCreate. Binding is refused, and removing the app's task sends a fresh start intent for this
 * same class.
 */
package com.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public class IService extends Service {
    private boolean created = false;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    
    @Override
    public void onCreate() {
        Log.d("HelloService", "Service onCreate");
        Toast.makeText(this, "Service onCreate", Toast.LENGTH_SHORT).show();

        created = true;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("HelloService", "Service onStartCommand");
        Toast.makeText(this, "Service onStartCommand", Toast.LENGTH_SHORT).show();

        // Wait a second, then stop the service.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);
                }catch (Exception e){

                }
                if (created) {
                    Log.d("HelloService", "Service running");
                }
                stopSelf();
            }
        }).start();

        // START_STICKY asks the system to recreate the service if its process is killed after this
        // start.
        return START_STICKY;
    }

    //restart service when app closed
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(),
                this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        startService(restartServiceIntent);
        super.onTaskRemoved(rootIntent);
    }
}
