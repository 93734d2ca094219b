package com.models;

public class StubText {

    /**
     * Always throws NullPointerException, because throw null raises that exception.
     */
    public String show() {
        throw null;
    }
}
