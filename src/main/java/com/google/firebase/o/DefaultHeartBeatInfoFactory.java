/*
 * Builds a DefaultHeartBeatInfo for the component container from the Context and the
 * HeartBeatConsumer set that DefaultHeartBeatInfo.component() declares as dependencies.
 */
package com.google.firebase.o;

import android.content.Context;

import com.google.firebase.components.ComponentFactory;

final class DefaultHeartBeatInfoFactory implements ComponentFactory {

  /**
   * Holds no state, so one shared instance serves every call.
   */
  private static final DefaultHeartBeatInfoFactory INSTANCE = new DefaultHeartBeatInfoFactory();

  private DefaultHeartBeatInfoFactory() {}

  public static ComponentFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public Object create(com.google.firebase.components.ComponentContainer container) {
    // This uses the two-argument constructor, which wraps a storage provider in a Lazy and adds a
    // one-thread executor.
    return new DefaultHeartBeatInfo(
      container.get(Context.class), container.setOf(HeartBeatConsumer.class));
  }
}
