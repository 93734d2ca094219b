package com.google.firebase.o;

import android.content.Context;

import com.google.firebase.components.h_2;

final class b implements h_2 {

  /**
   * Holds no state, so one shared instance serves every call.
   */
  private static final b a = new b();

  private b() {}

  public static h_2 b() {
    return a;
  }

  @Override
  public Object a(com.google.firebase.components.e_2 container) {
    return new d_2(
      container.a(Context.class), container.b(e_2.class));
  }
}
