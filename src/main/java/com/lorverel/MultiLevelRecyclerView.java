// Completes the multi-level list library (not served) with its RecyclerView.
package com.lorverel;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.lorverel.node.MultiLevelNode;

import java.util.List;

/**
 * RecyclerView for a tree of MultiLevelNode rows: a node's children are shown right after it while
 * it is expanded.
 */
public class MultiLevelRecyclerView extends RecyclerView {
    private MultiLevelAdapter adapter;
    private boolean toggleItemOnClick = true;
    private boolean accordion;

    public MultiLevelRecyclerView(Context context) {
        super(context);
    }

    public MultiLevelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = (MultiLevelAdapter) adapter;
        super.setAdapter(adapter);
    }

    public void setToggleItemOnClick(boolean toggleItemOnClick) {
        this.toggleItemOnClick = toggleItemOnClick;
    }

    public void setAccordion(boolean accordion) {
        this.accordion = accordion;
    }

    /** Expands the rows at the given positions, one after the other, each left open if it was. */
    public void openTill(int... positions) {
        for (int position : positions) {
            if (!adapter.getItems().get(position).isExpanded()) toggleItemsGroup(position);
        }
    }

    /** Opens a collapsed row, showing its children below it, or closes an open one with all it shows. */
    public void toggleItemsGroup(int position) {
        List<MultiLevelNode> items = adapter.getItems();
        MultiLevelNode node = items.get(position);
        if (node.isExpanded()) {
            int count = Math.min(collapse(node), items.size() - position - 1);
            items.subList(position + 1, position + 1 + count).clear();
            adapter.notifyItemRangeRemoved(position + 1, count);
        } else if (node.hasChildren()) {
            node.setExpanded(true);
            items.addAll(position + 1, node.getChildren());
            adapter.notifyItemRangeInserted(position + 1, node.getChildren().size());
        }
        adapter.notifyItemChanged(position);
    }

    /** Marks node and its open descendants closed; answers how many rows they showed. */
    private int collapse(MultiLevelNode node) {
        int count = 0;
        if (node.isExpanded() && node.hasChildren()) {
            for (MultiLevelNode child : node.getChildren()) count += 1 + collapse(child);
        }
        node.setExpanded(false);
        return count;
    }
}
