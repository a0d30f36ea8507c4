/*
 * Hosts the translator's WebView: it configures the view from SharedPreferences, loads translation
 * queries for a chosen Translator, and switches between the WebView with its progress bar and an
 * ad container. BrowserViewClient and BrowserChromeClient call back with page start, finish and
 * progress, and these drive the loading and finished flags, the activity's browser menu and the
 * progress bar. loadSearch skips a reload when both the query text and the search timestamp match
 * the last load, and resetLastSearchId forces the next one. Settings are re-applied on resume
 * whenever PrefActivity.lastPrefChange no longer equals the value saved at the last apply.
 */
package net.garrario.android.translator.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.garrario.android.translator.AdFreeChecker;
import net.garrario.android.translator.AppConfig;
import net.garrario.android.translator.MainActivity;
import net.garrario.android.translator.PrefActivity;
import net.garrario.android.translator.R;
import net.garrario.android.translator.Translator;

public final class BrowserFragment extends Fragment {
    private WebView webView;
    /**
     * True between onPageStart and onPageFinished; finished is the reverse, and it stays false
     * until the first page ends.
     */
    private boolean loading = false;
    private ProgressBar progressBar;
    private MainActivity activity;
    private BrowserViewClient viewClient;
    private String currentQuery = "";
    /**
     * Timestamp of the last loadSearch that actually loaded; 0 means none, so any non-zero
     * timestamp triggers a load.
     */
    private long lastSearchId = 0;
    private boolean finished = false;
    private View adContainer;
    private boolean adHidden = false;
    /**
     * Value of PrefActivity.lastPrefChange at the last apply; onResume compares against it.
     */
    private Date prefTimestamp;
    /**
     * Created with the fragment, so it posts to the Looper of the thread that constructed it;
     * ScrollAnimTask uses it to leave the Timer thread before touching the WebView.
     */
    private Handler handler = new Handler();

    private String getCurrentQuery() {
        // A null query, which setCurrentQuery accepts, reads as "".
        return currentQuery != null ? currentQuery : "";
    }

    /**
     * Shiftキー押下EventをWebViewへ送信。
     */
    private void sendKeyEvent() {
        try {
            // Down time 0, event time 0, action 0 (ACTION_DOWN), left Shift, no repeat, no meta
            // state; any failure is ignored.
            KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
            webView.dispatchKeyEvent(event);
        } catch (Throwable ignored) {
        }
    }

    private void applySettings(SharedPreferences prefs, WebSettings settings) {
        // Recorded first, so onResume treats the settings as current after this call.
        prefTimestamp = PrefActivity.lastPrefChange;
        // The stored value must be a TextSize constant name such as NORMAL; any other string makes
        // valueOf throw IllegalArgumentException.
        settings.setTextSize(WebSettings.TextSize.valueOf(
                prefs.getString("pref_text_size", WebSettings.TextSize.NORMAL.toString())));

        settings.setSavePassword(prefs.getBoolean("pref_browser_save_password", true));
        settings.setSaveFormData(prefs.getBoolean("pref_browser_save_form_data", true));

        // The preference defaults to true only below API 11.
        boolean useBuiltinZoomCtl = prefs.getBoolean("pref_use_builtin_zoom_ctrl", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB);
        // On API 11 and up, built-in zoom stays enabled and the preference only decides whether
        // the on-screen zoom buttons are drawn, set through reflection; a missing method is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 3.0+
            settings.setBuiltInZoomControls(true);
            try {
                Method setDisplayZoomControls = settings.getClass().getMethod("setDisplayZoomControls", boolean.class);
                setDisplayZoomControls.invoke(settings, useBuiltinZoomCtl);
            } catch (Throwable ignored) {
            }
        } else {
            settings.setBuiltInZoomControls(useBuiltinZoomCtl);
        }

        // append the app's user-agent
        String ua = settings.getUserAgentString();
        // The contains check stops the suffix from being appended again when onResume re-applies
        // settings.
        if (!ua.contains(AppConfig.userAgent)) {
            settings.setUserAgentString(ua + " " + AppConfig.userAgent);
        }
    }

    private void setupWebView(WebView webView) {
        // Both clients keep this fragment and report progress and page events back to it.
        webView.setWebChromeClient(new BrowserChromeClient(this));

        viewClient = new BrowserViewClient(this);
        webView.setWebViewClient(viewClient);
        webView.setOnLongClickListener(new LinkLongClickListener());

        // Needs activity to be set already, since preferences are read through it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(false);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);

        applySettings(prefs, settings);

        // Looked up by reflection so older SDKs without these methods still run; any failure
        // leaves the WebView defaults.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                settings.getClass().getMethod("setAllowContentAccess", boolean.class).invoke(settings, true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                settings.getClass().getMethod("setMediaPlaybackRequiresUserGesture", boolean.class).invoke(settings, false);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Switches between two states: the WebView and progress bar shown with the ad container gone,
     * or both hidden and the ad container shown unless remove-ads is installed. Any exception,
     * such as a view missing from the layout, is swallowed.
     */
    private void setWebViewVisible(boolean visible) {
        Log.d("TextTrans", "BrowserFragment$setWebviewVisible called");
        try {
            if (visible) {
                // Does nothing when the WebView is already visible, leaving the progress bar to
                // the page callbacks.
                if (webView.getVisibility() != View.VISIBLE) {
                    if (View.GONE != adContainer.getVisibility()) {
                        adContainer.setVisibility(View.GONE);
                    }
                    webView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (View.GONE != webView.getVisibility()) {
                    webView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }

                if (!AdFreeChecker.hasRemoveAdsInstalled(activity.getPackageManager())) {
                    // Both inner branches end with the ad container VISIBLE.
                    if (!adHidden) {
                        adContainer.setVisibility(View.VISIBLE);
                    } else if (adContainer.getVisibility() != View.VISIBLE) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void onPageStart() {
        finished = false;
        loading = true;

        // Guards callbacks that arrive before onCreateView has set activity.
        if (activity != null) {
            activity.updateBrowserMenu(null);
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    public void resetLastSearchId() {
        // With 0 stored, the next loadSearch reloads even if the query text is unchanged.
        lastSearchId = 0;
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean isBrowsing() {
        return webView.getVisibility() == View.VISIBLE;
    }

    /**
     * WebViewをスクロールするアニメーションを開始します。
     *
     * @see android.webkit.WebView#scrollTo(int,int)
     */
    public void startScrollAnimation() {
        // NOTE スクロールじゃなくてアニメーションメソッドが欲しい！
        int animSpeed = 50;
        // A daemon Timer runs ScrollAnimTask every 50 ms starting at once; the task cancels this
        // timer when it is done.
        Timer t = new Timer(true);
        t.schedule(new ScrollAnimTask(t), 0, animSpeed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview, container, false);

        // Must be set before setupWebView, which reads preferences through it.
        this.activity = (MainActivity) this.getActivity();
        progressBar = (ProgressBar) view.findViewById(R.id.webview_pgbLoad);
        adContainer = view.findViewById(R.id.adContainer);
        webView = (WebView) view.findViewById(R.id.webview);
        setupWebView(webView);
        prefTimestamp = PrefActivity.lastPrefChange;

        return view;
    }

    /**
     * tabIndex must be non-null; it forms the key pref_tabN and is passed to updateTabLabel.
     */
    public void showEngineDialog(final Integer tabIndex) {
        // The dialog index picks from this list, so getAllSorted and getDisplayNames must list
        // translators in the same order.
        final List<Translator> list = Translator.getAllSorted(activity);
        CharSequence[] items = Translator.getDisplayNames(activity);
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.title_change_search_engine);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Translator service = list.get(which);
                // 選択した項目を保存する
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                editor.putString("pref_tab" + tabIndex.toString(), service.getId()).commit();
                // タブ上のテキストラベルも更新する
                activity.updateTabLabel(tabIndex, service);
                // 検索文字列を読み込み直す
                resetLastSearchId();
                // Because lastSearchId was just set to 0, this reloads the unchanged currentQuery
                // with the newly chosen translator.
                loadSearch(service, currentQuery, activity.getSearchTimestamp());
            }
        });
        dialog.setCancelable(true);
        dialog.create().show();
    }

    public void loadSearch(Translator translator, String term, long timestamp) {

        // Three outcomes: an empty term hides the WebView when there was no previous query or the
        // timestamp is new; a non-empty term loads when its text or timestamp differs from the
        // last load; otherwise nothing happens. E.g. after loading "cat" with timestamp 5, ("cat",
        // 5) does nothing, ("cat", 6) reloads, and ("", 5) keeps the page.
        String oldQuery = getCurrentQuery();
        if (TextUtils.isEmpty(term)) {
            if (TextUtils.isEmpty(oldQuery) || lastSearchId != timestamp) {
                setWebViewVisible(false);
            }
        } else if (!oldQuery.equals(term) || lastSearchId != timestamp) {
            setWebViewVisible(true);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            String template = !TextUtils.isEmpty(term) ?
                    translator.getQueryUrl(term, prefs) :
                    translator.getStartUrl(prefs);
            // Query and id are recorded only after the load call, so if it throws, the old values
            // remain and the next call tries again.
            translator.loadQueryWithExtra(webView, template, term);
            setCurrentQuery(term);
            lastSearchId = timestamp;
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void onPageFinished(String url) {
        loading = false;
        finished = true;
        if (activity != null) {
            activity.updateBrowserMenu(null);
        }
        // INVISIBLE keeps the bar's layout space; progress is reset for the next page.
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies only when preferences changed after the last apply.
        if (!PrefActivity.lastPrefChange.equals(prefTimestamp)) {
            applySettings(PreferenceManager.getDefaultSharedPreferences(activity), webView.getSettings());
        }
    }

    public void setCurrentQuery(String query) {
        currentQuery = query;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Remove広告がインストールされていれば、WebView上の広告を非表示にする
        try {
            // Hides ads once remove-ads is detected; any failure, including an unset activity, is
            // ignored and the superclass call still runs.
            if (AdFreeChecker.hasRemoveAdsInstalled(this.activity.getPackageManager())) {
                //Remove広告がインストールされた
                if (null != adContainer) {
                    if (View.GONE != adContainer.getVisibility()) {
                        adContainer.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Throwable t) {
            // ignore
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Eases the page to the top in about a second: each tick sets scrollY to 0.6 × (1 −
     * elapsed/1000) of its current value. From scrollY 500: at 0 ms y = 300, at 50 ms 0.57 × 300 =
     * 171, and so on. It stops once y is below 1, or after 1000 ms by snapping to 0.
     */
    private class ScrollAnimTask extends TimerTask {
        private Date date = new Date();
        private final Timer timer;

        public ScrollAnimTask(Timer timer) {
            this.timer = timer;
        }

        @Override
        public void run() {
            // run executes on the Timer thread, so the WebView work is posted to the handler.
            handler.post(new Runnable() {
                public void run() {
                    long elapsed = new Date().getTime() - date.getTime();
                    int x = webView.getScrollX();
                    if (elapsed > 1000) {
                        webView.scrollTo(x, 0);
                        timer.cancel();
                    } else {
                        int y = (int) ((1000 - elapsed) * 0.6 / 1000 * webView.getScrollY());
                        webView.scrollTo(x, y);
                        if (y < 1) {
                            timer.cancel();
                        }
                    }
                }
            });
        }
    }

    /**
     * WebView上のLongClickイベントを検知する
     */
    private class LinkLongClickListener implements View.OnLongClickListener {
        /**
         * Returns false, so the long click is not consumed and the WebView's own long-press
         * handling still runs.
         */
        public boolean onLongClick(View v) {
            final WebView.HitTestResult result = webView.getHitTestResult();
            int type = result.getType();
            final String url = result.getExtra();
            // Anything other than a plain anchor, such as images or image links, gets a Shift key
            // event instead of a menu.
            if (type != WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                // Shiftキー送信
                sendKeyEvent();
            } else if (url.startsWith("http")) {
                // Only anchors whose URL starts with "http" get the menu; other schemes are
                // ignored.
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                String[] items = getResources().getStringArray(R.array.link_long_clicked_menus);
                dialog.setTitle(url);
                dialog.setItems(items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Indexes follow the order of R.array.link_long_clicked_menus:
                                // open here, open in another app, copy, share.
                                switch (which) {
                                    case 0:
                                        // Browse
                                        webView.loadUrl(url);
                                        break;
                                    case 1:
                                        // Any Browser
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(intent);
                                        break;
                                    case 2:
                                        // Clipboard
                                        try {
                                            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                            cm.setText(url);
                                        } catch (Throwable ignored) {
                                        }
                                        break;
                                    case 3:
                                        // Share
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        share.setType("text/plain");
                                        share.putExtra(Intent.EXTRA_TEXT, url);
                                        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(Intent.createChooser(share, getString(R.string.action_share)));
                                    default:
                                        break;
                                }
                            }
                        });
                dialog.show();
            }
            return false;
        }
    }
}
