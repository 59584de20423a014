package us.galnodex.utils;

import android.content.Context;

/**
 * string 资源操作封装
 */
public class IFResUtil {


    /**
     * 根据资源名称获取资源id
     *
     * @param context
     * @param resName 资源名称
     * @return 如果非法则返回0
     */
    public static int getStringId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "string", context.getPackageName());
    }

    public static String getString(Context context, String resName) {
        // An unknown name gives id 0, and getString then throws Resources.NotFoundException.
        return context.getString(getStringId(context, resName));
    }

    /**
     * 根据手机的分辨率从 dips 的单位 转成为 像素pxs
     */
    public static int dps(Context context, int dips) {
        // Adding 0.5f rounds to the nearest pixel. For example, 10 dips at density 2.75 is 27.5,
        // which becomes 28.
        return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
