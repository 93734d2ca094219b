/*
 * Extends FirebaseInstanceIdService without overrides; the base class supplies all behavior.
 */
package com.services;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
}
