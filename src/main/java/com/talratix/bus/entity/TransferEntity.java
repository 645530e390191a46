/*
 * One saved transfer query, stored by greenDAO: start and end names, coordinates kept as text, and
 * an integer route policy. TransferEntityDao reads and writes it by column position, so the field
 * order in the full constructor must stay in step with that DAO.
 */
package com.talratix.bus.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 一条换乘查询记录：起终点名称、BD-09 坐标（字符串）和换乘策略（TransferRoutePolicy 的历史值）。
 */
@Entity
public class TransferEntity {

    /**
     * Null until the entity is inserted; the DAO then writes the new rowid back here.
     */
    @Id
    private Long id;
    private String startName;
    /**
     * Stored as strings rather than doubles, so callers parse them before use and the table keeps
     * whatever text was given.
     */
    private String startLat;
    private String startLon;
    private String endName;
    private String endLat;
    private String endLon;
    /**
     * Primitive, so it is never null and the DAO maps it to a NOT NULL column.
     */
    private int policy;

    /**
     * Parameter order matches the table's column order; TransferEntityDao.readEntity calls it
     * positionally.
     */
    public TransferEntity(Long id, String startName, String startLat, String startLon,
            String endName, String endLat, String endLon, int policy) {
        this.id = id;
        this.startName = startName;
        this.startLat = startLat;
        this.startLon = startLon;
        this.endName = endName;
        this.endLat = endLat;
        this.endLon = endLon;
        this.policy = policy;
    }

    /**
     * Lets an entity be created empty and filled through setters before insert.
     */
    public TransferEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStartName() {
        return startName;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public String getStartLat() {
        return startLat;
    }

    public void setStartLat(String startLat) {
        this.startLat = startLat;
    }

    public String getStartLon() {
        return startLon;
    }

    public void setStartLon(String startLon) {
        this.startLon = startLon;
    }

    public String getEndName() {
        return endName;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }

    public String getEndLat() {
        return endLat;
    }

    public void setEndLat(String endLat) {
        this.endLat = endLat;
    }

    public String getEndLon() {
        return endLon;
    }

    public void setEndLon(String endLon) {
        this.endLon = endLon;
    }

    public int getPolicy() {
        return policy;
    }

    public void setPolicy(int policy) {
        this.policy = policy;
    }
}
