package com.obvanix.sdk.channel.platform.bean;

/**
 * An item that the player pays for.
 */
public class GoodsItem {
    private double goodsPrice;

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }
}
