/*
 * Hosts a payment page in a full-screen WebView and reports its outcome to the callback held by
 * IFOrderUtil. The address comes from intent extras, with postView appended as a query string.
 * Every navigation is kept inside the WebView, and each finished URL is checked for "pay/success"
 * or "pay/fail". Either match, or the close button, goes through onPayCallback, which notifies the
 * callback and finishes the activity. The spinner in PFWebViewClient follows page loads and is
 * dismissed in onDestroy.
 */
package us.galnodex.sdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import us.galnodex.R;
import us.galnodex.sdk.callback.IIFCallback;
import us.galnodex.sdk.utils.IFOrderUtil;
import us.galnodex.utils.IFStringUtil;

public class IFSdkPageActivity extends Activity implements OnClickListener {

	public static final String LOAD_URL = "loadURL";
	public static final String POST_VIEW = "postView";
	public static final String TITLE_STR = "title";
	private ImageView close;
	private PFWebViewClient webViewClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.if_layout_page);
		initPlatform();
	}

	private void initPlatform() {

		close = findViewById(R.id.close);
		close.setOnClickListener(this);

		WebView webView = findViewById(R.id.webview_center);
		TextView title = findViewById(R.id.title);
		String postView = getIntent().getExtras().getString(POST_VIEW);
		String loadURL = getIntent().getExtras().getString(LOAD_URL);
		title.setText(getIntent().getExtras().getString(TITLE_STR));

		if (!TextUtils.isEmpty(postView)) {
			loadURL += "?" + postView;
		}

		WebSettings webSettings = webView.getSettings();
		// File access, content access, databases, DOM storage and the app cache are enabled, while
		// caching of page loads is turned off below.
		webSettings.setAllowContentAccess(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
	    webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
	    webSettings.setSupportZoom(false); // 禁止缩放
	    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 适应内容大小
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口

		// Third-party cookie acceptance is a per-WebView setting from Lollipop on; older versions
		// only get the global cookie switch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		} else {
			CookieManager.getInstance().setAcceptCookie(true);
		}

		// Maps the web client's success and fail signals to the result codes 1 and 0 used by
		// onPayCallback.
		webView.setWebViewClient(webViewClient = new PFWebViewClient(this, new IIFCallback() {
			
			@Override
			public void success(String msg) {
				onPayCallback(1, msg);
			}
			
			@Override
			public void fail(String msg) {
				onPayCallback(0, msg);
			}
		}));

		if (!IFStringUtil.isEmpty(loadURL)) {
			webView.loadUrl(loadURL);
		}

	}

	// result: -1 closed, 0 failed, 1 succeeded
	private void onPayCallback(int result, String errorMsg) {
		// With no callback registered, the result is dropped, but the activity still finishes.
		if (IFOrderUtil.getInstance().getCallback()!=null) {
        	if (result == -1) {
                IFOrderUtil.getInstance().getCallback().payClose(errorMsg);
            }else if (result == 0) {
                IFOrderUtil.getInstance().getCallback().payFail(errorMsg);
            }else if (result == 1) {
                IFOrderUtil.getInstance().getCallback().paySucess(errorMsg);
            }
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == close.getId()) {
			// Closing the page counts as a cancelled payment and reports payClose with an empty
			// message.
			onPayCallback(-1, "");
		}
	}

	@Override
	protected void onDestroy() {
		// A page closed while it loads takes its loading dialog with it.
		webViewClient.pdialog.dismiss();
		super.onDestroy();
	}

	private class PFWebViewClient extends WebViewClient {
		private final ProgressDialog pdialog;
		private static final String TAG = "WebViewClientCenter";
		private Context context;
		private IIFCallback payCallBack;

		public PFWebViewClient(Context context, IIFCallback payCallback) {
			this.payCallBack = payCallback;
			this.context = context;
			pdialog = ProgressDialog.show(context, "", context.getString(R.string.txt_loading_tip), true);
			pdialog.setCancelable(false);
			pdialog.setMax(100);
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (!pdialog.isShowing()) {
				pdialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.i(TAG, "onPageFinished===" + url);
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			if (url.contains("pay/success")) {
				payCallBack.success("");
			} else if (url.contains("pay/fail")) {
				payCallBack.fail("");
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every link and redirect inside this
			// WebView, so the result pages pass through onPageFinished.
			view.loadUrl(url);
			Log.i(TAG, "shouldOverrideUrlLoading===" + url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			Log.i(TAG, "onReceivedError:" + error.toString());
			super.onReceivedError(view, request, error);
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			Log.e(TAG, "onReceivedSslError:" + error.toString());
			// SSL errors are logged and the load is cancelled rather than continued.
			handler.cancel();
		}

	}
}
