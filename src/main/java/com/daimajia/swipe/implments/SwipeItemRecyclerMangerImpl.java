package com.daimajia.swipe.implments;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds nothing to SwipeItemMangerImpl. The constructor only forwards the adapter so that it can be validated.
 */
public class SwipeItemRecyclerMangerImpl extends SwipeItemMangerImpl {

	public SwipeItemRecyclerMangerImpl(RecyclerView.Adapter adapter) {
		super(adapter);
	}


}
