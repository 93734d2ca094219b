// Completes the multi-level list library (not served) with its adapter.
package com.lorverel;

import androidx.recyclerview.widget.RecyclerView;

import com.lorverel.node.MultiLevelNode;

import java.util.List;

/**
 * Adapter over the rows a MultiLevelRecyclerView shows. The list given is held as it is: expanding
 * a node inserts its children into that same list and collapsing removes them.
 */
public abstract class MultiLevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<MultiLevelNode> items;

    @SuppressWarnings("unchecked")
    public MultiLevelAdapter(List<? extends MultiLevelNode> items) {
        this.items = (List<MultiLevelNode>) items;
    }

    List<MultiLevelNode> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
