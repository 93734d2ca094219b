package com.google.firebase.j;

/** The stored heartbeat information that j.b.HeartBeatStore hands back; it carries no members of its own. */
public class StoredHeartBeats {
}
