package testing;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Binds services as Android does, where Robolectric hands no binder: the first bind of a connection
 * creates the intent's service and passes its binder to the connection on the main thread; binding
 * a connection already bound calls nothing again. Set for every test in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ServiceBinding extends ShadowContextImpl {
    private final Set<ServiceConnection> bound = Collections.synchronizedSet(new HashSet<>());

    @Implementation
    @SuppressWarnings("unchecked")
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if (!bound.add(connection)) return true;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Service service = Robolectric.buildService(type, intent).create().get();
                connection.onServiceConnected(intent.getComponent(), service.onBind(intent));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        return true;
    }

    @Implementation
    protected void unbindService(ServiceConnection connection) {
        bound.remove(connection);
    }
}
