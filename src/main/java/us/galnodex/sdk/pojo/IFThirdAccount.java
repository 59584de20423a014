/*
 * Describes an account linked from another service. Every value can be set, but only channel can
 * be read back, and IFEnum.getChannelEnum turns it into an AccountChannel: "fb" gives FACEBOOK,
 * and any other value, null included, gives OTHER.
 */
package us.galnodex.sdk.pojo;

public class IFThirdAccount {
    private String uid;
    private String channel;
    private String thirdparty_uid;
    private String thirdparty_token;
    private String thirdparty_name;
    private String thirdparty_email;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setThirdparty_uid(String thirdparty_uid) {
        this.thirdparty_uid = thirdparty_uid;
    }

    public void setThirdparty_token(String thirdparty_token) {
        this.thirdparty_token = thirdparty_token;
    }

    public void setThirdparty_name(String thirdparty_name) {
        this.thirdparty_name = thirdparty_name;
    }

    public void setThirdparty_email(String thirdparty_email) {
        this.thirdparty_email = thirdparty_email;
    }
}
