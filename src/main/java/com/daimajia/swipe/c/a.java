package com.daimajia.swipe.c;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.d.b;

public abstract class a<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements
        com.daimajia.swipe.e.a {
    /**
     * Each adapter gets its own b, constructed with this adapter.
     */
    public b c = new b(this);

}
