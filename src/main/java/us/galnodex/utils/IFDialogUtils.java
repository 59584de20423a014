/*
 * Static UI helpers for toasts, a loading spinner, the screen size and an HTML info popup. The
 * toast and the spinner are each held in a static field, so a new one replaces the previous one.
 * showToast cancels any toast still visible, and showProgressBar first removes any existing bar,
 * so at most one spinner made here is attached at a time.
 */
package us.galnodex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import us.galnodex.R;
import us.galnodex.sdk.utils.IFSDKUtil;

public class IFDialogUtils {

    /**
     * Shared across all callers. It holds only the most recent toast.
     */
    private static Toast mToast;
    private static ProgressBar progressBar;

    public static void showToast(Context context, String message){
        if (mToast != null){
            mToast.cancel();
        }
        mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static void showProgressBar(Context context){
        hideProgressBar();
        // The bar is attached only when the context is an Activity. Otherwise it is kept in the
        // field but never shown, until hideProgressBar clears it.
        progressBar = new ProgressBar(context);
        progressBar.setProgressDrawable(context.getDrawable(R.drawable.if_ui_progressbar_bg));
        progressBar.setClickable(false);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        // The bar is shown centred over the activity's content while a request runs.
        if (context instanceof Activity) {
            ((Activity) context).addContentView(progressBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public static void hideProgressBar(){
        if (progressBar != null){
            progressBar.setVisibility(View.GONE);
            // Removing the bar from its parent, not just hiding it, stops repeated show calls from
            // piling up spinners in the content view.
            if (progressBar.getParent() instanceof ViewGroup) {
                ((ViewGroup) progressBar.getParent()).removeView(progressBar);
            }
            progressBar = null;
        }
    }



    /**
     * Returns {width, height} of the default display in pixels, as reported by DisplayMetrics.
     */
    public static int[] getDeviceWH(Context context) {
        int[] wh = new int[2];
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        wh[0] = dm.widthPixels;
        wh[1] = dm.heightPixels;
        return wh;
    }

    public static PopupWindow createPopWindow(final Activity activity, String title, String buttonText, String htmlStr) {
        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.if_layout_privacypolicy, null);

        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView textView = view.findViewById(R.id.title);
        textView.setText(title);
        TextView tvcontext = view.findViewById(R.id.tvcontext);
        // Every ###COMPANY-NAME### in the HTML is replaced with the configured company name before
        // rendering. replaceAll reads a dollar sign or backslash in that name as replacement
        // syntax.
        tvcontext.setText(Html.fromHtml(htmlStr.replaceAll("###COMPANY-NAME###", IFSDKUtil.getInstance().getInfo().getConfig().getCompanyName())));

        Button btnConfirm = view.findViewById(R.id.btnConfirm);
        btnConfirm.setText(buttonText);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // The popup is shown centred over the whole window as soon as it is built. The window is
        // returned for callers that need to dismiss it themselves; the confirm button also
        // dismisses it.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        return popupWindow;

    }
}
