// Stand-in for ShareSDK's error "WeChat is not installed".
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
    public WechatClientNotExistException() {
        super("WeChat client not installed");
    }
}
