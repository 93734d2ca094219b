package com.google.firebase.r;

import java.util.HashSet;
import java.util.Set;

/** The process-wide registry of library versions registered at run time. */
public class d_2 {
  private static final d_2 c_3 = new d_2();
  private final Set<f_2> a = new HashSet<>();

  public static d_2 a() {
    return c_3;
  }

  /** A copy of the registered versions. */
  public synchronized Set<f_2> b() {
    return new HashSet<>(a);
  }
}
