package com.google.firebase.o;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps when each heartbeat was last sent, so each SDK's and the global one go out once a day. */
class g_2 {
  private static final long DAY_MS = 24 * 60 * 60 * 1000L;
  private static final String GLOBAL = "fire-global";
  private final SharedPreferences a;

  private g_2(Context context) {
    a = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
  }

  static g_2 a(Context context) {
    return new g_2(context);
  }

  /** Whether the SDK's heartbeat is due at millis; if so, it counts as sent then. */
  synchronized boolean d(String sdkName, long millis) {
    return e(sdkName, millis);
  }

  /** Whether the global heartbeat is due at millis; if so, it counts as sent then. */
  synchronized boolean c(long millis) {
    return e(GLOBAL, millis);
  }

  private boolean e(String key, long millis) {
    if (a.contains(key) && millis - a.getLong(key, 0) < DAY_MS) return false;
    a.edit().putLong(key, millis).apply();
    return true;
  }
}
