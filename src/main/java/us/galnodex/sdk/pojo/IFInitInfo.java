/*
 * Holds the init settings the server sends for the game, readable only through getters. A missing
 * number stays 0 and a missing string or array stays null, so callers must check third and
 * fuQianList before iterating over them.
 */
package us.galnodex.sdk.pojo;

/**
 * The init params the server returns for the game.
 */
public class IFInitInfo {
    private int errorCode;
    private String errorMessage;
    private String supportMail;
    private String facebookAppId;
    /**
     * Each entry is an IFThirdAccount, whose channel IFEnum.getChannelEnum turns into an
     * AccountChannel.
     */
    private IFThirdAccount[] third;
    private int assativeOpen;
    private String appsFlyerKey;
    private int[] fuQianList;
    private int tpOpen;
    private String website;
    private int storeStatus;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getSupportMail() {
        return supportMail;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public IFThirdAccount[] getThird() {
        return third;
    }

    public int getAssativeOpen() {
        return assativeOpen;
    }

    public String getAppsFlyerKey() {
        return appsFlyerKey;
    }

    public int[] getFuQianList() {
        return fuQianList;
    }

    public int getTpOpen() {
        return tpOpen;
    }

    public String getWebsite() {
        return website;
    }

    public int getStoreStatus() {
        return storeStatus;
    }
}
