package com.google.firebase;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.o.d_2;
import com.google.firebase.o.f_2;
import com.google.firebase.r.c_2;
import com.google.firebase.r.h_2;
import com.google.firebase.r.i_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import testing.ServerTest;

import static org.junit.Assert.assertEquals;

/** The heartbeat store reads the clock, so its package runs instrumented: the test moves the clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.firebase.o")
public class FirebaseComponentsTest extends ServerTest {
    private ComponentRuntime runtime() {
        Context context = RuntimeEnvironment.getApplication();
        return new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(context, Context.class), d_2.b(), c_2.b(),
                h_2.a("fire-core", "19.3.0"), h_2.b("fire-app", c -> c.getPackageName()));
    }

    @Test
    public void componentsAnswerHeartbeatAndUserAgent() {
        ComponentRuntime runtime = runtime();
        assertEquals(f_2.a.COMBINED, runtime.get(f_2.class).a("fire-fcm"));
        assertEquals(new HashSet<>(Arrays.asList("fire-core/19.3.0", "fire-app/com.saferoad.business")),
                new HashSet<>(Arrays.asList(runtime.get(i_2.class).a().split(" "))));
    }

    @Test
    public void heartbeatsGoOutOnceADayForEachSdkAndGlobally() {
        f_2 info = runtime().get(f_2.class);
        assertEquals(f_2.a.COMBINED, info.a("fire-fcm"));
        assertEquals(f_2.a.NONE, info.a("fire-fcm"));
        ShadowSystemClock.advanceBy(Duration.ofHours(12));
        assertEquals(f_2.a.SDK, info.a("fire-iid"));
        ShadowSystemClock.advanceBy(Duration.ofHours(12));
        assertEquals(f_2.a.GLOBAL, info.a("fire-iid"));
        assertEquals(f_2.a.SDK, info.a("fire-fcm"));
        assertEquals(f_2.a.NONE, info.a("fire-fcm"));
    }
}
