// Stand-in for firebase-iid's FirebaseInstanceIdService (the token-refresh service), which no served
// firebase-iid holds any more: a plain service that binds to nothing.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
