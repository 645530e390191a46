/*
 * One node of a point quadtree over a bounding box. It keeps up to bucketCapacity points in its
 * own list and has four child slots.
 */
package com.talratix.bus.entity;

import java.util.ArrayList;

/**
 * 四叉树结点：自身最多存 bucketCapacity 个点，满后溢出到四个子结点。
 */
public class QuadTreeNode {
    QuadTreeNodeBoundingBox boundingBox;
    int bucketCapacity;
    int count;
    /**
     * Starts empty; this node's own bucket of points.
     */
    ArrayList<QuadTreeNodeData> points = new ArrayList<QuadTreeNodeData>();

    /**
     * All four children stay null until assigned.
     */
    QuadTreeNode northWestNode;
    QuadTreeNode northEastNode;
    QuadTreeNode southWestNode;
    QuadTreeNode southEastNode;

    public QuadTreeNode(QuadTreeNodeBoundingBox boundingBox, int bucketCapacity) {
        this.boundingBox = boundingBox;
        this.bucketCapacity = bucketCapacity;
    }
}
