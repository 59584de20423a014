/*
 * Full-screen registration screen that routes every tap through one click handler. Back returns to
 * IFSdkMainActivity, the policy link opens a pop-up with the terms text, and customer service
 * opens an email through IFDataUtil. The sign-up button validates the form. Validation walks the
 * fields in a fixed order and stops at the first failure with a toast. Only a form that passes
 * every check sends the email and first password to a register request, whose result goes to
 * IFUserUtil's shared callback listener.
 */
package us.galnodex.sdk.activity;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import us.galnodex.R;
import us.galnodex.sdk.apis.IFRequests;
import us.galnodex.sdk.utils.IFUserUtil;
import us.galnodex.utils.IFDataUtil;
import us.galnodex.utils.IFDialogUtils;
import us.galnodex.utils.IFStringUtil;

public class IFSdkSignUpActivity extends Activity implements View.OnClickListener {

    private ImageView back;
    private Button signupButton;
    private EditText email;
    private EditText uppassword;
    private EditText confirmpassword;
    private CheckBox checkagree;
    private TextView policy;
    private TextView customerService;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The title and fullscreen setup must precede setContentView, since window features can
        // only be requested before content is added.
        super.onCreate(savedInstanceState);
        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 去除信息栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.if_layout_signup);

        initPlatform();

    }

    /**
     * Both password fields get the default typeface and a masking transformation. The email field
     * and agreement checkbox need no listener because they are only read on submit.
     */
    private void initPlatform() {
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        signupButton = findViewById(R.id.signupbutton);
        signupButton.setOnClickListener(this);
        email = findViewById(R.id.email);
        uppassword = findViewById(R.id.uppassword);
        uppassword.setTypeface(Typeface.DEFAULT);
        uppassword.setTransformationMethod(new PasswordTransformationMethod());
        confirmpassword = findViewById(R.id.confirmpassword);
        confirmpassword.setTypeface(Typeface.DEFAULT);
        confirmpassword.setTransformationMethod(new PasswordTransformationMethod());
        checkagree = findViewById(R.id.checkBoxagree);
        policy = findViewById(R.id.policy);
        policy.setOnClickListener(this);
        customerService = findViewById(R.id.customerService);
        customerService.setOnClickListener(this);
    }

    /**
     * The clicked view's id is compared with each field's id; the first match picks the branch.
     */
    public void onClick(View v) {
        if (v.getId() == back.getId()) {
            Intent intent = new Intent(IFSdkSignUpActivity.this, IFSdkMainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right); //实现切换动画效果
            IFSdkSignUpActivity.this.finish();
        } else if (v.getId() == signupButton.getId()) {
            // Order of checks: blank email, malformed email, password format, mismatch, blank
            // confirmation, unchecked agreement. Each failure shows its own toast and returns.
            if (IFStringUtil.isEmpty(email.getText().toString())) {
                IFDialogUtils.showToast(this, getString(R.string.txt_email_blank_tip));
                return;
            } else if (!email.getText().toString()
                    .matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
                IFDialogUtils.showToast(this, getString(R.string.txt_email_error_tip));
                return;
            } else if (!uppassword.getText().toString().matches("^([A-Za-z]|[0-9]){6,20}$")) {
                IFDialogUtils.showToast(this, getString(R.string.txt_enter_password_tip));
                return;
            } else if (!uppassword.getText().toString()
                    .equals(confirmpassword.getText().toString())) {
                IFDialogUtils.showToast(this, getString(R.string.txt_password_not_same_tip));
                return;
            } else if ("".equals(confirmpassword.getText().toString())) {
                IFDialogUtils.showToast(this, getString(R.string.txt_confirm_password_blank_tip));
                return;
            } else if (!checkagree.isChecked()) {
                IFDialogUtils.showToast(this, getString(R.string.txt_agree_tip));
                return;
            }

            // Only the first password is sent; the confirmation field serves just the equality
            // check above.
            new IFRequests.DVRegisterRequest(this, IFUserUtil.getInstance().getParamCallbackListener())
                    .execute(email.getText().toString(), uppassword.getText().toString());
        } else if (v.getId() == policy.getId()) {
            // The pop-up gets the policy text, the agree label and the terms-of-service title.
            IFDialogUtils.createPopWindow(this,
                    getString(R.string.txt_policy),
                    getString(R.string.txt_i_agree),
                    getString(R.string.txt_term_of_service));

        } else if (v.getId() == customerService.getId()) {
            IFDataUtil.sendEmail(this);
        }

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
}
