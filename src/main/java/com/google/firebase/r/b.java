package com.google.firebase.r;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class b implements ComponentFactory {

  private static final b a = new b();

  private b() {}

  public static ComponentFactory b() {
    return a;
  }

  @Override
  public Object create(ComponentContainer container) {
    // Passes every registered f_2 together with the registry returned by d_2.a().
    return new c_2(
      container.setOf(f_2.class),
      d_2.a());
  }
}
