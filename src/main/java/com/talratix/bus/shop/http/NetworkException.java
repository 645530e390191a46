/*
 * Carries the message to show the user; getErrorMessage() returns getMessage(), which is null when
 * the exception was built with null.
 */
package com.talratix.bus.shop.http;

/**
 * 商城接口的错误：服务端 status 不为 1，或网络、解析失败；getErrorMessage() 可直接提示给用户。
 */
public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
