package com.google.firebase.r;

import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/** Joins the registered library versions into one string. */
public class DefaultUserAgentPublisher implements UserAgentPublisher {

  private final GlobalLibraryVersionRegistrar registrar;
  private final String libraryVersions;

  public static com.google.firebase.components.Component<UserAgentPublisher> component() {
    return com.google.firebase.components.Component.builder(UserAgentPublisher.class)
      .add(Dependency.setOf(LibraryVersion.class))
      .factory(DefaultUserAgentPublisherFactory.getInstance())
      .build();
  }

  DefaultUserAgentPublisher(
      Set<LibraryVersion> libraryVersions,
      GlobalLibraryVersionRegistrar registrar) {
    // The library part is joined once here, so entries registered later are not included.
    this.libraryVersions = toUserAgent(libraryVersions);
    this.registrar = registrar;
  }

  @Override
  public String getUserAgent() {
    Set<LibraryVersion> versions = registrar.getRegisteredVersions();
    // With no registered versions the result is the library string alone, with no trailing space.
    if (versions.isEmpty()) {
      return libraryVersions;
    }

    return libraryVersions
        + ' '
        + toUserAgent(registrar.getRegisteredVersions());
  }

  /**
   * Writes each entry as name/version, separated by single spaces with none at the end. Order follows
   * the set's iteration order, and an empty set gives an empty string.
   */
  private static String toUserAgent(Set<LibraryVersion> versions) {
    StringBuilder headerBuilder = new StringBuilder();
    Iterator<LibraryVersion> iterator = versions.iterator();
    while (iterator.hasNext()) {
      LibraryVersion version = iterator.next();
      headerBuilder.append(version.getLibraryName()).append('/').append(version.getVersion());
      if (iterator.hasNext()) {
        headerBuilder.append(' ');
      }
    }

    return headerBuilder.toString();
  }
}
