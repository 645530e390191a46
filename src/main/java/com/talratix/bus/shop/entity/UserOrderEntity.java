/*
 * Represents one order from ServiceApi.createOrder(), getOrdersByUid() or orderDetail(): a status
 * code, an order number and a nested Item with the goods details, whose prices and creation time
 * stay strings.
 */
package com.talratix.bus.shop.entity;

/**
 * 用户订单；status：0 已取消，1/2 待支付，5 已完成。
 */
public class UserOrderEntity {

    private int status;
    private String orderNo;
    private Item item;

    public int getStatus() {
        return status;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public Item getItem() {
        return item;
    }

    public static class Item {

        private String goodsCover;
        private String goodsName;
        /**
         * Quantity is an int while prices are text, so totalSelling comes from the reply rather
         * than from goodsSelling times quantity.
         */
        private int goodsQuantity;
        private String goodsSelling;
        private String totalSelling;
        private String createAt;

        public String getGoodsCover() {
            return goodsCover;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public int getGoodsQuantity() {
            return goodsQuantity;
        }

        public String getGoodsSelling() {
            return goodsSelling;
        }

        public String getTotalSelling() {
            return totalSelling;
        }

        public String getCreateAt() {
            return createAt;
        }
    }
}
