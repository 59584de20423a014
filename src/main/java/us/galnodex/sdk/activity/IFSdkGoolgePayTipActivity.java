/*
 * Shows a full-screen picker of payment channels, each drawn as an image fetched from the
 * configured CDN, and hands the tapped channel to IFOrderUtil before closing. onCreate prepares
 * the window, initialises the shared ImageLoader singleton and then builds one image per channel
 * id taken from the SDK's init params. Each channel id is also used as its image view's id, which
 * is how onClick tells a channel tap apart from the close button.
 */
package us.galnodex.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import us.galnodex.R;
import us.galnodex.sdk.utils.IFOrderUtil;
import us.galnodex.sdk.utils.IFSDKUtil;
import us.galnodex.utils.IFResUtil;

public class IFSdkGoolgePayTipActivity extends Activity implements OnClickListener {
    private ImageView   close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, or Android throws when
        // the content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.if_layout_pt);
        initImageLoader();
        initPlatform();
    }

	/**
	 * Configures the process-wide ImageLoader with a loading placeholder and no disk cache, so
	 * images are fetched again on each visit; it runs on every onCreate, before any displayImage
	 * call.
	 */
	private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(
                new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.if_icon_imgloading).cacheOnDisk(false).build()).build();
        ImageLoader.getInstance().init(config);
    }
    
    private void initPlatform() {

        close = findViewById(R.id.close);
        close.setOnClickListener(this);
        
        TableLayout payChannelLayout = findViewById(R.id.payChannelTableLayout);
        // A null or empty array leaves the table empty, and only the close button does anything.
        int[] payChannels = IFSDKUtil.getInstance().getInfo().getInitParams().getFuQianList();
        if (payChannels!=null && payChannels.length>0) {
        	// With one column, i % 1 is always 0, so every channel opens a new row and gets the
        	// 15dp left margin; with columnNum 2, index 1 would share a row and get 8dp instead.
        	int columnNum = 1;
        	TableRow tableRow = null;
        	for (int i=0; i<payChannels.length; ++i) {
        		int c = i%columnNum;
        		if (c == 0) {
        			tableRow = new TableRow(this);
        			TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  
        			        LayoutParams.WRAP_CONTENT);
        	        rowParams.bottomMargin = IFResUtil.dps(IFSDKUtil.getInstance().appContext, 8);
        			tableRow.setLayoutParams(rowParams);
        			payChannelLayout.addView(tableRow);
        		}
        		
        		ImageView imgView = new ImageView(this);
        		// The channel id becomes the view id, so a channel id equal to the close button's
        		// id would be read as a close tap in onClick.
        		imgView.setId(payChannels[i]);
        		TableRow.LayoutParams imageParams  = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,  
                        LayoutParams.WRAP_CONTENT);
                if (c == 0) {
					imageParams.leftMargin = IFResUtil.dps(IFSDKUtil.getInstance().appContext, 15);
				} else {
					imageParams.leftMargin = IFResUtil.dps(IFSDKUtil.getInstance().appContext, 8);
				}
				imgView.setLayoutParams(imageParams);
				
				// The final image size is 235 by 60 dp-scaled units, applied on top of the margin
				// set above.
				imageParams.width = IFResUtil.dps(IFSDKUtil.getInstance().appContext, 235);
				imageParams.height = IFResUtil.dps(IFSDKUtil.getInstance().appContext, 60);
				imgView.setLayoutParams(imageParams);
				
        		ImageLoader.getInstance().displayImage(getImageUrl(payChannels[i]), imgView);
				imgView.setOnClickListener(this);
				tableRow.addView(imgView);
        	}
        }
    }
    
    /**
     * Builds the image address from the CDN base plus "pt_" and the channel id, e.g. id 3 gives
     * the base followed by "pt_3.png".
     */
    private String getImageUrl(int imgId) {
    	return IFSDKUtil.getInstance().getInfo().getConfig().getCdnURL() + "pt_"+imgId+".png";
    }

    @Override
    public void onClick(View v) {
        // Any view other than close can only be a channel image, so its id is passed to onSelected
        // before the picker closes.
        if (v.getId() == close.getId()) {
            finish();
        }else {
        	IFOrderUtil.getInstance().onSelected(v.getId());
        	finish();
        }
    }
  
}
