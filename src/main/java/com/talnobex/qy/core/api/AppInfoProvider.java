/*
 * Interface that an implementation fills in to report package size, privacy and permission links,
 * description, name, author and version.
 */
package com.talnobex.qy.core.api;

/**
 * 向广告 SDK 提供应用合规信息。
 */
public interface AppInfoProvider {

    long getPackageSize();

    String getPrivacyUrl();

    String getPermissionsJson();

    String getAppDescription();

    String getAppName();

    String getAuthorName();

    String getDescriptionUrl();

    String getPermissionsUrl();

    String getVersionName();
}
