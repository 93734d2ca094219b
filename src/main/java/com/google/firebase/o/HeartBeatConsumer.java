package com.google.firebase.o;

/** A consumer of heartbeats: DefaultHeartBeatInfo's component takes the set of them. */
public interface HeartBeatConsumer {
}
