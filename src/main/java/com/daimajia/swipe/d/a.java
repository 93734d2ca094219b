package com.daimajia.swipe.d;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class a implements
		com.daimajia.swipe.e.a {
	private com.daimajia.swipe.f.a a_4 = com.daimajia.swipe.f.a.Single;
	protected Set<Integer> b = new HashSet<>();
	protected Set<SwipeLayout> c = new HashSet<>();

	/**
	 * Rejects a null adapter or one that does not implement com.daimajia.swipe.e.a. The adapter
	 * itself is not stored.
	 */
	public a(RecyclerView.Adapter adapter) {
		if (adapter == null) {
			throw new IllegalArgumentException("Adapter can not be null");
		}
		if (!(adapter instanceof com.daimajia.swipe.e.a)) {
			throw new IllegalArgumentException("adapter should implement the SwipeAdapterInterface");
		}
	}




	/**
	 * Calls close() on every layout in c. b is cleared first only when the mode is Multiple.
	 */
	public void a() {
		if (a_4 == com.daimajia.swipe.f.a.Multiple) {
			b.clear();
		}

		Iterator<SwipeLayout> it = c.iterator();
		while (it.hasNext()) {
			SwipeLayout s = it.next();
			s.close();
		}
	}


	/**
	 * Counts the row's layout among the shown ones, so that a() closes it.
	 */
	public void bindView(SwipeLayout layout) {
		c.add(layout);
	}

	/**
	 * Removing a layout that is not in c has no effect.
	 */
	public void b(SwipeLayout layout) {
		c.remove(layout);
	}



}
