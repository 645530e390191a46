package com.talratix.bus.newentity;

import java.util.List;

/**
 * station/getNamingData 返回的 data：{"list": [{"name": 站名, "alias": 别名}, ...]}，为完整列表。
 */
public class StationAliasResponse {

    private List<StationAlias> list;

    public List<StationAlias> getList() {
        return list;
    }
}
