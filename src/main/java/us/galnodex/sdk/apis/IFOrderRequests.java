/*
 * Builds order-server URLs from the current server URL: getOrderPath only returns the page
 * address, while the two order calls post their params through IFHttpUtil and answer on the main
 * thread.
 */
package us.galnodex.sdk.apis;

import java.util.HashMap;

import us.galnodex.sdk.callback.IFCallback;
import us.galnodex.sdk.pojo.IFAppConfig;
import us.galnodex.utils.IFHttpUtil;

/**
 * The order server's calls and the web order page.
 */
public class IFOrderRequests {

    public static String getOrderPath() {
        return IFAppConfig.getServerURL() + "order/page";
    }

    public static void registerOrder(HashMap<String, String> params, IFCallback.HttpCallback callback) {
        IFHttpUtil.post(IFAppConfig.getServerURL() + "order/register", params, callback);
    }

    public static void confirmOrder(HashMap<String, String> params, IFCallback.HttpCallback callback) {
        IFHttpUtil.post(IFAppConfig.getServerURL() + "order/confirm", params, callback);
    }
}
