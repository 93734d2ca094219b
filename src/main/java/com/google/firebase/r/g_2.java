package com.google.firebase.r;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;

final class g_2 implements com.google.firebase.components.ComponentFactory {
  /**
   * The name is fixed at creation. Only the version depends on the Context.
   */
  private final String a;
  private final h_2.a b;

  private g_2(String name, h_2.a extractor) {
    this.a = name;
    this.b = extractor;
  }

  public static com.google.firebase.components.ComponentFactory b(String name, h_2.a extractor) {
    return new g_2(name, extractor);
  }

  @Override
  public Object create(ComponentContainer container) {
    Context context = container.get(Context.class);
    // The version is read through the extractor each time the component is built, using the
    // container's Context.
    String version = b.a(context);
    return f_2.a(a, version);
  }
}
