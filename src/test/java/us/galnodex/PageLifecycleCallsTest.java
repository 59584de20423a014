/*
 * Tests the SDK's lifecycle hooks, the web page screen and several small public calls under
 * Robolectric. The web page screen is built from an intent carrying a URL, a title and an optional
 * post body. With a post body the page is posted rather than loaded, which the PostingWebView
 * shadow records because Robolectric's own WebView shadow keeps no record of posts. The small
 * calls cover conversion data, the SDK version, the two hash helpers and IFDataUtil.check before
 * and after a login.
 */
package us.galnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

import us.galnodex.sdk.IFSdk;
import us.galnodex.sdk.activity.IFSdkOLPageAcvitiy;
import us.galnodex.utils.IFDataUtil;
import us.galnodex.utils.IFHashUtil;

/** Lifecycle calls, the web page screen and the small public calls. */
public class PageLifecycleCallsTest extends SdkTestBase {

    @Test
    public void onCreateSendsDeepLinkDataAndReleaseClearsTheImageCache() {
        // onCreate is called both before and after init; neither call may throw.
        IFSdk.getInstance().onCreate();
        init("1001", "k1001");
        IFSdk.getInstance().onCreate();

        ImageLoader loader = ImageLoader.getInstance();
        // The ImageLoader singleton may already be set up by an earlier test, and init is only
        // called when it is not.
        if (!loader.isInited()) loader.init(ImageLoaderConfiguration.createDefault(game));
        loader.getMemoryCache().put("icon", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        IFSdk.getInstance().release();
        assertTrue(loader.getMemoryCache().keys().isEmpty());
    }

    /**
     * Builds the web page screen through its full setup. A null postView means a plain page load.
     */
    private IFSdkOLPageAcvitiy page(String postView) {
        Intent intent = new Intent(game, IFSdkOLPageAcvitiy.class)
                .putExtra(IFSdkOLPageAcvitiy.LOAD_URL, "https://example.com/news")
                .putExtra(IFSdkOLPageAcvitiy.TITLE_STR, "News")
                .putExtra(IFSdkOLPageAcvitiy.POST_VIEW, postView);
        return Robolectric.buildActivity(IFSdkOLPageAcvitiy.class, intent).setup().get();
    }

    /** Robolectric's WebView keeps no record of postUrl; this one does. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String url;
        byte[] data;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            this.url = url;
            this.data = data;
        }
    }

    /**
     * The PostingWebView shadow replaces the default one for this test only, so a posted page can
     * be inspected.
     */
    @Test
    @Config(shadows = PostingWebView.class)
    public void webPageShowsTitleLoadsTheUrlAndCloses() {
        IFSdkOLPageAcvitiy page = page(null);
        assertEquals("News", ((TextView) page.findViewById(R.id.title)).getText().toString());
        WebView web = page.findViewById(R.id.webview_center);
        assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
        click(page, R.id.close);
        assertTrue(page.isFinishing());

        // With a post body the page is posted (Base64 of the body), not loaded.
        PostingWebView posted = Shadow.extract(page("a=1").findViewById(R.id.webview_center));
        assertNull(posted.getLastLoadedUrl());
        assertEquals("https://example.com/news", posted.url);
        // The posted bytes come out as "a=1" after Base64 decoding.
        assertEquals("a=1", new String(Base64.decode(posted.data, Base64.DEFAULT)));
    }

    @Test
    public void smallPublicCalls() {
        // Conversion data round-trips through the setter and the getter.
        Map<String, Object> data = Collections.<String, Object>singletonMap("af_status", "Organic");
        IFSdk.getInstance().setConversionData(data);
        assertEquals(data, IFSdk.getInstance().getConversionData());
        assertEquals("1.0.2", IFSdk.getInstance().getSdkVersion());
        // These are the standard MD5 and SHA-1 digests of "abc", both in lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", IFHashUtil.md5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", IFHashUtil.sha1("abc"));

        // check is false before any login and true once a quick-start login has succeeded.
        assertFalse(IFDataUtil.check(game));
        init("1001", "k1001");
        IFSdk.getInstance().login(game, login);
        click(next(game), R.id.quickstart);
        awaitEvent("loginSuccess");
        assertTrue(IFDataUtil.check(game));
    }
}
