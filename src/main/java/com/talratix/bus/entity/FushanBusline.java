/*
 * greenDAO entity for one direction of a line, stored by FushanBuslineDao in table FUSHAN_BUSLINE
 * with lineid as the primary key. It implements Serializable, so instances can be written out with
 * Java serialization.
 */
package com.talratix.bus.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;

/**
 * 福山线路（一个方向）：XL 线路号，SXX 方向（"0" 上行 / "1" 下行），XLMC 线路名称。
 */
@Entity
public class FushanBusline implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A null lineid marks an entity that has not been saved; on insert, SQLite assigns the row id
     * and the DAO writes it back here.
     */
    @Id
    private Long lineid;
    private String XL;
    private String SXX;
    private String XLMC;
    private String startStationId;
    private String endStationId;

    /**
     * The DAO's readEntity calls this with the columns in table order, so the parameters must stay
     * in step with the Properties ordinals.
     */
    public FushanBusline(Long lineid, String XL, String SXX, String XLMC, String startStationId,
            String endStationId) {
        this.lineid = lineid;
        this.XL = XL;
        this.SXX = SXX;
        this.XLMC = XLMC;
        this.startStationId = startStationId;
        this.endStationId = endStationId;
    }

    /**
     * This form leaves every field null, for the DAO or a caller to fill through the setters.
     */
    public FushanBusline() {
    }

    public Long getLineid() {
        return lineid;
    }

    public void setLineid(Long lineid) {
        this.lineid = lineid;
    }

    public String getXL() {
        return XL;
    }

    public void setXL(String XL) {
        this.XL = XL;
    }

    public String getSXX() {
        return SXX;
    }

    public void setSXX(String SXX) {
        this.SXX = SXX;
    }

    public String getXLMC() {
        return XLMC;
    }

    public void setXLMC(String XLMC) {
        this.XLMC = XLMC;
    }

    public String getStartStationId() {
        return startStationId;
    }

    public void setStartStationId(String startStationId) {
        this.startStationId = startStationId;
    }

    public String getEndStationId() {
        return endStationId;
    }

    public void setEndStationId(String endStationId) {
        this.endStationId = endStationId;
    }
}
