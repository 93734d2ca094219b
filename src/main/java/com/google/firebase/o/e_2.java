package com.google.firebase.o;

/** A consumer of heartbeats: d_2's component takes the set of them. */
public interface e_2 {
}
