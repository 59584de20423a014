/*
 * Full-screen account screen that shows the currently stored user and lets the player switch
 * accounts from a drop-down pop-up. From here the player can also go to binding, password change,
 * logout or game entry. Each refresh of the shown account goes through setCurAccountName. It reads
 * IFUserDataUtil's current user and falls back to IFSdkMainActivity when there is none.
 * initPlatform must find all views before calling it, because it writes to the title, the tip and
 * both buttons. Picking an item in the pop-up calls back into onItemClick, which collapses the
 * list state and refreshes the shown account.
 */
package us.galnodex.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import us.galnodex.R;
import us.galnodex.sdk.adapter.IFAccountItemAdapter;
import us.galnodex.sdk.apis.IFRequests;
import us.galnodex.sdk.pojo.IFUser;
import us.galnodex.sdk.utils.IFUserDataUtil;
import us.galnodex.sdk.utils.IFUserUtil;
import us.galnodex.sdk.widget.IFAccountPopup;
import us.galnodex.utils.IFDataUtil;

public class IFSdkUserListActivity extends Activity implements View.OnClickListener, IFAccountItemAdapter.IOnItemSelectListener {
    private static final String TAG = IFSdkUserListActivity.class.getSimpleName();
    private Button enterGameButton;
    private Button logoutButton;
    private TextView title;
    private TextView customerService;
    private Button reviseButton;
    private Button bindButton;
    private TextView bindAccountTip;
    private IFAccountPopup accountPopWindow;
    private RelativeLayout curAccountNameLayout;
    private ImageView arrowDown;
    /**
     * This flag marks whether the drop-down counts as open. A tap on the account header toggles
     * it, and picking an item clears it.
     */
    private boolean showList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 去除信息栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features are requested above because they must be set before setContentView adds
        // content.
        setContentView(R.layout.if_layout_logined_accounts);
        initPlatform();
    }

    private void initPlatform() {
        curAccountNameLayout = findViewById(R.id.curAccountNameLayout);
        curAccountNameLayout.setOnClickListener(this);
        arrowDown = findViewById(R.id.cur_account_arrow_down);
        title = findViewById(R.id.curaccountname);
        bindAccountTip = findViewById(R.id.bindAccountTip);
        customerService = findViewById(R.id.customerService);
        customerService.setOnClickListener(this);
        bindButton = findViewById(R.id.bindbutton);
        bindButton.setOnClickListener(this);
        reviseButton = findViewById(R.id.revisepassword);
        reviseButton.setOnClickListener(this);
        enterGameButton = findViewById(R.id.entergamebutton);
        enterGameButton.setOnClickListener(this);
        logoutButton = findViewById(R.id.logoutbutton);
        logoutButton.setOnClickListener(this);

        // The adapter and pop-up are built once per activity. This activity is both the adapter's
        // context and the item-select listener, and the pop-up wraps its content in both
        // dimensions.
        IFAccountItemAdapter adapter = new IFAccountItemAdapter(this);
        accountPopWindow = new IFAccountPopup(this);
        accountPopWindow.setAccountListAdapter(adapter);
        accountPopWindow.setItemSelectListener(this);
        accountPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        accountPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Context.getDrawable(int) needs API level 21 or higher.
        Drawable drawable = this.getDrawable(R.drawable.if_ui_dialog_bg);
        accountPopWindow.setBackgroundDrawable(drawable);
        accountPopWindow.update();
        // This call is last because it may leave the screen when no user is stored; otherwise it
        // fills in the views found above.
        setCurAccountName();
    }

    /**
     * With no current user it switches to the main screen, finishes this one and returns before
     * any view is touched.
     */
    private void setCurAccountName() {
        IFUser userInfo = IFUserDataUtil.getInstance().getCurUser();
        if (null == userInfo) {
            gotoLoginNewUserActivity();
            return;
        }
        int bindStatus = userInfo.getBindStatus();
        String curUserName = IFUserDataUtil.getInstance().getCurUser().getShowName();
        // Status 0 and 1 offer binding; any other status counts as bound, 2 also shows the email
        if (bindStatus == 0 || bindStatus == 1) {
            bindButton.setVisibility(View.VISIBLE);
            reviseButton.setVisibility(View.GONE);
            bindAccountTip.setText(getString(R.string.txt_bindtxt_tip));
        } else {
            String text = getString(R.string.txt_already_bind_tip);
            // Example: status 2 gives the already-bound tip, a new line and the user's email,
            // while status 3 gives the tip alone. In both cases the change-password button
            // replaces the bind button.
            if (bindStatus == 2) {
                text += "\n" + IFUserDataUtil.getInstance().getCurUser().getEmail();
            }
            bindAccountTip.setText(text);
            bindButton.setVisibility(View.GONE);
            reviseButton.setVisibility(View.VISIBLE);
        }
        title.setText(curUserName);
    }

    /**
     * Only the show branch calls showAsDropDown. The hide branch just puts the arrow back to down
     * and restores the header's normal background.
     */
    private void showAccountList(boolean show) {
        showList = show;
        if (show) {
            arrowDown.setImageDrawable(getDrawable(R.drawable.if_icon_up));
            curAccountNameLayout.setBackgroundResource(R.drawable.if_ui_dialog_bg);
            // The pop-up is anchored below the header with a y offset of -2, so it overlaps the
            // header's bottom edge by two pixels.
            accountPopWindow.showAsDropDown(curAccountNameLayout, 0, -2);
        } else {
            arrowDown.setImageDrawable(getDrawable(R.drawable.if_icon_down));
            curAccountNameLayout.setBackgroundResource(R.drawable.if_ui_txt_a);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {

        // Branches are tested in this order against the clicked view's id, and an id that matches
        // none is ignored.
        if (v.getId() == customerService.getId()) {
            IFDataUtil.sendEmail(this);
        } else if (v.getId() == bindButton.getId()) {
            // 绑定用户
            Intent intent = new Intent(IFSdkUserListActivity.this, IFSdkBindUserActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right); //实现切换动画效果
            this.finish();
        } else if (v.getId() == logoutButton.getId()) {
            gotoLoginNewUserActivity();
        } else if (v.getId() == enterGameButton.getId()) {
            // The quick-login request starts and this screen finishes at once without waiting; the
            // outcome is delivered to IFUserUtil's callback listener.
            new IFRequests.DVQuickLoginRequest(this, IFUserUtil.getInstance().getParamCallbackListener())
                    .execute();
            this.finish();
        } else if (v.getId() == reviseButton.getId()) {
            // 修改密码
            Intent intent = new Intent(IFSdkUserListActivity.this, IFSdkChangePwdActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right); //实现切换动画效果
            IFSdkUserListActivity.this.finish();
        } else if (v.getId() == curAccountNameLayout.getId()) {
            // Each tap on the header flips the drop-down state.
            showAccountList(!showList);
        }

    }

    /**
     * This is shared by logout and the no-current-user case: it starts IFSdkMainActivity with the
     * slide animation and finishes this screen.
     */
    private void gotoLoginNewUserActivity() {
        Intent intent = new Intent(IFSdkUserListActivity.this, IFSdkMainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right); //实现切换动画效果
        this.finish();
    }

    /**
     * Back without super skips Activity's default Back handling in onKeyDown; other keys are
     * passed through.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The selected position is logged and the list state collapsed. The current user is then read
     * again, so the title and bind controls match whatever IFUserDataUtil now holds.
     */
    @Override
    public void onItemClick(int position) {

        Log.i(TAG, "列表被点击:" + position);
        showAccountList(false);

        setCurAccountName();
    }

}
