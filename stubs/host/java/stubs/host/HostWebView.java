// The host's WebView shadow (named in robolectric.properties): Robolectric's ShadowWebView keeps
// only the last URL loaded, so this one also records each loadUrl call, in order, for Host to play.
package stubs.host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

@Implements(WebView.class)
public class HostWebView extends ShadowWebView {

    /** A loadUrl call: the WebView and the URL. */
    record Load(WebView view, String url) {
    }

    static final Queue<Load> loads = new ConcurrentLinkedQueue<>();

    @RealObject
    private WebView realWebView;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        loads.add(new Load(realWebView, url));
    }

    @Resetter
    public static void resetLoads() {
        loads.clear();
    }
}
