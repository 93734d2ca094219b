/*
 * Works out which heartbeats are due for an SDK. The Context constructor wraps storage built from
 * the context in a Lazy provider. getHeartBeatCode asks that storage, at one moment, whether the
 * SDK's and the global heartbeat are due, and folds both answers into one code.
 */
package com.google.firebase.o;

import android.content.Context;

import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Handles heartbeats related jobs */
public class DefaultHeartBeatInfo implements HeartBeatInfo {
  private static final ThreadFactory THREAD_FACTORY = HeartBeatThreadFactory.getInstance();

  private com.google.firebase.inject.Provider<HeartBeatInfoStorage> storageProvider;

  /**
   * Declares the component: it needs a Context and a set of HeartBeatConsumer, and DefaultHeartBeatInfoFactory builds it.
   */
  public static com.google.firebase.components.Component<HeartBeatInfo> component() {
    return com.google.firebase.components.Component.builder(HeartBeatInfo.class)
      .add(Dependency.required(Context.class))
      .add(Dependency.setOf(HeartBeatConsumer.class))
      .factory(DefaultHeartBeatInfoFactory.getInstance())
      .build();
  }

  DefaultHeartBeatInfo(com.google.firebase.inject.Provider<HeartBeatInfoStorage> storageProvider, Set<HeartBeatConsumer> deps, Executor executor) {
    this.storageProvider = storageProvider;

  }

  DefaultHeartBeatInfo(Context context, Set<HeartBeatConsumer> deps) {

    // With a core size of 0, a maximum of 1 and an unbounded queue, there is at most one worker
    // thread, which ends after 30 idle seconds; further tasks wait in the queue.
    this(
      new Lazy(HeartBeatInfoStorageProvider.of(context)),
      deps,
      new ThreadPoolExecutor(
        /* corePoolSize= */ 0,
        /* maximumPoolSize= */ 1,
        /* keepAliveTime= */ 30L,
        TimeUnit.SECONDS,
        /* workQueue= */ new LinkedBlockingQueue<>(),
        THREAD_FACTORY));

  }

  @Override
  public HeartBeat getHeartBeatCode(String sdkName) {
    // One timestamp serves both checks, so both are judged and recorded against the same moment.
    long nowMs = System.currentTimeMillis();
    // A check that finds its heartbeat due records nowMs as sent, so a second call within a day
    // answers false.
    boolean sdkHeartBeat = storageProvider.get().shouldSendSdkHeartBeat(sdkName, nowMs);
    boolean globalHeartBeat = storageProvider.get().shouldSendGlobalHeartBeat(nowMs);

    // Example: if the SDK's heartbeat went out two hours ago and the global one 25 hours ago, only
    // the global one is due, giving GLOBAL.
    if(sdkHeartBeat && globalHeartBeat) return HeartBeat.COMBINED;
    else if(globalHeartBeat) return HeartBeat.GLOBAL;
    else if(sdkHeartBeat) return HeartBeat.SDK;
    else return HeartBeat.NONE;
  }
}
