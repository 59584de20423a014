/*
 * Full-screen sign-in screen that sends taps from its header, links and login button through one
 * click handler. Taps on sign-up, back or forgot-password start another SDK activity with a slide
 * animation and finish this one, so it does not stay on the back stack. Customer service opens an
 * email through IFDataUtil instead. The login tap checks the email and password fields in order.
 * Only when every check passes does it hand both strings to a login request, whose result goes to
 * the shared callback listener held by IFUserUtil.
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
import android.widget.ImageView;
import android.widget.TextView;

import us.galnodex.R;
import us.galnodex.sdk.apis.IFRequests;
import us.galnodex.sdk.utils.IFUserUtil;
import us.galnodex.utils.IFDataUtil;
import us.galnodex.utils.IFDialogUtils;
import us.galnodex.utils.IFStringUtil;

public class IFSdkSignInActivity extends Activity implements View.OnClickListener {

    private TextView signupTextView;
    private TextView forgotpassword;
    private Button loginbutton;
    private TextView email;
    private TextView password;
    private TextView customerService;
    private ImageView back;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView adds content, so the title and
        // fullscreen setup comes first.
        super.onCreate(savedInstanceState);
        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 去除信息栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.if_layout_signin);

        initPlatform();
    }

    /**
     * The email and password fields get no listener because they are only read when the login
     * button is tapped.
     */
    private void initPlatform() {
        signupTextView = findViewById(R.id.signup);
        signupTextView.setOnClickListener(this);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        customerService = findViewById(R.id.customerService);
        customerService.setOnClickListener(this);
        forgotpassword = findViewById(R.id.forgotpassword);
        forgotpassword.setOnClickListener(this);
        loginbutton = findViewById(R.id.loginbutton);
        loginbutton.setOnClickListener(this);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        // The field is given the default typeface, then the transformation masks each typed
        // character with a dot.
        password.setTypeface(Typeface.DEFAULT);
        password.setTransformationMethod(new PasswordTransformationMethod());
    }

    /**
     * The branch is chosen by comparing the clicked view's id with each field's id; a view whose
     * id matches none is ignored.
     */
    public void onClick(View v) {

        if (v.getId() == signupTextView.getId()) {
            // Signup Logic
            Intent intent = new Intent(this, IFSdkSignUpActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right); //实现切换动画效果
            this.finish();
        } else if (v.getId() == back.getId()) {
            // Back Logic
            Intent intent = new Intent(this, IFSdkMainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right); //实现切换动画效果
            this.finish();
        } else if (v.getId() == customerService.getId()) {
            // CustomerService Logic
            IFDataUtil.sendEmail(this);
        } else if (v.getId() == forgotpassword.getId()) {
            // Forgot Password Logic
            Intent intent = new Intent(this, IFSdkForgetPwdActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right); //实现切换动画效果
            this.finish();
        } else if (v.getId() == loginbutton.getId()) {
            // LoginButton Logic
            if (IFStringUtil.isEmpty(email.getText().toString())) {
                IFDialogUtils.showToast(this, getString(R.string.txt_email_blank_tip));
                return;
            } else if (!email.getText().toString()
                    .matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
                IFDialogUtils.showToast(this, getString(R.string.txt_email_error_tip));
                return;
            } else if (IFStringUtil.isEmpty(password.getText().toString())) {
                IFDialogUtils.showToast(this, getString(R.string.txt_passwrod_blank_tip));
                return;
            }

            // The request receives the email first and the password second, and reports to
            // IFUserUtil's listener rather than to this activity.
            new IFRequests.DVUserLoginRequest(this, IFUserUtil.getInstance().getParamCallbackListener())
                    .execute(email.getText().toString(), password.getText().toString());

        }

    }

    /**
     * Returning false for Back without calling super skips Activity's default Back handling in
     * onKeyDown; every other key still goes to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
