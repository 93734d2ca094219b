/*
 * Builds a DefaultUserAgentPublisher for the component container from the LibraryVersion set that
 * DefaultUserAgentPublisher.component() declares.
 */
package com.google.firebase.r;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class DefaultUserAgentPublisherFactory implements ComponentFactory {

  /**
   * Has no fields, so getInstance() returns this one instance for every component.
   */
  private static final DefaultUserAgentPublisherFactory INSTANCE = new DefaultUserAgentPublisherFactory();

  private DefaultUserAgentPublisherFactory() {}

  public static ComponentFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public Object create(ComponentContainer container) {
    // Passes every registered LibraryVersion together with the global registrar.
    return new DefaultUserAgentPublisher(
      container.setOf(LibraryVersion.class),
      GlobalLibraryVersionRegistrar.getInstance());
  }
}
