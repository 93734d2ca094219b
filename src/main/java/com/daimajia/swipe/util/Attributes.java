// Completes the swipe library (not served) with its item mode: one open row at a time, or several.
package com.daimajia.swipe.util;

public class Attributes {
    public enum Mode {
        Single, Multiple
    }
}
