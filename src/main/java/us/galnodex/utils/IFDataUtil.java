package us.galnodex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import de.cketti.mailto.EmailIntentBuilder;

import us.galnodex.R;
import us.galnodex.sdk.IFSdkVer;
import us.galnodex.sdk.utils.IFSDKUtil;
import us.galnodex.sdk.utils.IFUserDataUtil;

public class IFDataUtil {
    /**
     * True only when the stored "sdkVersion" equals IFSdkVer.BUILD. A missing key reads as "" and
     * gives false.
     */
    public static boolean check(Context context){
        String version = IFPreferencesUtil.getString(context, "sdkVersion", "");
        return !version.isEmpty() && version.equals(IFSdkVer.BUILD);
    }

    public static void sendEmail(Context context) {
        String body = "";
        String curUid = IFUserDataUtil.getInstance().getCurUid();
        // The user id line is left out when there is no current uid. The body is plain text, so
        // lines end with a newline.
        if (curUid != null && !"".equals(curUid)) body = body + context.getString(R.string.txt_my_user_id) + curUid + "\n";
        body = body + IFDeviceUtil.getAppName(context) + "," + IFDeviceUtil.getVersion(context) + "\n";
        body = body + Build.BRAND + "," + Build.MODEL + "\n";
        body = body + "Android " + Build.VERSION.RELEASE + "\n";
        body = body + "_____________________________________\n\n";
        // Any failure to build or start the mail intent is logged and swallowed.
        try {
            Intent intent = EmailIntentBuilder.from(context)
                    .to(IFSDKUtil.getInstance().getInfo().getInitParams().getSupportMail())
                    .body(body)
                    .build();
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("GalnoDexSDK","Send Email Error!");
        }

    }


    public static void openUrl(Context context, String url){
        // If no app handles the URL, startActivity throws ActivityNotFoundException, which is not
        // caught here.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
