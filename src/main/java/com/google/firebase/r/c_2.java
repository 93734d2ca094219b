package com.google.firebase.r;

import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/** Joins the registered library versions into one string. */
public class c_2 implements i_2 {

  private final d_2 b_3;
  private final String a;

  public static com.google.firebase.components.Component<i_2> b() {
    return com.google.firebase.components.Component.builder(i_2.class)
      .add(Dependency.setOf(f_2.class))
      .factory(b.b())
      .build();
  }

  c_2(
      Set<f_2> libraryVersions,
      d_2 heartBeatInfoRegistry) {
    // The library part is joined once here, so entries registered later are not included.
    this.a = d(libraryVersions);
    this.b_3 = heartBeatInfoRegistry;
  }

  @Override
  public String a() {
    Set<f_2> heartBeats = b_3.b();
    // With no heartbeats the result is the library string alone, with no trailing space.
    if (heartBeats.isEmpty()) {
      return a;
    }

    return a
        + ' '
        + d(b_3.b());
  }

  /**
   * Writes each entry as b()/c(), separated by single spaces with none at the end. Order follows
   * the set's iteration order, and an empty set gives an empty string.
   */
  private static String d(Set<f_2> heartBeats) {
    StringBuilder headerBuilder = new StringBuilder();
    Iterator<f_2> iterator = heartBeats.iterator();
    while (iterator.hasNext()) {
      f_2 heartBeat = iterator.next();
      headerBuilder.append(heartBeat.b()).append('/').append(heartBeat.c());
      if (iterator.hasNext()) {
        headerBuilder.append(' ');
      }
    }

    return headerBuilder.toString();
  }
}
