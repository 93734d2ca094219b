/*
 * Component factory that builds a LibraryVersion for one fixed library name, reading the version
 * afresh on each create call.
 */
package com.google.firebase.r;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;

final class LibraryVersionFactory implements com.google.firebase.components.ComponentFactory {
  private final String name;
  private final LibraryVersionComponent.VersionExtractor extractor;

  private LibraryVersionFactory(String name, LibraryVersionComponent.VersionExtractor extractor) {
    this.name = name;
    this.extractor = extractor;
  }

  public static com.google.firebase.components.ComponentFactory create(String name, LibraryVersionComponent.VersionExtractor extractor) {
    return new LibraryVersionFactory(name, extractor);
  }

  @Override
  public Object create(ComponentContainer container) {
    // The container must supply a Context, which the extractor turns into the version string
    // paired with the stored name.
    Context context = container.get(Context.class);
    String version = extractor.extract(context);
    return LibraryVersion.create(name, version);
  }
}
