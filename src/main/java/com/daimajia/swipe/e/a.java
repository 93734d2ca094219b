package com.daimajia.swipe.e;

/**
 * Stand-in for the swipe library's adapter interface (the library is not served): marks an adapter
 * whose rows are swipe layouts. The code calls none of its members.
 */
public interface a {
}
