package com.talratix.bus.entity;

/**
 * 四叉树中的一个点：x 经度、y 纬度（GCJ-02）及对应站点。
 */
public class QuadTreeNodeData {
    double x;
    double y;
    Station data;
}
