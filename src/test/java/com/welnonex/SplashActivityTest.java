/*
 * Drives the splash screen under Robolectric and checks which screen it starts, depending on the
 * login saved in PreferenceStore and on whether the server answers. Each test builds and resumes
 * the activity, may store credentials with the save flag, then calls nextScreenAfterFiveSeconds to
 * advance the paused main looper and collect the started intent. The unreachable-server case
 * points ApiClient.baseUrl at a closed local port and restores it in a finally block, so later
 * tests reach the test server again.
 */
package com.welnonex;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


import app.data.ApiClient;
import app.data.PreferenceStore;
import testing.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends ServerTest {

    /**
     * Asserts nothing has started before the clock moves, advances the main looper five seconds,
     * then polls until an intent is queued; peek leaves it queued, so the final get both returns
     * and consumes it.
     */
    private Intent nextScreenAfterFiveSeconds(SplashActivity splash) {
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutSavedLoginOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume().get();
        assertEquals(LoginActivity.class.getName(), nextScreenAfterFiveSeconds(splash).getComponent().getClassName());
    }

    private SplashActivity withSavedLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume().get();
        // Written after resume but before the looper is advanced, so the credentials are already
        // in place when the delayed step runs.
        PreferenceStore.getInstance().putString("demo", "username");
        PreferenceStore.getInstance().putString("demo123", "password");
        PreferenceStore.getInstance().putBoolean(true, "save_login");
        return splash;
    }

    @Test
    public void savedLoginLogsInAgainKeepsTheNewTokenAndOpensMain() {
        SplashActivity splash = withSavedLogin();
        // A stale token is stored first, so the check below shows it was replaced by the token of
        // the new login rather than kept.
        PreferenceStore.getInstance().putString("expired", "access_token");
        assertEquals(MainActivity.class.getName(), nextScreenAfterFiveSeconds(splash).getComponent().getClassName());
        assertTrue(PreferenceStore.getInstance().getString("access_token").startsWith("token-17"));
        assertEquals("17", PreferenceStore.getInstance().getString("user_id"));
    }

    @Test
    public void savedLoginWithTheServerUnreachableOpensLogin() {
        SplashActivity splash = withSavedLogin();
        String serverUrl = ApiClient.baseUrl;
        // Port 1 on the loopback address normally refuses connections, so the login call fails
        // instead of reaching the test server.
        ApiClient.baseUrl = "http://127.0.0.1:1/";
        try {
            assertEquals(LoginActivity.class.getName(), nextScreenAfterFiveSeconds(splash).getComponent().getClassName());
        } finally {
            ApiClient.baseUrl = serverUrl;
        }
    }
}
