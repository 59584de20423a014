/*
 * Screen for binding an email and password to the account. It checks the form locally, then sends
 * the email and password in a bind request whose result goes to IFUserUtil's shared parameter
 * callback. The back view leads to the user list screen when IFSDKUtil reports a login, and to the
 * main screen otherwise, with a slide animation; the hardware back key is swallowed. Views are
 * looked up once in initPlatform and then used by onClick, so the layout must be set before that
 * lookup runs.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import us.galnodex.R;
import us.galnodex.sdk.apis.IFRequests;
import us.galnodex.sdk.utils.IFSDKUtil;
import us.galnodex.sdk.utils.IFUserUtil;
import us.galnodex.utils.IFDataUtil;
import us.galnodex.utils.IFDialogUtils;
import us.galnodex.utils.IFStringUtil;

public class IFSdkBindUserActivity extends Activity implements View.OnClickListener {
    private Button bindbutton;
    private TextView customerService, email, uppassword, confirmpassword, policy;
    private CheckBox checkBoxagree;
    private ImageView back;


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws. Together with
        // the fullscreen flags, it hides the title bar and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.if_layout_bind_email);
        // Must come after setContentView, because findViewById needs the inflated layout.
        initPlatform();

    }

    private void initPlatform() {

        back = this.findViewById(R.id.back);
        back.setOnClickListener(this);

        policy = this.findViewById(R.id.policy);
        policy.setOnClickListener(this);

        customerService = this.findViewById(R.id.customerService);
        customerService.setOnClickListener(this);

        bindbutton = this.findViewById(R.id.bindbutton);
        bindbutton.setOnClickListener(this);

        email = this.findViewById(R.id.email);

        uppassword = this.findViewById(R.id.uppassword);

        confirmpassword = this.findViewById(R.id.confirmpassword);

        // Both password fields get the default typeface and a password transformation, so their
        // text shows masked while still using the normal font.
        uppassword.setTypeface(Typeface.DEFAULT);
        uppassword.setTransformationMethod(new PasswordTransformationMethod());

        confirmpassword.setTypeface(Typeface.DEFAULT);
        confirmpassword.setTransformationMethod(new PasswordTransformationMethod());

        checkBoxagree = this.findViewById(R.id.checkBoxagree);

    }

    @Override
    public void onClick(View v) {
        // This is a separate if, not part of the else-if chain below. A customerService click
        // therefore still runs through the remaining comparisons, but none of them match its id,
        // so only sendEmail runs.
        if (v.getId() == customerService.getId()) {
            IFDataUtil.sendEmail(IFSdkBindUserActivity.this);
        }
        if (v.getId() == back.getId()) {
            // The destination depends on the login state at click time. Both paths finish this
            // activity, so it is not left on the back stack.
            if (IFSDKUtil.getInstance().isLogin()) {
                startActivity(new Intent(this, IFSdkUserListActivity.class));
                IFSdkBindUserActivity.this.overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right);
                finish();
            } else {
                startActivity(new Intent(this, IFSdkMainActivity.class));
                IFSdkBindUserActivity.this.overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right);
                finish();
            }
        } else if (v.getId() == policy.getId()) {
            IFDialogUtils.createPopWindow(IFSdkBindUserActivity.this, getString(R.string.txt_policy), getString(R.string.txt_i_agree), getString(R.string.txt_term_of_service));
        } else if (v.getId() == bindbutton.getId()) {
            // The checks run in this order and stop at the first failure, each with its own toast:
            // empty email, email format, empty password, mismatch, empty confirmation, then the
            // unticked agreement.
            if (IFStringUtil.isEmpty(email.getText().toString())) {
                IFDialogUtils.showToast(this, getString(R.string.txt_email_blank_tip));
                return;
            }
            // The email must be word-character groups joined by single '-' or '.', then '@', then
            // domain groups with at least one '.' before the last group. A domain with no dot, or
            // one containing '..', is rejected.
            if (!email.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
                IFDialogUtils.showToast(this, getString(R.string.txt_email_error_tip));
                return;
            }
            if (IFStringUtil.isEmpty(uppassword.getText().toString())) {
                IFDialogUtils.showToast(this, getString(R.string.txt_passwrod_blank_tip));
                return;
            }
            if (!uppassword.getText().toString().equals(confirmpassword.getText().toString())) {
                IFDialogUtils.showToast(this, getString(R.string.txt_password_not_same_tip));
                return;
            }
            if (IFStringUtil.isEmpty(confirmpassword.getText().toString())) {
                IFDialogUtils.showToast(this, getString(R.string.txt_confirm_password_blank_tip));
                return;
            }

            // The agreement checkbox is the last gate: nothing is sent unless it is ticked.
            if (!checkBoxagree.isChecked()) {
                IFDialogUtils.showToast(this, getString(R.string.txt_agree_tip));
                return;
            }

            // The values are read again from the views at send time and passed as email, then
            // password. The activity stays open; what follows depends on the shared listener.
            new IFRequests.DVUserBindRequest(this, IFUserUtil.getInstance().getParamCallbackListener()).execute(email.getText().toString(), uppassword.getText().toString());


        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super skips the activity's default back handling, so
            // the hardware back key does not close this screen. Leaving is only possible through
            // the back view.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


}
