package net.garrario.android.translator;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import net.garrario.android.RecordingWebViewShadow;
import net.garrario.android.translator.browser.BrowserFragment;

import org.robolectric.shadow.api.Shadow;

/** Reads what the app's screens show, for the tests and StartApp. */
public final class Screens {
    private Screens() {
    }

    public static BrowserFragment browserTab(MainActivity activity, int tab) {
        return (BrowserFragment) activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
    }

    /** The URL the tab's WebView was last asked to load: by loadUrl, or by postUrl with its data. */
    public static String loadedUrl(MainActivity activity, int tab) {
        WebView webView = browserTab(activity, tab).getWebView();
        RecordingWebViewShadow shadow = Shadow.extract(webView);
        if (shadow.postedUrl != null) {
            return shadow.postedUrl + "?" + new String(shadow.postedData);
        }
        return shadowOf(webView).getLastLoadedUrl();
    }
}
