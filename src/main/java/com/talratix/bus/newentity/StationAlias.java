/*
 * Maps a station name from the route database to the alias displayed in its place, stored as a
 * greenDAO entity.
 */
package com.talratix.bus.newentity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

/**
 * 站点别名：库中的站名 name 显示为 alias。
 */
@Entity
public class StationAlias {

    @Id
    private Long id;
    /**
     * The unique index allows one row per name, so a plain insert of a second row with the same
     * name violates the constraint.
     */
    @Index(unique = true)
    private String name;
    private String alias;

    public StationAlias(Long id, String name, String alias) {
        this.id = id;
        this.name = name;
        this.alias = alias;
    }

    public StationAlias() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
