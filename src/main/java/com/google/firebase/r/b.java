package com.google.firebase.r;

import com.google.firebase.components.e_2;
import com.google.firebase.components.h_2;

final class b implements h_2 {

  private static final b a = new b();

  private b() {}

  public static h_2 b() {
    return a;
  }

  @Override
  public Object a(e_2 container) {
    // Passes every registered f_2 together with the registry returned by d_2.a().
    return new c_2(
      container.b(f_2.class),
      d_2.a());
  }
}
