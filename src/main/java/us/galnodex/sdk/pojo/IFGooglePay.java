/*
 * Holds the server's order reply through getters only, with no setters or constructor arguments; a
 * field that is never filled keeps its Java default, 0 for errorCode, 0.0f for price and null for
 * the strings.
 */
package us.galnodex.sdk.pojo;

/**
 * The server's reply to registering or confirming an order.
 */
public class IFGooglePay {
    private int errorCode;
    private String errorMessage;
    private String orderId;
    private float price;
    private String unit;
    private String payChannel;
    private String goodsId;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getOrderId() {
        return orderId;
    }

    public float getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public String getGoodsId() {
        return goodsId;
    }
}
