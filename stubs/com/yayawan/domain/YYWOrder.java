/*
 * Stand-in for the channel SDK (a sign-in and billing service, not rebuilt here): a plain replacement
 * that lets the game's code run; see YaYaWan for what it answers.
 */
package com.yayawan.domain;

public class YYWOrder {
    public final String orderId;
    public final String productName;
    public final Long amount;
    public final String ext;
    public String goods_id;

    public YYWOrder(String orderId, String productName, Long amount, String ext) {
        this.orderId = orderId;
        this.productName = productName;
        this.amount = amount;
        this.ext = ext;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    @Override
    public String toString() {
        return "YYWOrder{orderId=" + orderId + ", productName=" + productName + ", amount=" + amount
                + ", goods_id=" + goods_id + ", ext=" + ext + "}";
    }
}
