/*
 * Parses the JSON string that PermissionInfo returns through the AppInfoProvider interface, checks
 * its size and its first and last entries, and checks that it serialises exactly as the array from
 * PermissionInfo.buildPermissionArray() does.
 */
package com.talnobex.qy.permission;

import com.talnobex.qy.core.api.AppInfoProvider;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PermissionInfoTest {

    /** The provider's JSON and the built array hold the same 16 permission entries. */
    @Test
    public void permissionEntries() throws Exception {
        AppInfoProvider info = new PermissionInfo();
        JSONArray json = new JSONArray(info.getPermissionsJson());
        assertEquals(16, json.length());
        // Index 15 is the last of the 16 entries; entry 0 must have level 1.
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", json.getJSONObject(15).getString("permission"));
        assertEquals(1, json.getJSONObject(0).getInt("level"));
        // Comparing the serialised strings checks every entry and field, not only the count.
        assertEquals(json.toString(), PermissionInfo.buildPermissionArray().toString());
    }
}
