package com.daimajia.swipe.implments;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class SwipeItemMangerImpl implements
		com.daimajia.swipe.interfaces.SwipeAdapterInterface {
	private com.daimajia.swipe.util.Attributes.Mode mode = com.daimajia.swipe.util.Attributes.Mode.Single;
	protected Set<Integer> mOpenPositions = new HashSet<>();
	protected Set<SwipeLayout> mShownLayouts = new HashSet<>();

	/**
	 * Rejects a null adapter or one that does not implement SwipeAdapterInterface. The adapter
	 * itself is not stored.
	 */
	public SwipeItemMangerImpl(RecyclerView.Adapter adapter) {
		if (adapter == null) {
			throw new IllegalArgumentException("Adapter can not be null");
		}
		if (!(adapter instanceof com.daimajia.swipe.interfaces.SwipeAdapterInterface)) {
			throw new IllegalArgumentException("adapter should implement the SwipeAdapterInterface");
		}
	}




	/**
	 * Calls close() on every shown layout. The open positions are cleared first only when the mode is Multiple.
	 */
	public void closeAllItems() {
		if (mode == com.daimajia.swipe.util.Attributes.Mode.Multiple) {
			mOpenPositions.clear();
		}

		Iterator<SwipeLayout> it = mShownLayouts.iterator();
		while (it.hasNext()) {
			SwipeLayout s = it.next();
			s.close();
		}
	}


	/**
	 * Counts the row's layout among the shown ones, so that closeAllItems() closes it.
	 */
	public void bindView(SwipeLayout layout) {
		mShownLayouts.add(layout);
	}

	/**
	 * Removing a layout that is not shown has no effect.
	 */
	public void removeShownLayouts(SwipeLayout layout) {
		mShownLayouts.remove(layout);
	}



}
