package com.lorverel.node;

import java.util.List;

/**
 * Tree node for a multi-level list. Subclasses supply the view type; level starts at 0 and
 * expanded starts at false.
 */
public abstract class MultiLevelNode {
    private List<MultiLevelNode> children;
    private boolean               expanded = false;
    private int                   viewType;
    private int                   level;
    private int                   position;


    /**
     * @param viewType the view type of this node
     */
    protected MultiLevelNode(int viewType) {
        this.viewType = viewType;
    }


    /**
     * set the children of this node
     *
     * @param children the children of this {@link MultiLevelNode}
     */
    public void addChildren(List<MultiLevelNode> children) {
        // The list is stored as given, so later changes to it show through getChildren.
        this.children = children;
    }


    /**
     * get the children of the node
     *
     * @return the children of this {@link MultiLevelNode}
     */
    public List<MultiLevelNode> getChildren() {
        return children;
    }


    /**
     * get the view type
     *
     * @return the view type of this {@link MultiLevelNode}
     */
    public int getViewType() {
        return viewType;
    }


    /**
     * get the level of this node
     *
     * @return the level of this node
     */
    public int getLevel() {
        return level;
    }


    /**
     * check if the node has children or not
     *
     * @return the node has children or not
     */
    public boolean hasChildren() {
        // A null list and an empty list both count as no children, so leaves can leave children
        // unset.
        return children != null && children.size() > 0;
    }


    /**
     * check if this node is expanded or not
     *
     * @return the node is expanded or not
     */
    public boolean isExpanded() {
        return expanded;
    }


    /**
     * notify if the node is expanded or collapsed
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }


    /**
     * set the view type of this node
     *
     * @param viewType the view type of the node
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * set the level of this node
     *
     * @param level the level of this node in the tree
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
