/*
 * Supplies a HeartBeatInfoStorage for the Context it was given; DefaultHeartBeatInfo wraps it in a
 * Lazy.
 */
package com.google.firebase.o;

import android.content.Context;

final class HeartBeatInfoStorageProvider implements com.google.firebase.inject.Provider {

  private final Context context;

  private HeartBeatInfoStorageProvider(Context context) {
    this.context = context;
  }

  public static com.google.firebase.inject.Provider of(Context context) {
    return new HeartBeatInfoStorageProvider(context);
  }

  @Override
  public Object get() {
    // Each call makes a new HeartBeatInfoStorage over the Context held since of().
    return HeartBeatInfoStorage.create(context);
  }
}
