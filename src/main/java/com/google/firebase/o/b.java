package com.google.firebase.o;

import android.content.Context;

import com.google.firebase.components.ComponentFactory;

final class b implements ComponentFactory {

  /**
   * Holds no state, so one shared instance serves every call.
   */
  private static final b a = new b();

  private b() {}

  public static ComponentFactory b() {
    return a;
  }

  @Override
  public Object create(com.google.firebase.components.ComponentContainer container) {
    return new d_2(
      container.get(Context.class), container.setOf(e_2.class));
  }
}
