package com.talratix.bus.shop.http;

/**
 * 商城接口的统一应答：status 为 1 表示成功，info 为提示信息，data 为内容。
 */
public class BaseResponse<T> {

    public int status;
    public String info;
    public T data;
}
