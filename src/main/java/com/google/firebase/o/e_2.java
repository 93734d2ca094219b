package com.google.firebase.o;

/** A consumer of heartbeats: d_2's component asks for the set of them (none is declared yet). */
public interface e_2 {
}
