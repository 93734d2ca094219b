// Stand-in for the realtime database's error (see FirebaseDatabase here); the in-memory tree raises none.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
