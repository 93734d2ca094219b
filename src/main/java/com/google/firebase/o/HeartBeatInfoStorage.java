package com.google.firebase.o;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps when each heartbeat was last sent, so each SDK's and the global one go out once a day. */
class HeartBeatInfoStorage {
  private static final long DAY_MS = 24 * 60 * 60 * 1000L;
  private static final String GLOBAL = "fire-global";
  private final SharedPreferences sharedPreferences;

  private HeartBeatInfoStorage(Context context) {
    sharedPreferences = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
  }

  static HeartBeatInfoStorage create(Context context) {
    return new HeartBeatInfoStorage(context);
  }

  /** Whether the SDK's heartbeat is due at millis; if so, it counts as sent then. */
  synchronized boolean shouldSendSdkHeartBeat(String sdkName, long millis) {
    return shouldSend(sdkName, millis);
  }

  /** Whether the global heartbeat is due at millis; if so, it counts as sent then. */
  synchronized boolean shouldSendGlobalHeartBeat(long millis) {
    return shouldSend(GLOBAL, millis);
  }

  private boolean shouldSend(String key, long millis) {
    if (sharedPreferences.contains(key) && millis - sharedPreferences.getLong(key, 0) < DAY_MS) return false;
    sharedPreferences.edit().putLong(key, millis).apply();
    return true;
  }
}
