package com.google.firebase.o;

import java.util.concurrent.ThreadFactory;

final class c_2 implements ThreadFactory {

  private static final c_2 a = new c_2();

  private c_2() {}

  public static ThreadFactory a() {
    return a;
  }

  @Override
  public Thread newThread(Runnable runnable) {
    // The fixed name makes these threads easy to spot in thread dumps.
    return new Thread(runnable, "heartbeat-information-executor");
  }
}
