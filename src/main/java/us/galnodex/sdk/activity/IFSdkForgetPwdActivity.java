/*
 * Two-step password recovery. The send button checks an email, starts a 60-second countdown that
 * disables the button, and sends a forgot-password request. The confirm button sends the email
 * with the entered code, and on success opens the reset screen with the email and the reset token
 * from the returned user. The email is read from the field at each step, so editing it between
 * steps sends the new value. Back always goes to the sign-in screen, and the hardware back key is
 * ignored.
 */
package us.galnodex.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import us.galnodex.R;
import us.galnodex.sdk.apis.IFRequests;
import us.galnodex.sdk.callback.IFCallback;
import us.galnodex.sdk.pojo.IFUser;
import us.galnodex.utils.IFDataUtil;
import us.galnodex.utils.IFDialogUtils;
import us.galnodex.utils.IFStringUtil;

public class IFSdkForgetPwdActivity extends Activity implements View.OnClickListener {
    private Button sendButton, confirmButton;
    private TextView email, code, customerService;
    private ImageView back;
    /**
     * Kept as a field so onDestroy can cancel the running countdown. Each send replaces it with a
     * new timer.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.if_layout_forgot_pwd);
        initPlatform();
    }

    private void initPlatform() {
        sendButton = this.findViewById(R.id.sendbutton);
        sendButton.setOnClickListener(this);

        confirmButton = this.findViewById(R.id.confirmbutton);
        confirmButton.setOnClickListener(this);

        email = this.findViewById(R.id.email);
        code = this.findViewById(R.id.code);

        back = this.findViewById(R.id.back);
        back.setOnClickListener(this);

        customerService = this.findViewById(R.id.customerService);
        customerService.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == customerService.getId()) {
            IFDataUtil.sendEmail(IFSdkForgetPwdActivity.this);
        } else if (v.getId() == back.getId()) {
            // Unlike the other account screens, back always goes to sign-in, with no login-state
            // check.
            startActivity(new Intent(this, IFSdkSignInActivity.class));
            IFSdkForgetPwdActivity.this.overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right);
            finish();
        } else if (v.getId() == sendButton.getId()) {
            if (IFStringUtil.isEmpty(email.getText().toString())) {
                IFDialogUtils.showToast(this, getString(R.string.txt_email_blank_tip));
                return;
            }
            // Same pattern as the bind screen: the email needs an '@' and at least one dot in the
            // domain part.
            if (!email.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
                IFDialogUtils.showToast(this, getString(R.string.txt_email_error_tip));
                return;
            }
            // Runs 60000 ms in total with a tick every 1000 ms. The label shows whole seconds by
            // integer division, so 45300 ms left shows "(45)". The button is disabled inside
            // onTick rather than beforehand, so it turns off at the first tick.
            countDownTimer = new CountDownTimer(60000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    sendButton.setEnabled(false);
                    sendButton.setText(getString(R.string.btn_send) + "(" + millisUntilFinished / 1000 + ")");
                }

                @Override
                public void onFinish() {
                    // Restores the plain label and re-enables the button so another code can be
                    // requested.
                    sendButton.setEnabled(true);
                    sendButton.setText(getString(R.string.btn_send));
                }
            };
            // The timer starts before the request is sent and runs whatever the request's result.
            countDownTimer.start();
            new IFRequests.DVForgetPasswordRequest(this).execute(email.getText().toString());
        } else if (v.getId() == confirmButton.getId()) {
            // Only an empty code is checked here; the email field is not validated again.
            if (IFStringUtil.isEmpty(code.getText().toString())) {
                IFDialogUtils.showToast(this, getString(R.string.txt_verify_code));
                return;
            }
            new IFRequests.DVConfirmCodeRequest(this, new IFCallback.LoginCallBack() {
                @Override
                public void loginSuccess(IFUser user) {
                    // The email goes under the "mail" extra key and the token under "resetToken"
                    // when the reset screen is started.
                    Intent intent = new Intent(IFSdkForgetPwdActivity.this, IFSdkResetPwdActivity.class);
                    intent.putExtra("mail", email.getText().toString());
                    intent.putExtra("resetToken", user.getResetPwdToken());
                    startActivity(intent);
                    IFSdkForgetPwdActivity.this.overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right);
                    finish();
                }

                // The failure, unknown-error and cancel callbacks do nothing, so this screen stays
                // as it is in those cases.
                @Override
                public void loginFail(IFUser result) {

                }

                @Override
                public void loginUnKnowException() {

                }

                @Override
                public void loginCancel() {

                }
            }).execute(email.getText().toString(), code.getText().toString());
        }

    }

    @Override
    protected void onDestroy() {
        // A countdown still running when the screen goes is cancelled with it.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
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
