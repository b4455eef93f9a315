package com.pellazo.common;

/**
 * A pay request for a third-party SDK, as AndroidThirdApi.sdkPay posts it to its handler.
 */
public class PayRequest {
    public String productId;
    public String goodsId;
    public String goodsName;
    public String price;
    public String currency;
    public String orderId;

    public PayRequest(String productId, String goodsId, String goodsName, String price, String currency, String orderId) {
        this.productId = productId;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.price = price;
        this.currency = currency;
        this.orderId = orderId;
    }
}
