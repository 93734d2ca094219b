package com.google.firebase.j.b;

/** A heartbeat that HeartBeatStore stores; it carries no members of its own. */
public class HeartBeat {
}
