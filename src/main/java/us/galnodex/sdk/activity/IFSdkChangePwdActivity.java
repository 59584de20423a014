/*
 * Screen for changing the current account's password. onClick checks the old, new and confirmation
 * fields, then sends the old and new passwords in a modify-password request that reports to
 * IFUserUtil's shared parameter callback. The back view works as on the bind screen, choosing the
 * user list or main screen by IFSDKUtil's login state, and the hardware back key is ignored.
 */
package us.galnodex.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import us.galnodex.R;
import us.galnodex.sdk.apis.IFRequests;
import us.galnodex.sdk.utils.IFSDKUtil;
import us.galnodex.sdk.utils.IFUserUtil;
import us.galnodex.utils.IFDataUtil;
import us.galnodex.utils.IFDialogUtils;
import us.galnodex.utils.IFStringUtil;

public class IFSdkChangePwdActivity extends Activity implements View.OnClickListener {
    private static final String TAG = IFSdkChangePwdActivity.class.getSimpleName();
    private TextView originalpassword, upnewpassword, confirmnewpassword, customerService;
    private Button resetPasswordButton;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, and the fullscreen flags hide
        // the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.if_layout_change_pwd);
        initPlatform();
    }

    private void initPlatform() {
        // All three password fields are masked the same way, with the default typeface set
        // explicitly.
        originalpassword = this.findViewById(R.id.originalpassword);

        originalpassword.setTypeface(Typeface.DEFAULT);
        originalpassword.setTransformationMethod(new PasswordTransformationMethod());

        upnewpassword = this.findViewById(R.id.upnewpassword);
        upnewpassword.setTypeface(Typeface.DEFAULT);
        upnewpassword.setTransformationMethod(new PasswordTransformationMethod());

        confirmnewpassword = this.findViewById(R.id.confirmnewpassword);
        confirmnewpassword.setTypeface(Typeface.DEFAULT);
        confirmnewpassword.setTransformationMethod(new PasswordTransformationMethod());

        resetPasswordButton = this.findViewById(R.id.resetpasswordbutton);
        resetPasswordButton.setOnClickListener(this);

        customerService = this.findViewById(R.id.customerService);
        customerService.setOnClickListener(this);

        back = this.findViewById(R.id.back);
        back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The id is read once, so every branch compares against the same value.
        int viewId = v.getId();
        // Validation stops at the first failing rule, each with its own toast, in this order: old
        // password empty, new password empty, new password format, mismatch, confirmation empty.
        if (viewId == resetPasswordButton.getId()) {
            if (IFStringUtil.isEmpty(originalpassword.getText().toString())) {
                IFDialogUtils.showToast(this, getString(R.string.txt_old_password_blank_tip));
                return;
            }
            if (IFStringUtil.isEmpty(upnewpassword.getText().toString())) {
                IFDialogUtils.showToast(this, getString(R.string.txt_new_password_blank_tip));
                return;
            }
            // The new password must be 6 to 20 characters, using only ASCII letters or digits.
            // "abc123" passes, while "abc12" (five characters) and "abc_123" (underscore) fail.
            // The old password gets no format check.
            if (!upnewpassword.getText().toString().matches("^([A-Za-z]|[0-9]){6,20}$")) {
                IFDialogUtils.showToast(this, getString(R.string.txt_enter_password_tip));
                return;
            }
            // This is an exact string comparison, so letter case and trailing spaces count.
            if (!upnewpassword.getText().toString().equals(confirmnewpassword.getText().toString())) {
                IFDialogUtils.showToast(this, getString(R.string.txt_password_not_same_tip));
                return;
            }
            if (IFStringUtil.isEmpty(confirmnewpassword.getText().toString())) {
                IFDialogUtils.showToast(this, getString(R.string.txt_confirm_password_blank_tip));
                return;
            }
            // The old password is sent first, then the new one; the confirmation value is not
            // sent.
            new IFRequests.DVModifyPasswordRequest(this, IFUserUtil.getInstance().getParamCallbackListener()).execute(originalpassword.getText().toString(), upnewpassword.getText().toString());

        } else if (viewId == customerService.getId()) {
            IFDataUtil.sendEmail(this);
        } else if (viewId == back.getId()) {
            // The return target depends on the login state, and finish removes this screen from
            // the stack.
            if (IFSDKUtil.getInstance().isLogin()) {
                startActivity(new Intent(this, IFSdkUserListActivity.class));
                IFSdkChangePwdActivity.this.overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right);
                finish();
            } else {
                startActivity(new Intent(this, IFSdkMainActivity.class));
                IFSdkChangePwdActivity.this.overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right);
                finish();
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed without calling super, so only the back view leaves this
            // screen.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
