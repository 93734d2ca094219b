package com.google.firebase.r;

import android.content.Context;

import com.google.firebase.components.Dependency;

/** Declares library version components. */
public class h_2 {

  /**
   * Creates a component for the library w/ its version.
   *
   * @param name name of the library
   * @param version version of the library
   * @return the component
   */
  public static com.google.firebase.components.Component<?> a(String name, String version) {
    // Value component: the version is fixed at declaration and no Context is needed.
    return com.google.firebase.components.Component.intoSet(f_2.a(name, version), f_2.class);
  }

  /**
   * Creates a component for the library w/ its version extracted from the {@link Context} by a
   * provided extractor.
   *
   * @param name name of the library
   * @param extractor provider to extract a version String
   * @return the component
   */
  public static com.google.firebase.components.Component<?> b(
      String name, a<Context> extractor){
    // Declares a Context dependency so g_2 can hand the Context to the extractor when the
    // component is built.
    return com.google.firebase.components.Component.intoSetBuilder(f_2.class)
      .add(Dependency.required(Context.class))
      .factory(g_2.b(name, extractor))
      .build();
  }

  /** Extract version of a library. */
  public interface a<T> {
    /**
     * Returns the version string read from input.
     */
    String a(T input);
  }
}
