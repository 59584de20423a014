/*
 * Groups the callback interfaces: the game implements the init, login, pay, share and invite ones
 * and passes them to IFSdk, while HttpCallback is what the request classes give IFHttpUtil.
 */
package us.galnodex.sdk.callback;

import java.io.IOException;
import java.util.List;

import us.galnodex.sdk.pojo.IFUser;

/**
 * Callbacks the game hands to IFSdk, and the one the request classes hand to IFHttpUtil.
 */
public class IFCallback {

    public interface InitCallback {
        void initSucess(String msg);

        void initFail(String msg);
    }

    public interface LoginCallBack {
        void loginSuccess(IFUser user);

        void loginFail(IFUser user);

        void loginCancel();

        void loginUnKnowException();
    }

    public interface PayCallBack {
        void paySucess(String msg);

        void payFail(String msg);

        void payNetWorkError(String msg);

        void payClose(String msg);
    }

    public interface ShareCallback {
        void shareSuccess(String postId);

        void shareCancel();

        void shareFail(String msg);
    }

    public interface InviteCallback {
        void inviteSuccess(String requestId, List<String> recipients);

        void inviteCancel();

        void inviteFail(String msg);
    }

    /**
     * Both methods are called on the main thread.
     */
    public interface HttpCallback {
        /**
         * IFHttpUtil calls success or failed once per request that ends in a body or an
         * IOException; an HTTP status of 400 or above arrives here as an IOException.
         */
        void success(String response);

        void failed(IOException e);
    }
}
