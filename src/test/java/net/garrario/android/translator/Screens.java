package net.garrario.android.translator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import net.garrario.android.RecordingWebViewShadow;
import net.garrario.android.translator.browser.BrowserFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app's screens and reads what they show, for the tests and StartApp. */
public final class Screens {
    private Screens() {
    }

    /** Resets what the app keeps in static fields, as a new process would. */
    public static void reset() {
        AppConfig.setLastTabIndex(1, null);
        PrefActivity.changedTabs.clear();
        AdFreeChecker.resetCache();
    }

    /** The add-on package whose presence hides the banner. */
    public static final String REMOVE_ADS = "net.garrario.android.translators.text.zhja.remove_ads";

    /** Installs a package with this name, as the user would from the store. */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Launches MainActivity as Android does, and lets the tab pages come up. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Types the text in the search box and taps Search. */
    public static void search(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.edtSearch)).setText(text);
        activity.findViewById(R.id.btnSearch).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static TabHost tabHost(MainActivity activity) {
        return (TabHost) activity.findViewById(android.R.id.tabhost);
    }

    public static String tabLabel(MainActivity activity, int tab) {
        return ((TextView) tabHost(activity).getTabWidget().getChildTabViewAt(tab)
                .findViewById(android.R.id.title)).getText().toString();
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
