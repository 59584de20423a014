/*
 * Holds one account's server reply and saved state. getShowName picks the label the account list
 * shows, and the other members are plain accessors. errorCode and the other ints stay 0 when never
 * set.
 */
package us.galnodex.sdk.pojo;

/**
 * An account as the server returns it and as IFUserDataUtil saves it.
 */
public class IFUser {
    private int errorCode;
    private String errorMessage;
    private String userId;
    private String token;
    private String email;
    private String loginName;
    private int formalBind;
    private int status;
    private IFThirdAccount[] third;
    private int bindStatus;
    private int tpOpen;
    private String resetPwdToken;

    /**
     * The email when one is bound, else the login name, else the user id.
     */
    public String getShowName() {
        // Empty strings count as missing: with email "" and loginName "neo" the result is "neo",
        // and with both empty it is the user id, which can itself be null.
        if (email != null && !email.isEmpty()) return email;
        if (loginName != null && !loginName.isEmpty()) return loginName;
        return userId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setFormalBind(int formalBind) {
        this.formalBind = formalBind;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThird(IFThirdAccount[] third) {
        this.third = third;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public int getTpOpen() {
        return tpOpen;
    }

    public String getResetPwdToken() {
        return resetPwdToken;
    }
}
