package com.services;

import com.google.firebase.iid.n;

/**
 * Declares no members of its own; all behaviour is inherited from the superclass.
 */
public class MyFirebaseInstanceIDService extends n {
}
