/*
 * Describes a store that Gson fills from ServiceApi.stores() and storeDetail(): opening days and
 * hours as text, address and phone, latitude and longitude as doubles, a tag, its goods list, and
 * four small nested objects for merchant, level, region and category. The outer class and every
 * nested class are Serializable, so a whole store can be passed in an Intent.
 */
package com.talratix.bus.shop.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 门店：营业信息、百度坐标、所售商品，以及商户、等级、区域、分类。
 */
public class StoreEntity implements Serializable {

    private int id;
    private String shopname;
    private String openDay;
    private String openTime;
    private String closeTime;
    private String address;
    private String phone;
    /**
     * Primitive doubles: a store without coordinates reads as 0.0, 0.0 rather than null.
     */
    private double gpsLat;
    private double gpsLng;
    private String tag;
    /**
     * GoodsEntity and GoodsItem must stay Serializable as well, or serializing a store fails.
     */
    private List<GoodsEntity> goodsEntities;
    private MerchantEntity merchantEntity;
    private StoreLevel storeLevel;
    private RegionEntity regionEntity;
    private CateEntity cateEntity;

    public int getId() {
        return id;
    }

    public String getShopname() {
        return shopname;
    }

    public String getOpenDay() {
        return openDay;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public double getGpsLat() {
        return gpsLat;
    }

    public double getGpsLng() {
        return gpsLng;
    }

    public String getTag() {
        return tag;
    }

    public List<GoodsEntity> getGoodsEntities() {
        return goodsEntities;
    }

    public MerchantEntity getMerchantEntity() {
        return merchantEntity;
    }

    public StoreLevel getStoreLevel() {
        return storeLevel;
    }

    public RegionEntity getRegionEntity() {
        return regionEntity;
    }

    public CateEntity getCateEntity() {
        return cateEntity;
    }

    /**
     * Static, so each nested object holds no reference to an enclosing StoreEntity.
     */
    public static class MerchantEntity implements Serializable {

        private String merchantLogo;
        private String merchantDesc;

        public String getMerchantLogo() {
            return merchantLogo;
        }

        public String getMerchantDesc() {
            return merchantDesc;
        }
    }

    public static class StoreLevel implements Serializable {

        private String levelName;

        public String getLevelName() {
            return levelName;
        }
    }

    public static class RegionEntity implements Serializable {

        private String name;

        public String getName() {
            return name;
        }
    }

    public static class CateEntity implements Serializable {

        private String name;

        public String getName() {
            return name;
        }
    }
}
