// Stand-in for ShareSDK's entry point: getPlatform(name) for the QQ and WeChat sign-in stand-ins.
package cn.sharesdk.framework;

public final class ShareSDK {
    private ShareSDK() {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
