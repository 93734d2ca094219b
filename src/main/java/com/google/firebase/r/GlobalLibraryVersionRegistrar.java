package com.google.firebase.r;

import java.util.Collections;
import java.util.Set;

/** The process-wide registry of library versions registered at run time; nothing in the app registers one. */
public class GlobalLibraryVersionRegistrar {
  private static final GlobalLibraryVersionRegistrar INSTANCE = new GlobalLibraryVersionRegistrar();

  public static GlobalLibraryVersionRegistrar getInstance() {
    return INSTANCE;
  }

  /** The registered versions: none. */
  public Set<LibraryVersion> getRegisteredVersions() {
    return Collections.emptySet();
  }
}
