/*
 * Runs the final step of a password reset: the user types a new password twice, the input is
 * checked on the device, and a reset request is sent. The email and reset token come from the
 * intent extras "mail" and "resetToken". The reset request sends them together with the new
 * password, and its result goes to the shared listener from IFUserUtil. The back arrow returns to
 * the forgot-password screen, and the hardware back key is swallowed.
 */
package us.galnodex.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

public class IFSdkResetPwdActivity extends Activity implements OnClickListener {

    private TextView upnewpassword;

    private TextView confirmnewpassword;

    private Button resetpasswordbutton;

    private String email;

	private String resetToken;
	
	private ImageView back;
	
	private TextView customerService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.if_layout_reset_pwd);
        initPlatform();
    }

    private void initPlatform() {

        resetpasswordbutton = findViewById(R.id.resetpasswordbutton);
        resetpasswordbutton.setOnClickListener(this);

        upnewpassword = findViewById(R.id.upnewpassword);
        // Both fields keep the default typeface while PasswordTransformationMethod masks the typed
        // characters.
        upnewpassword.setTypeface(Typeface.DEFAULT);
        upnewpassword.setTransformationMethod(new PasswordTransformationMethod());

        confirmnewpassword = findViewById(R.id.confirmnewpassword);
        confirmnewpassword.setTypeface(Typeface.DEFAULT);
        confirmnewpassword.setTransformationMethod(new PasswordTransformationMethod());
        
        customerService = findViewById(R.id.customerService);
        customerService.setOnClickListener(this);
        
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        
        // Either extra is null if the caller did not supply it; the values are passed to the
        // request unchanged.
        email = this.getIntent().getStringExtra("mail");
        resetToken = this.getIntent().getStringExtra("resetToken");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == resetpasswordbutton.getId()) {
        	// The checks run in order (new password blank, format, match with confirmation,
        	// confirmation blank), and the first failure shows a toast and stops.
        	if (IFStringUtil.isEmpty(upnewpassword.getText().toString())) {
        		IFDialogUtils.showToast(IFSdkResetPwdActivity.this,getString(R.string.txt_new_password_blank_tip));
        		return;
            }
        	// Accepts only 6 to 20 ASCII letters or digits: "abc123" passes, "abc12" is too short
        	// and "abc_123" fails on the underscore.
        	if (!upnewpassword.getText().toString().matches("^([A-Za-z]|[0-9]){6,20}$")) {
        		IFDialogUtils.showToast(IFSdkResetPwdActivity.this,getString(R.string.txt_enter_password_tip));
        		return;
            }
            // The comparison is exact and case-sensitive, so "Abc123" and "abc123" do not match.
            if (!upnewpassword.getText().toString().equals(confirmnewpassword.getText().toString())) {
            	 IFDialogUtils.showToast(IFSdkResetPwdActivity.this,getString(R.string.txt_password_not_same_tip));
            	 return;
            }
            if (IFStringUtil.isEmpty(confirmnewpassword.getText().toString())) {
            	IFDialogUtils.showToast(IFSdkResetPwdActivity.this,getString(R.string.txt_confirm_password_blank_tip));
            	return;
            }
            // The arguments are email, token and then the new password; this screen stays open
            // while the request runs.
            new IFRequests.DVResetPasswordRequest(IFSdkResetPwdActivity.this, IFUserUtil.getInstance().getParamCallbackListener())
                    .execute(this.email, resetToken, upnewpassword.getText().toString());
        }else if (v.getId() == customerService.getId()) {
        	IFDataUtil.sendEmail(IFSdkResetPwdActivity.this);
        	
		}else if(v.getId() == back.getId()) {
			 Intent intent = new Intent(IFSdkResetPwdActivity.this, IFSdkForgetPwdActivity.class);
	         startActivity(intent);
	         overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right);
			finish();
		}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	 // Returning false without super keeps the back key from closing this screen, so the user
    	 // leaves through the back arrow.
    	 if (keyCode == KeyEvent.KEYCODE_BACK) {
    		 	return false;
         }
         return super.onKeyDown(keyCode, event);
    }

}
