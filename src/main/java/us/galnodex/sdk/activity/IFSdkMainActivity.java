/*
 * Shows the account entry screen, with login, sign-up, quick-start and customer-service buttons
 * plus an optional back arrow and Facebook button. onCreate shows the back arrow only when a
 * current uid exists; tapping it returns to the user list. onResume shows the Facebook button only
 * if the SDK is initialised and its init params list a Facebook channel. The hardware back key is
 * swallowed, so the screen can be left only through its buttons.
 */
package us.galnodex.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import us.galnodex.R;
import us.galnodex.sdk.apis.IFRequests;
import us.galnodex.sdk.constants.IFEnum;
import us.galnodex.sdk.pojo.IFThirdAccount;
import us.galnodex.sdk.utils.IFSDKUtil;
import us.galnodex.sdk.utils.IFUserDataUtil;
import us.galnodex.sdk.utils.IFUserUtil;
import us.galnodex.utils.IFDataUtil;

public class IFSdkMainActivity extends Activity implements OnClickListener {
	
	private Button quickStartButton;

    private Button loginButton;

    private Button signupButton;

    private ImageButton pfFacebookButton;

    private LinearLayout thirdLinearLayout;

    /**
     * Read only once, by initPlatform during onCreate, so calling showBackBtn() after that does
     * not change the arrow's visibility by itself.
     */
    private boolean showBackBtn ;
    
    private ImageView back;
    
    private TextView customerService;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.if_layout_main);
        // getCurUid() has to return a non-null string here, since isEmpty is called on it
        // directly.
        showBackBtn = !IFUserDataUtil.getInstance().getCurUid().isEmpty();
        initPlatform();
    }

    private void initPlatform() {
    	
    	back = findViewById(R.id.back);
    	if (showBackBtn) {
    		back.setVisibility(View.VISIBLE);
    		back.setOnClickListener(this);
    	}else {
    		back.setVisibility(View.GONE);
    	}
    	
    	thirdLinearLayout = findViewById(R.id.thirrdloginbutton);
    	
        loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener(this);

        signupButton = findViewById(R.id.signup);
        signupButton.setOnClickListener(this);

        quickStartButton = findViewById(R.id.quickstart);
        quickStartButton.setOnClickListener(this);

        pfFacebookButton = findViewById(R.id.fb);
        pfFacebookButton.setOnClickListener(this);
        // Hidden until onResume finds a Facebook channel in the init params.
        pfFacebookButton.setVisibility(View.GONE);
        
        customerService = findViewById(R.id.customerService);
        customerService.setOnClickListener(this);
    }

    public void showBackBtn() {
		 this.showBackBtn = true;
	}
    
    @Override
    public void onClick(View v) {
    	
        // Each navigation starts the next screen, sets the slide animation and then finishes this
        // one; finishUi only calls finish.
        if (v.getId() == loginButton.getId()) {
            Intent intent = new Intent(IFSdkMainActivity.this, IFSdkSignInActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right);
            finishUi();
        } else if(v.getId() == signupButton.getId()) {
            Intent intent = new Intent(IFSdkMainActivity.this, IFSdkSignUpActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right);
            finish();
        } else if(v.getId() == pfFacebookButton.getId()) {
            // Facebook login is not handled here
            return;
        } else if (v.getId() == customerService.getId()){
        	IFDataUtil.sendEmail(this);
        } else if(v.getId() == quickStartButton.getId()) {
        	 // Quick registration runs as a request while this screen stays open; its outcome goes
        	 // to the shared listener from IFUserUtil.
        	 new IFRequests.DVQuickRegRequest(IFSdkMainActivity.this, IFUserUtil.getInstance().getParamCallbackListener()).execute();
		} else if(v.getId() == back.getId()) {
			Intent intent = new Intent(IFSdkMainActivity.this, IFSdkUserListActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right);
			finish();
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before SDK init the Facebook button keeps the GONE state set in initPlatform.
        if (!IFSDKUtil.getInstance().isInit()) {
            return;
        }
        IFThirdAccount[] thirdAccounts = IFSDKUtil.getInstance().getInfo().getInitParams().getThird();
        // The button is hidden first and shown only if some entry maps to FACEBOOK, so a list like
        // [other, FACEBOOK] shows it, and a later resume without that entry hides it again.
        if(thirdAccounts != null && thirdAccounts.length != 0) {
        	pfFacebookButton.setVisibility(View.GONE);
            for (IFThirdAccount account : thirdAccounts) {
                IFEnum.AccountChannel channel = IFEnum.getChannelEnum(account.getChannel());
                switch (channel) {
                    case FACEBOOK:
                    	pfFacebookButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
            
        }else {
        	pfFacebookButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returning false without calling super keeps the default back handling from starting, so
    	// the key does not close this screen.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void finishUi() {
        finish();
    }

}
