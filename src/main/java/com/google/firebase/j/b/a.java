package com.google.firebase.j.b;

/** A heartbeat that j.b.b stores; it carries no members of its own. */
public class a {
}
