package com.talratix.bus.utils;

/**
 * 手机号格式检查。
 */
public class PhoneFormatCheckUtil {

    /** 大陆手机号：1 开头，第二位 3-9，共 11 位。 */
    public static boolean isChinaPhoneLegal(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
