/*
 * Province name and code, defaulting to "". StudentOrigionViewPagerAdpter turns these into
 * AddressItem rows.
 */
package com.zaldara.improvehexampoints.bean;

/**
 * 省
 */
public class Province {
    private String provinceName = "";
    private String provinceCode = "";

    public String getProvinceName() {
        return provinceName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }
}
