/*
 * Shows a web page in a full-screen WebView, with the title and address read from intent extras
 * and a close button that finishes the activity. If postView is non-empty, the page is requested
 * by POST with a Base64 body; otherwise loadURL is opened with a plain load. PFWebViewClient owns
 * a non-cancelable spinner that appears as soon as the client is built. The spinner shows again
 * when a page starts and is dismissed when the page finishes or fails; onDestroy also dismisses
 * it.
 */
package us.galnodex.sdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import us.galnodex.R;
import us.galnodex.utils.IFStringUtil;

public class IFSdkOLPageAcvitiy extends Activity implements OnClickListener {

    /**
     * Intent extra keys under which callers pass the address, the POST payload and the title text.
     */
    public static final String LOAD_URL  = "loadURL";
    public static final String POST_VIEW = "postView";
    public static final String TITLE_STR = "title";
    private ImageView           close;
    private PFWebViewClient     webViewClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.if_layout_page);
        initPlatform();
    }

    private void initPlatform() {

        close = findViewById(R.id.close);
        close.setOnClickListener(this);
        
        WebView webView = findViewById(R.id.webview_center);
        TextView title = findViewById(R.id.title);
        WebSettings webSettings = webView.getSettings();
        // Pages are always fetched from the network and are allowed to run JavaScript and use DOM
        // storage.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 适应内容大小
        webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
        webSettings.setLoadWithOverviewMode(true);// 设置此属性，可任意比例缩放。画面缩放模式
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        // Building the client shows the loading spinner immediately, before any page load starts.
        webView.setWebViewClient(webViewClient = new PFWebViewClient(this));

        // getExtras() must not be null, so this activity has to be started with extras.
        String postView = getIntent().getExtras().getString(POST_VIEW);
        String loadURL = getIntent().getExtras().getString(LOAD_URL);
        title.setText(getIntent().getExtras().getString(TITLE_STR));

        // With an empty postView and an empty URL, nothing loads, and the spinner stays up until
        // close finishes the activity.
        if(IFStringUtil.isEmpty(postView)){
            if(!IFStringUtil.isEmpty(loadURL)){
                webView.loadUrl(loadURL);
            }
        } else{
            // The POST body is the Base64 encoding of postView's bytes in the default charset;
            // Base64.DEFAULT also adds a trailing newline, so "a=1" is sent as "YT0x" followed by
            // a line break.
            webView.postUrl(loadURL, Base64.encode(postView.getBytes(), Base64.DEFAULT));
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == close.getId()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A page closed while it loads takes its loading dialog with it.
        webViewClient.pdialog.dismiss();
        super.onDestroy();
    }

    /**
     * Ties the spinner to page progress: it is shown on start and dismissed on finish or on a load
     * error.
     */
    private class PFWebViewClient extends WebViewClient {
        private final ProgressDialog pdialog;

        PFWebViewClient(Context context) {
            // ProgressDialog.show displays an indeterminate dialog at once; setCancelable(false)
            // stops the user from dismissing it by tapping.
            pdialog = ProgressDialog.show(context, "", context.getString(R.string.txt_loading_tip), true);
            pdialog.setCancelable(false);
            pdialog.setMax(100);
            pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Redirects fire onPageStarted again, and the guard keeps an already visible spinner
            // from being shown a second time.
            if (!pdialog.isShowing()) {
                pdialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (pdialog.isShowing()) {
                pdialog.dismiss();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (pdialog.isShowing()) {
                pdialog.dismiss();
            }
        }
    }
}
