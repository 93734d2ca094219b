/*
 * Builds a ComponentRuntime by hand from the application context, the heartbeat and user-agent
 * components, and two library version entries. It then asks the runtime for HeartBeatInfo and
 * UserAgentPublisher. The heartbeat test moves the shadowed clock in 12-hour steps to trace when
 * each code is due.
 */
package com.google.firebase;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.o.DefaultHeartBeatInfo;
import com.google.firebase.o.HeartBeatInfo;
import com.google.firebase.r.DefaultUserAgentPublisher;
import com.google.firebase.r.LibraryVersionComponent;
import com.google.firebase.r.UserAgentPublisher;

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
        // With Runnable::run as the executor, any task given to it runs at once on the test
        // thread. The second version entry computes its value from the context, here the package
        // name.
        return new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(context, Context.class), DefaultHeartBeatInfo.component(), DefaultUserAgentPublisher.component(),
                LibraryVersionComponent.create("fire-core", "19.3.0"), LibraryVersionComponent.fromContext("fire-app", c -> c.getPackageName()));
    }

    @Test
    public void componentsAnswerHeartbeatAndUserAgent() {
        ComponentRuntime runtime = runtime();
        assertEquals(HeartBeatInfo.HeartBeat.COMBINED, runtime.get(HeartBeatInfo.class).getHeartBeatCode("fire-fcm"));
        // The user agent is space-separated name/version entries, and the check compares them as
        // sets so it does not depend on their order.
        assertEquals(new HashSet<>(Arrays.asList("fire-core/19.3.0", "fire-app/com.saferoad.business")),
                new HashSet<>(Arrays.asList(runtime.get(UserAgentPublisher.class).getUserAgent().split(" "))));
    }

    @Test
    public void heartbeatsGoOutOnceADayForEachSdkAndGlobally() {
        HeartBeatInfo info = runtime().get(HeartBeatInfo.class);
        assertEquals(HeartBeatInfo.HeartBeat.COMBINED, info.getHeartBeatCode("fire-fcm"));
        assertEquals(HeartBeatInfo.HeartBeat.NONE, info.getHeartBeatCode("fire-fcm"));
        ShadowSystemClock.advanceBy(Duration.ofHours(12));
        // After 12 hours the first fire-iid call is due for its SDK, but not globally, since the
        // global heartbeat went out 12 hours before.
        assertEquals(HeartBeatInfo.HeartBeat.SDK, info.getHeartBeatCode("fire-iid"));
        ShadowSystemClock.advanceBy(Duration.ofHours(12));
        // At 24 hours the global heartbeat is due again, while fire-iid's last one was only 12
        // hours ago. fire-fcm's last was 24 hours ago, so it gets SDK right after, and then NONE.
        assertEquals(HeartBeatInfo.HeartBeat.GLOBAL, info.getHeartBeatCode("fire-iid"));
        assertEquals(HeartBeatInfo.HeartBeat.SDK, info.getHeartBeatCode("fire-fcm"));
        assertEquals(HeartBeatInfo.HeartBeat.NONE, info.getHeartBeatCode("fire-fcm"));
    }
}
