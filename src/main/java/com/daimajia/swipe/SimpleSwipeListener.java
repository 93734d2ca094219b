// Completes the swipe library (not served) with its simple swipe listener: override what you need; told
// when a row has been swiped open.
package com.daimajia.swipe;

public class SimpleSwipeListener {
    public void onOpen(SwipeLayout layout) {
    }
}
