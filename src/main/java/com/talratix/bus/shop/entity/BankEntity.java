/*
 * Holds a bank's name and icon, parsed by Gson from ServiceApi.banks(), plus a checked flag that
 * is the only field with a setter.
 */
package com.talratix.bus.shop.entity;

/**
 * 支付银行：名称、图标地址与是否选中。
 */
public class BankEntity {

    private String name;
    private String icon;
    private boolean checked;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
