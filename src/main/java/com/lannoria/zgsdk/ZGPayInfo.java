/*
 * Holder of a purchase's goods name and paymentId, set only in the constructor;
 * RequestApi.notifyPayResult sends both.
 */
package com.lannoria.zgsdk;

public class ZGPayInfo {
    private String goodsname;
    private String paymentId;

    public ZGPayInfo(String goodsname, String paymentId) {
        this.goodsname = goodsname;
        this.paymentId = paymentId;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public String getPaymentId() {
        return paymentId;
    }
}
