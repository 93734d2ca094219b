package com.daimajia.swipe;

/**
 * Stand-in for the swipe library's simple swipe listener: override what you need; told when a
 * row has been swiped open.
 */
public class b {
    public void onOpen(SwipeLayout layout) {
    }
}
