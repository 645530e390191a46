package com.talratix.bus;

/**
 * 银联支付页：extra "url" 为服务器给出的支付页地址，"title" 可无（无则用网页标题）。
 */
public class UnionPaymentH5Activity extends NewWebActivity {
}
