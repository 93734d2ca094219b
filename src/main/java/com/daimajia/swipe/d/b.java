package com.daimajia.swipe.d;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds nothing to a. The constructor only forwards the adapter so that a can validate it.
 */
public class b extends a {

	public b(RecyclerView.Adapter adapter) {
		super(adapter);
	}


}
