/*
 * Immutable pair of a district id and its display name, both set once in the constructor and
 * exposed only through getters.
 */
package com.talratix.bus.entity;

/**
 * 区县：id 即 BusApplication.setDistrict 所用的区县编号。
 */
public class DistrictEntity {

    private String id;
    private String name;

    public DistrictEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
