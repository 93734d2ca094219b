package com.google.firebase.r;

import android.content.Context;

import com.google.firebase.components.Dependency;

/** Declares library version components. */
public class LibraryVersionComponent {

  /**
   * Creates a component for the library w/ its version.
   *
   * @param name name of the library
   * @param version version of the library
   * @return the component
   */
  public static com.google.firebase.components.Component<?> create(String name, String version) {
    // Value component: the version is fixed at declaration and no Context is needed.
    return com.google.firebase.components.Component.intoSet(LibraryVersion.create(name, version), LibraryVersion.class);
  }

  /**
   * Creates a component for the library w/ its version extracted from the {@link Context} by a
   * provided extractor.
   *
   * @param name name of the library
   * @param extractor provider to extract a version String
   * @return the component
   */
  public static com.google.firebase.components.Component<?> fromContext(
      String name, VersionExtractor<Context> extractor){
    // Declares a Context dependency so LibraryVersionFactory can hand the Context to the extractor when the
    // component is built.
    return com.google.firebase.components.Component.intoSetBuilder(LibraryVersion.class)
      .add(Dependency.required(Context.class))
      .factory(LibraryVersionFactory.create(name, extractor))
      .build();
  }

  /** Extract version of a library. */
  public interface VersionExtractor<T> {
    /**
     * Returns the version string read from input.
     */
    String extract(T input);
  }
}
