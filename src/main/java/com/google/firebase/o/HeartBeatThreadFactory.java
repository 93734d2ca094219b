/*
 * Supplies one shared ThreadFactory whose threads all get the name heartbeat-information-executor,
 * so executors built from it label their workers the same way.
 */
package com.google.firebase.o;

import java.util.concurrent.ThreadFactory;

final class HeartBeatThreadFactory implements ThreadFactory {

  private static final HeartBeatThreadFactory INSTANCE = new HeartBeatThreadFactory();

  private HeartBeatThreadFactory() {}

  public static ThreadFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public Thread newThread(Runnable runnable) {
    return new Thread(runnable, "heartbeat-information-executor");
  }
}
