package com.google.firebase.r;

import java.util.Collections;
import java.util.Set;

/** The process-wide registry of library versions registered at run time; nothing in the app registers one. */
public class d_2 {
  private static final d_2 c_3 = new d_2();

  public static d_2 a() {
    return c_3;
  }

  /** The registered versions: none. */
  public Set<f_2> b() {
    return Collections.emptySet();
  }
}
