/*
 * Holds one library's name and version, both fixed at creation; DefaultUserAgentPublisher writes
 * each one as name/version.
 */
package com.google.firebase.r;

/** A library's name and version. */
public final class LibraryVersion {
  private final String libraryName;
  private final String version;

  private LibraryVersion(String name, String version) {
    this.libraryName = name;
    this.version = version;
  }

  /**
   * Package-private, so instances are made inside this package, as LibraryVersionComponent and
   * LibraryVersionFactory do.
   */
  static LibraryVersion create(String name, String version) {
    return new LibraryVersion(name, version);
  }

  public String getLibraryName() {
    return libraryName;
  }

  public String getVersion() {
    return version;
  }
}
