// Completes the swipe library (not served) with its adapter interface: marks an adapter whose rows are
// swipe layouts. The code calls none of its members.
package com.daimajia.swipe.interfaces;

public interface SwipeAdapterInterface {
}
