/*
 * Describes one purchase as a mutable bean: the game sets the goods, user, server and extra data,
 * and registering the order writes the order id, price and unit back into it. Being Serializable
 * lets it be written into an Intent extra.
 */
package us.galnodex.sdk.pojo;

import java.io.Serializable;

/**
 * What the game pays for. It travels to the pay screen as a Serializable extra; the server's order
 * id, price and unit are written into it when the order is registered.
 */
public class IFGooglePayParams implements Serializable {
    /**
     * Every field must stay Serializable, as these Strings and the float are, or writing the
     * object into an extra fails at run time; with no serialVersionUID declared, Java derives one
     * from the fields, so changing them changes it.
     */
    private String uid;
    private String serverId;
    private String cpOrderId;
    private String gameGoodsId;
    private String googleGoodsId;
    /**
     * A float keeps about seven significant digits, so 1234567.89f is stored as 1234567.875.
     */
    private float goodsPrice;
    private String goodsPriceUnit;
    private String extData;
    private String orderId;
    private String purchaseData;
    private String purchaseCode;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getGameGoodsId() {
        return gameGoodsId;
    }

    public void setGameGoodsId(String gameGoodsId) {
        this.gameGoodsId = gameGoodsId;
    }

    public String getGoogleGoodsId() {
        return googleGoodsId;
    }

    public void setGoogleGoodsId(String googleGoodsId) {
        this.googleGoodsId = googleGoodsId;
    }

    public float getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(float goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsPriceUnit() {
        return goodsPriceUnit;
    }

    public void setGoodsPriceUnit(String goodsPriceUnit) {
        this.goodsPriceUnit = goodsPriceUnit;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public void setPurchaseCode(String purchaseCode) {
        this.purchaseCode = purchaseCode;
    }
}
