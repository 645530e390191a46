/*
 * Supplies app metadata through the AppInfoProvider interface: name, description, author, version,
 * package size, three page addresses and a permission list as JSON text. Each getter returns a
 * public mutable field, so callers can set appName, appDescription and authorName (null by
 * default) before passing the object on. The permission list is held twice as static text:
 * permissionsJsonArray is a complete JSON array that reaches getPermissionsJson through the
 * permissionsJson field, while permissionEntries holds the same entries without brackets and is
 * read only by the static buildPermissionArray. That method shares no instance state with the
 * getters.
 */
package com.talnobex.qy.permission;

import com.talnobex.qy.core.api.AppInfoProvider;

import org.json.JSONArray;
import org.json.JSONException;

public class PermissionInfo implements AppInfoProvider {
    /**
     * Comma-separated permission objects, each with permission, desc, level (0 or 1 here) and
     * title keys. Without enclosing brackets it is not valid JSON on its own. It is public, static
     * and not final, so any code can reassign it and change what later buildPermissionArray calls
     * return.
     */
    public static String permissionEntries = "{\"permission\":\"android.permission.ACCESS_COARSE_LOCATION\",\"desc\":\"允许该应用获取您的大致位置信息，这类位源信息来自于使用网络位置信息源(例如基站和WLAN)的位置信息服务。您必须在设备上开启这些位置信息服务，应用才能获得位置信息。应用会使用此类服务确定您的大概位置。\",\"level\":1,\"title\":\"大致位置(基于网络)\"},{\"permission\":\"android.permission.ACCESS_FINE_LOCATION\",\"desc\":\"允许该应用通过全球定位系统(GPS)或网络位置信息源(例如基站和WLAN)获取您的精确位置信息，您必须在设备上开启这些位置信息服务，应用才能获得位置信息。应用会使用此类服务确定您的位置，这可能会消耗更多电量。\",\"level\":1,\"title\":\"精确位置(基于GPS和网络)\"},{\"permission\":\"android.permission.ACCESS_NETWORK_STATE\",\"desc\":\"允许该应用查看网络连接的相关信息，例如存在和连接的网络。\",\"level\":0,\"title\":\"查看网络连接。\"},{\"permission\":\"android.permission.ACCESS_WIFI_STATE\",\"desc\":\"允许该应用查看WLAN网络的相关信息。例如是否启用了WLAN以及连接的WLAN设备的名称。\",\"level\":0,\"title\":\"查看WLAN连接\"},{\"permission\":\"android.permission.BLUETOOTH\",\"desc\":\"允许该应用查看手机上的蓝牙配置，以及建立和接受与配对设备的连接。\",\"level\":0,\"title\":\"与蓝牙设备配对。\"},{\"permission\":\"android.permission.CAMERA\",\"desc\":\"允许该应用使用相机拍摄照片和视频。此权限可让该应用随时使用相机，而无需您的确认。\",\"level\":0,\"title\":\"拍摄照片和视频\"},{\"permission\":\"android.permission.CHANGE_NETWORK_STATE\",\"desc\":\"允许应用程序更改网络连接状态。\",\"level\":0,\"title\":\"更改网络连接状态。\"},{\"permission\":\"android.permission.CHANGE_WIFI_STATE\",\"desc\":\"允许该应用与 WLAN 接入点建立和断开连接，以及更改WLAN网络的设备配置。\",\"level\":0,\"title\":\"连接WLAN网络和断开连接。\"},{\"permission\":\"android.permission.INTERNET\",\"desc\":\"允许该应用创建网络套接字和使用自定义网络协议。浏览器和其他某些应用提供了向互联网发送数据的途径，因此应用无需该权限即可向互联网发送数据。\",\"level\":1,\"title\":\"完全的网络访问权限\"},{\"permission\":\"android.permission.QUERY_ALL_PACKAGES\",\"desc\":\"允许查询设备上的任何应用程序。\",\"level\":1,\"title\":\"查看设备上所有应用\"},{\"permission\":\"android.permission.READ_EXTERNAL_STORAGE\",\"desc\":\"允许应用程序从外部存储读取数据。\",\"level\":0,\"title\":\"读取您的USB存储设备中的内容\"},{\"permission\":\"android.permission.READ_PHONE_STATE\",\"desc\":\"允许该应用访问设备的电话功能，此权限可以让应用确定本机号码和设备ID、是否正处于通话状态以及拨打的号码。\",\"level\":1,\"title\":\"读取手机状态和身份\"},{\"permission\":\"android.permission.REQUEST_INSTALL_PACKAGES\",\"desc\":\"允许应用程序请求安装软件包。\",\"level\":0,\"title\":\"安装软件\"},{\"permission\":\"android.permission.VIBRATE\",\"desc\":\"允许使问振动器。\",\"level\":0,\"title\":\"控制振动\"},{\"permission\":\"android.permission.WAKE_LOCK\",\"desc\":\"允许应用阻止手机进入休眠状态。\",\"level\":0,\"title\":\"防止手机休眠\"},{\"permission\":\"android.permission.WRITE_EXTERNAL_STORAGE\",\"desc\":\"允许应用程序读取/写入外部存储。\",\"level\":0,\"title\":\"修改或删除您的USB存储设备中的内容\"}";
    /**
     * The same permission entries written out as a full array. It is read only when an instance
     * initializes permissionsJson, so reassigning it later affects only objects created
     * afterwards.
     */
    public static String permissionsJsonArray = "[" +
            "{" +
            "\"permission\":\"android.permission.ACCESS_COARSE_LOCATION\"," +
            "\"desc\":\"允许该应用获取您的大致位置信息，这类位源信息来自于使用网络位置信息源(例如基站和WLAN)的位置信息服务。您必须在设备上开启这些位置信息服务，应用才能获得位置信息。应用会使用此类服务确定您的大概位置。\"," +
            "\"level\":1," +
            "\"title\":\"大致位置(基于网络)\"" +
            "}," +
            "{" +
            "\"permission\":\"android.permission.ACCESS_FINE_LOCATION\"," +
            "\"desc\":\"允许该应用通过全球定位系统(GPS)或网络位置信息源(例如基站和WLAN)获取您的精确位置信息，您必须在设备上开启这些位置信息服务，应用才能获得位置信息。应用会使用此类服务确定您的位置，这可能会消耗更多电量。\"," +
            "\"level\":1," +
            "\"title\":\"精确位置(基于GPS和网络)\"" +
            "}," +
            "{" +
            "\"permission\":\"android.permission.ACCESS_NETWORK_STATE\"," +
            "\"desc\":\"允许该应用查看网络连接的相关信息，例如存在和连接的网络。\"," +
            "\"level\":0," +
            "\"title\":\"查看网络连接。\"" +
            "}," +
            "{" +
            "\"permission\":\"android.permission.ACCESS_WIFI_STATE\"," +
            "\"desc\":\"允许该应用查看WLAN网络的相关信息。例如是否启用了WLAN以及连接的WLAN设备的名称。\"," +
            "\"level\":0," +
            "\"title\":\"查看WLAN连接\"" +
            "}," +
            "{" +
            "\"permission\":\"android.permission.BLUETOOTH\"," +
            "\"desc\":\"允许该应用查看手机上的蓝牙配置，以及建立和接受与配对设备的连接。\"," +
            "\"level\":0," +
            "\"title\":\"与蓝牙设备配对。\"" +
            "}," +
            "{" +
            "\"permission\":\"android.permission.CAMERA\"," +
            "\"desc\":\"允许该应用使用相机拍摄照片和视频。此权限可让该应用随时使用相机，而无需您的确认。\"," +
            "\"level\":0," +
            "\"title\":\"拍摄照片和视频\"" +
            "}," +
            "{" +
            "\"permission\":\"android.permission.CHANGE_NETWORK_STATE\"," +
            "\"desc\":\"允许应用程序更改网络连接状态。\"," +
            "\"level\":0," +
            "\"title\":\"更改网络连接状态。\"" +
            "}," +
            "{" +
            "\"permission\":\"android.permission.CHANGE_WIFI_STATE\"," +
            "\"desc\":\"允许该应用与 WLAN 接入点建立和断开连接，以及更改WLAN网络的设备配置。\"," +
            "\"level\":0," +
            "\"title\":\"连接WLAN网络和断开连接。\"" +
            "}," +
            "{" +
            "\"permission\":\"android.permission.INTERNET\"," +
            "\"desc\":\"允许该应用创建网络套接字和使用自定义网络协议。浏览器和其他某些应用提供了向互联网发送数据的途径，因此应用无需该权限即可向互联网发送数据。\"," +
            "\"level\":1," +
            "\"title\":\"完全的网络访问权限\"" +
            "}," +
            "{" +
            "\"permission\":\"android.permission.QUERY_ALL_PACKAGES\"," +
            "\"desc\":\"允许查询设备上的任何应用程序。\"," +
            "\"level\":1," +
            "\"title\":\"查看设备上所有应用\"" +
            "}," +
            "{" +
            "\"permission\":\"android.permission.READ_EXTERNAL_STORAGE\"," +
            "\"desc\":\"允许应用程序从外部存储读取数据。\"," +
            "\"level\":0," +
            "\"title\":\"读取您的USB存储设备中的内容\"" +
            "}," +
            "{" +
            "\"permission\":\"android.permission.READ_PHONE_STATE\"," +
            "\"desc\":\"允许该应用访问设备的电话功能，此权限可以让应用确定本机号码和设备ID、是否正处于通话状态以及拨打的号码。\"," +
            "\"level\":1," +
            "\"title\":\"读取手机状态和身份\"" +
            "}," +
            "{" +
            "\"permission\":\"android.permission.REQUEST_INSTALL_PACKAGES\"," +
            "\"desc\":\"允许应用程序请求安装软件包。\"," +
            "\"level\":0," +
            "\"title\":\"安装软件\"" +
            "}," +
            "{" +
            "\"permission\":\"android.permission.VIBRATE\"," +
            "\"desc\":\"允许使问振动器。\"," +
            "\"level\":0," +
            "\"title\":\"控制振动\"" +
            "}," +
            "{" +
            "\"permission\":\"android.permission.WAKE_LOCK\"," +
            "\"desc\":\"允许应用阻止手机进入休眠状态。\"," +
            "\"level\":0," +
            "\"title\":\"防止手机休眠\"" +
            "}," +
            "{" +
            "\"permission\":\"android.permission.WRITE_EXTERNAL_STORAGE\"," +
            "\"desc\":\"允许应用程序读取/写入外部存储。\"," +
            "\"level\":0," +
            "\"title\":\"修改或删除您的USB存储设备中的内容\"" +
            "}" +
            "]";
    /**
     * Has no initializer, so getAppName returns null until a caller assigns a name.
     */
    public String appName;
    public String appDescription; // 应用描述
    // 应用作者名称
    public String authorName;

    //应用包大小，单位为byte
    @Override
    public long getPackageSize() {
        // Returns the field as set by its initializer below, 30,720,000 bytes, unless a caller has
        // overwritten it.
        return packageSize;
    }

    //隐私地址
    @Override
    public String getPrivacyUrl() {
        return privacyUrl;
    }

    //权限列表JSON
    @Override
    public String getPermissionsJson() {
        // Returns this instance's field, which starts out holding the permissionsJsonArray text;
        // setting the field on one instance leaves the others unchanged.
        return permissionsJson;
    }

    //应用描述
    @Override
    public String getAppDescription() {
        return appDescription;
    }

    //应用名称
    @Override
    public String getAppName() {
        return appName;
    }

    /**
     * Returns authorName, which is null unless a caller has set it.
     */
    @Override
    public String getAuthorName() {
        // Unlike the other getters, this one has no description comment; it follows the same
        // pattern and returns the field as it stands.
        return authorName;
    }

    //信息描述页地址
    @Override
    public String getDescriptionUrl() {
        return descriptionUrl;
    }

    //权限列表页地址
    @Override
    public String getPermissionsUrl() {
        return permissionsUrl;
    }

    //应用版本号
    @Override
    public String getVersionName() {
        return versionName;
    }

    /**
     * These fields are declared after the getters, but Java runs their initializers in the
     * constructor, so they hold their values before any getter can be called.
     */
    public String versionName = "3.2.1";
    /**
     * Java evaluates 30 * 1024 * 1000 in int arithmetic: 30,720,000 fits within the int range and
     * is then widened to long. The factor is 1024 * 1000, not 1024 * 1024.
     */
    public long packageSize = 30 * 1024 * 1000;
    public String permissionsUrl = "https://appinfo.gdt.qq.com/permissions?app_id=YOUR_APP_ID";
    /**
     * Copies the static string reference when the object is constructed; later changes to the
     * static field do not reach this instance.
     */
    public String permissionsJson = PermissionInfo.permissionsJsonArray;
    /**
     * privacyUrl and descriptionUrl start with the same address, so both getters return equal
     * strings unless one field is reassigned.
     */
    public String privacyUrl = "https://privacy.tencent.com/";
    public String descriptionUrl = "https://privacy.tencent.com/";

    /**
     * Parses permissionEntries into a new JSONArray on each call. It works from the static text
     * alone, so its result does not follow changes to an instance's permissionsJson field.
     */
    public static JSONArray buildPermissionArray() {
        JSONArray jsonArray = new JSONArray();
        // The entries lack the enclosing brackets, so they are parsed with them added: one
        // object per permission.
        try {
            jsonArray = new JSONArray("[" + PermissionInfo.permissionEntries + "]");
        } catch (JSONException e) {
            // If parsing fails, for example after permissionEntries has been reassigned to
            // malformed text, the stack trace is printed and the empty array created above is
            // returned. Callers then see zero elements rather than an exception.
            e.printStackTrace();
        }
        // Returns either the fully parsed array or, after a failure, the initial empty one; there
        // is no partially filled result.
        return jsonArray;
    }
}
