package com.daimajia.swipe.f;

/**
 * Stand-in for the swipe library's item mode: one open row at a time, or several.
 */
public enum a {
    Single, Multiple
}
