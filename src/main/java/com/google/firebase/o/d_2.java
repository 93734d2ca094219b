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
public class d_2 implements f_2 {
  private static final ThreadFactory b_3 = c_2.a();

  private com.google.firebase.inject.Provider<g_2> a_4;

  /**
   * Declares the component: it needs a Context and a set of e_2, and b builds it.
   */
  public static com.google.firebase.components.Component<f_2> b() {
    return com.google.firebase.components.Component.builder(f_2.class)
      .add(Dependency.required(Context.class))
      .add(Dependency.setOf(e_2.class))
      .factory(b.b())
      .build();
  }

  d_2(com.google.firebase.inject.Provider<g_2> storageProvider, Set<e_2> deps, Executor executor) {
    this.a_4 = storageProvider;

  }

  d_2(Context context, Set<e_2> deps) {

    this(
      new Lazy(com.google.firebase.o.a.a(context)),
      deps,
      new ThreadPoolExecutor(
        /* corePoolSize= */ 0,
        /* maximumPoolSize= */ 1,
        /* keepAliveTime= */ 30L,
        TimeUnit.SECONDS,
        /* workQueue= */ new LinkedBlockingQueue<>(),
        b_3));

  }

  @Override
  public f_2.a a(String sdkName) {
    // One timestamp for both checks, so both judge the same instant.
    long nowMs = System.currentTimeMillis();
    // Both lookups run before any branching, and the SDK one is asked first.
    boolean sdkHeartBeat = a_4.get().d(sdkName, nowMs);
    boolean globalHeartBeat = a_4.get().c(nowMs);

    // Both true gives COMBINED; otherwise global wins over SDK, and neither gives NONE.
    if(sdkHeartBeat && globalHeartBeat) return f_2.a.COMBINED;
    else if(globalHeartBeat) return f_2.a.GLOBAL;
    else if(sdkHeartBeat) return f_2.a.SDK;
    else return f_2.a.NONE;
  }
}
