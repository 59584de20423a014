/*
 * Builds and drives a floating menu button for an activity. Its first entry opens the user list,
 * and optional entries send a support email or open the website. The constructor fixes the entries
 * from the init params. onResume builds the menu on the first call and shows it again on later
 * calls, onPause hides it, and onDestroy tears it down. Each onResume also schedules a refresh of
 * the account entry's badge number one second later, based on the current user's bind status.
 */
package us.galnodex.sdk.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yw.game.floatmenu.FloatItem;
import com.yw.game.floatmenu.FloatLogoMenu;
import com.yw.game.floatmenu.FloatMenuView;

import java.util.ArrayList;

import us.galnodex.R;
import us.galnodex.sdk.activity.IFSdkUserListActivity;
import us.galnodex.sdk.pojo.IFInitInfo;
import us.galnodex.sdk.pojo.IFUser;
import us.galnodex.sdk.utils.IFSDKUtil;
import us.galnodex.sdk.utils.IFUserDataUtil;
import us.galnodex.utils.IFDataUtil;
import us.galnodex.utils.IFStringUtil;

public class IFBall{
    /**
     * Holds the entries in menu order. refreshDot reads index 0 as the account entry, which the
     * constructor always adds first.
     */
    private final ArrayList<FloatItem> floatItems = new ArrayList<>();
    private Activity activity;

    private FloatLogoMenu floatLogoMenu;
    public IFBall(Activity activity){
        this.activity = activity;
        ArrayList<String> floatItemTexts = new ArrayList<>();
        floatItemTexts.add(activity.getString(R.string.txt_floatball_account));

        ArrayList<Integer> floatImageIds = new ArrayList<>();
        floatImageIds.add(R.drawable.if_icon_account);

        // The account entry is always present. The support entry is added only when a support mail
        // is set. The website entry is added only when a website is set and the store status is
        // not 2. So with no mail but a website, the website entry sits at index 1.
        IFInitInfo initInfo = IFSDKUtil.getInstance().getInfo().getInitParams();
        if (!IFStringUtil.isEmpty(initInfo.getSupportMail())) {
            floatItemTexts.add(activity.getString(R.string.txt_floatball_support));
            floatImageIds.add(R.drawable.if_icon_support);
        }
        if (!IFStringUtil.isEmpty(initInfo.getWebsite()) && initInfo.getStoreStatus() != 2) {
            floatItemTexts.add(activity.getString(R.string.txt_floatball_discord));
            floatImageIds.add(R.drawable.if_icon_discord);
        }
        // The text and image lists grow together, so index i in one matches index i in the other.
        for (int i = 0; i < floatItemTexts.size(); i++) {
            floatItems.add(new FloatItem(floatItemTexts.get(i), 0x99000000, 0x99000000, BitmapFactory.decodeResource(IFSDKUtil.getInstance().appContext.getResources(), floatImageIds.get(i))));
        }
    }

    public void onResume(){
        if (floatLogoMenu == null) {
            floatLogoMenu = new FloatLogoMenu.Builder()
                    .withActivity(activity)
                    .logo(BitmapFactory.decodeResource(IFSDKUtil.getInstance().appContext.getResources(), R.drawable.if_icon_circle_logo))
                    .drawCicleMenuBg(true)
                    .backMenuColor(0xffe4e3e1)
                    .setBgDrawable(IFSDKUtil.getInstance().appContext.getResources().getDrawable(R.drawable.if_ui_menu_bg))
                    .setFloatItems(floatItems)
                    .defaultLocation(0)
                    .drawRedPointNum(false)
                    .showWithListener(new FloatMenuView.OnMenuClickListener() {
                        @Override
                        public void onItemClick(final int point, String content) {

                            // Click indexes follow which optional entries exist. Index 1 is
                            // support when a mail is set; otherwise it can only be the website
                            // entry, which is why point 1 falls back to opening the website. Index
                            // 2 exists only when both optional entries do.
                            if (point == 0) {
                                Intent intent = new Intent(IFSDKUtil.getInstance().appContext, IFSdkUserListActivity.class);
                                IFSDKUtil.getInstance().appContext.startActivity(intent);
                                IFSDKUtil.getInstance().appContext.overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right);
                            } else if (point == 1) {
                                if (!IFStringUtil.isEmpty(IFSDKUtil.getInstance().getInfo().getInitParams().getSupportMail())) {
                                    IFDataUtil.sendEmail(activity);
                                } else if (!TextUtils.isEmpty(IFSDKUtil.getInstance().getInfo().getInitParams().getWebsite())) {
                                    IFDataUtil.openUrl(IFSDKUtil.getInstance().appContext, IFSDKUtil.getInstance().getInfo().getInitParams().getWebsite());
                                }
                            } else if (point == 2) {
                                IFDataUtil.openUrl(IFSDKUtil.getInstance().appContext, IFSDKUtil.getInstance().getInfo().getInitParams().getWebsite());
                            }
                        }

                        @Override
                        public void dismiss() {
                        }
                    });

        } else {
            floatLogoMenu.show();
        }
        // This runs on every onResume, whether the menu was just built or shown again. The badge
        // is updated on the main thread after a one second delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                IFBall.this.refreshDot();
            }
        },1000);

    }

    public void onPause(){
        if (floatLogoMenu != null) {
            floatLogoMenu.hide();
        }
    }

    public void onDestroy(){
        if (floatLogoMenu != null) {
            floatLogoMenu.destoryFloat();
        }
        // Clearing the reference makes the next onResume build a new menu instead of calling
        // show() on a destroyed one.
        floatLogoMenu = null;
        activity = null;
    }

    private void refreshDot(){

        // The badge becomes 1 when the current user's bind status is 0, and 0 otherwise. With no
        // current user the badge is left as it was.
        FloatItem item = floatItems.get(0);
        if (item != null){
            IFUser user = IFUserDataUtil.getInstance().getCurUser();
            if (user != null){
                if (user.getBindStatus() == 0){
                    item.dotNum = String.valueOf(1);
                }else{
                    item.dotNum = String.valueOf(0);
                }
            }
        }
    }


}
