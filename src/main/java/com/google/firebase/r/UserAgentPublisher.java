package com.google.firebase.r;

/** Publishes the user-agent string of the registered library versions. */
public interface UserAgentPublisher {
  String getUserAgent();
}
